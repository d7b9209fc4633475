/*
 * Orders visitor entries either by load time, parsed as "yyyy-MM-dd HH:mm:ss", or by page count.
 * Both modes are fixed at construction, ascending when sortType is 0 and descending otherwise.
 * compare only dispatches on type, and any type other than 1 sorts by time.
 */
package com.kf.visitors.util;

import com.kf.visitors.entity.VistorsEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class VistorsEntityCompartor implements Comparator<VistorsEntity> {
    private int type = 0;// type 0为按时间排序，type:1为按次数排序
    private int sortType = 0;// sortType，0：升序，其他：降序

    public VistorsEntityCompartor(int type, int sortType) {
        this.type = type;
        this.sortType = sortType;
    }

    @Override
    public int compare(VistorsEntity lhs, VistorsEntity rhs) {
        int rs = 0;
        switch (type) {
            case 0:
                rs = compareTime(lhs.getLoadTime(),
                        rhs.getLoadTime());
                break;
            case 1:
                rs = compareCount(lhs.getPageCount(),
                        rhs.getPageCount());
                break;
            default:
                rs = compareTime(lhs.getLoadTime(),
                        rhs.getLoadTime());
                break;
        }

        return rs;
    }

    /**
     * Both strings must match "yyyy-MM-dd HH:mm:ss". A time that fails to parse orders before every
     * parsed time, and such times compare equal to each other. A new formatter is made on each call
     * because SimpleDateFormat holds state.
     */
    public int compareTime(String time1, String time2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int result = 0;
        Date date1 = parseTime(sdf, time1);
        Date date2 = parseTime(sdf, time2);
        if (date1 != null && date2 != null) {
            result = sortType == 0 ? date1
                    .compareTo(date2) : (0 - date1.compareTo(date2));
        } else {
            // With date1 unparsed and date2 parsed, cmp is 0 - 1 = -1. That is kept for ascending
            // order, placing the unparsed time first, and becomes 1 for descending order, placing
            // it last.
            int cmp = (date1 == null ? 0 : 1) - (date2 == null ? 0 : 1);
            result = sortType == 0 ? cmp : (0 - cmp);
        }
        return result;
    }

    /**
     * Returns null on a ParseException so that compareTime can position an unreadable time instead
     * of failing.
     */
    private Date parseTime(SimpleDateFormat sdf, String time) {
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: counts 5 and 3 give 1 when sortType is 0 and -1 otherwise, so higher counts come
     * first in descending order.
     */
    public int compareCount(int s1, int s2) {
        int result = 1;
        if (s1 - s2 > 0) {
            result = sortType == 0 ? 1 : -1;
        } else if (s1 - s2 == 0) {
            result = 0;
        } else {
            result = sortType == 0 ? -1 : 1;
        }

        return result;
    }
}
