/*
 * Backs a two-level contact list of groups and their contacts, where each row is a String map:
 * group maps carry "key_fatherName", and contact maps carry "Key_childNickName",
 * "Key_chileHeadimg" and "Key_childUser_id". Group rows show the name with the contact count and
 * an up or down arrow. Contact rows show the name and a head image loaded asynchronously through
 * ResGetHelper, and those bitmaps are remembered by image path. ContactsFilter narrows the
 * contacts by name, its result replaces the child data, and the list is then redrawn.
 */
package com.kf.companycontact.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf959kf.kefu.R;
import com.galvatro.android53kf.adapter.HeadimgBitmap;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.PinYinHelper;
import com.galvatro.android53kf.unit.ResGetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-level contact list. mFatherData holds one map per group, and mChildData at the same index
 * holds that group's contacts. Inflated views are cached rather than recycled: group views by
 * position, child views by group and child position.
 */
public class ContactExpandablelistAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "ContactExpandableListAdapter";

    private Context context;
    private LayoutInflater mInflater;
    private List<Map<String, String>> mFatherData = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> mChildData = new ArrayList<List<Map<String, String>>>();

    private Map<Integer, View> viewFatherMap = new HashMap<Integer, View>();//用于保存已经inflater好的View
    private Map<String, View> viewChildMap = new HashMap<String, View>();//用于保存已经inflater好的View

    // 解决listView中图片显示问题，在滑动过程中 specable 更改所带来的图片变更问题
    private Map<String, HeadimgBitmap> bitmaps = new HashMap<String, HeadimgBitmap>();

    /**
     * Created once by getFilter and reused afterwards.
     */
    private Filter filter;

    /**
     * Both lists are stored as given, not copied; childData.get(i) must hold the contacts of
     * fatherData.get(i).
     */
    public ContactExpandablelistAdapter(Context context, List<Map<String, String>> fatherData, List<List<Map<String, String>>> childData) {
        this.context = context;
        this.mChildData = childData;
        this.mFatherData = fatherData;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 获取相应分组下的子项数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View view = null;
        // A position's cached view is returned even when convertView is offered. It is rebound on
        // each call because the data at that position may have changed.
        String childKey = groupPosition + "_" + childPosition;
        if (viewChildMap.containsKey(childKey)) {
            view = viewChildMap.get(childKey);
            bindChildView(view, mChildData.get(groupPosition).get(childPosition), childPosition);
            // The position tags are refreshed so that anything holding this view can read which
            // group and child it currently shows.
            view.setTag(R.string.Key_groupPosition, groupPosition);
            view.setTag(R.string.Key_childPosition, childPosition);
        } else {
            // On a miss a fresh contacts_list_child view is inflated, bound and cached under the
            // key, e.g. "2_5" for group 2, child 5.
            view = getChildView(convertView);

            bindChildView(view, mChildData.get(groupPosition).get(childPosition), childPosition);

            viewChildMap.put(childKey, view);
            view.setTag(R.string.Key_groupPosition, groupPosition);
            view.setTag(R.string.Key_childPosition, childPosition);
        }

        return view;
    }

    //获取当前父项下的子项的个数

    @Override
    public int getChildrenCount(int groupPosition) {
        System.out.println("groupPosition: " + groupPosition);
        // An empty mChildData yields 0 for any group; an out-of-range group index throws, is
        // logged, and also yields 0, so group labels still render.
        int resultCount = 0;
        try {
            resultCount = mChildData.size() == 0 ? 0 : mChildData.get(groupPosition).size();
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
        }

        return resultCount;
    }

    //获取当前父项的数据

    @Override
    public Object getGroup(int groupPosition) {
        return mFatherData.get(groupPosition);

    }

    //获取父项的总数

    @Override
    public int getGroupCount() {
        return mFatherData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        //得到父项的view
        if (convertView != null && convertView.getTag() != null) {
            if ("debug_key".equals(convertView.getTag())) {
                //注意到此处，在滑动时用到的更新view是专用的方法
                changeExpandedFatherOnScroll(groupPosition, isExpanded, convertView);
            }
        }

        View view = null;

        // Each group position keeps one inflated view tagged with a ViewHolderFather; cached or
        // new, it is rebound so the label and arrow follow the current expansion state.
        if (viewFatherMap.containsKey(groupPosition)) {
            view = viewFatherMap.get(groupPosition);
            changeExpandedFather(groupPosition, isExpanded, view);
        } else {
            view = mInflater.inflate(R.layout.contacts_list_father,
                    null);
            ViewHolderFather viewHolderFather = new ViewHolderFather();
            viewHolderFather.father_imv = (ImageView) view
                    .findViewById(R.id.contacts_list_father_imv);
            viewHolderFather.father_tv = (TextView) view
                    .findViewById(R.id.contacts_list_father_tv);

            view.setTag(viewHolderFather);
            changeExpandedFather(groupPosition, isExpanded, view);
        }

        return view;
    }

    public static class ViewHolderFather {
        public ImageView father_imv;
        public TextView father_tv;
    }


    /**
     * Receives finished head-image loads: the bitmap gets rounded corners, is shown, and is
     * remembered under the path that getHeadimg stored in the view's KeyUserHeadimg_tag, so later
     * binds of that path skip the load. Null results are ignored and any exception is only logged.
     */
    class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening {

        @Override
        public void ResCallback(Object object, ImageView view) {
            if (object != null && view != null) {
                try {
                    Bitmap bitmap = Filestool.getRoundedCornerBitmap((Bitmap) object);

                    view.setImageBitmap(bitmap);

                    bitmaps.put(view.getTag(R.string.KeyUserHeadimg_tag).toString()
                            , new HeadimgBitmap(view.getTag(R.string.KeyUserHeadimg_tag).toString(), bitmap));

                } catch (Exception e) {
                    Log.e(TAG, "ResGetHeadimgCallback " + e.toString());
                }

            }
        }
    }


    public static class ViewHolderChild {
        public ImageView child_imv;
        public TextView child_tv;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //设置父项的isExpanded的转化
    private void changeExpandedFather(int groupPosition, boolean isExpanded,
                                      View convertView) {
        // Writes the label as name plus count, e.g. "Sales(3)" for a group whose key_fatherName is
        // Sales with three contacts, and picks the up arrow when expanded and the down arrow
        // otherwise; if the tag is not a ViewHolderFather the error is only logged.
        try {
            ViewHolderFather viewHolderFather = (ViewHolderFather) convertView
                    .getTag();
            viewHolderFather.father_tv.setText(((Map<String, String>) getGroup(groupPosition)).get("key_fatherName") + "(" + getChildrenCount(groupPosition) + ")");
            if (isExpanded) {
                viewHolderFather.father_imv
                        .setBackgroundResource(R.drawable.user_list_up);
            } else {
                viewHolderFather.father_imv
                        .setBackgroundResource(R.drawable.user_list_down);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
        }
    }

    //在滑动事件中对view进行的改变
    private void changeExpandedFatherOnScroll(int groupPosition, boolean isExpanded,
                                              View convertView) {
        // Same update as changeExpandedFather, but the views are found by id instead of through a
        // holder.
        ImageView father_imv = (ImageView) convertView.findViewById(R.id.contacts_list_father_imv);
        TextView father_tv = (TextView) convertView.findViewById(R.id.contacts_list_father_tv);

        father_tv.setText(((Map<String, String>) getGroup(groupPosition)).get("key_fatherName") + "(" + getChildrenCount(groupPosition) + ")");
        if (isExpanded) {
            father_imv
                    .setBackgroundResource(R.drawable.user_list_up);
        } else {
            father_imv
                    .setBackgroundResource(R.drawable.user_list_down);
        }
    }

    /**
     * 以下为用户列表中的方法
     */
    private View getChildView(View convertView) {
        // Inflates a contacts_list_child row and tags it with the ViewHolderChild that
        // bindChildView expects.
        View view = null;
        view = mInflater.inflate(R.layout.contacts_list_child,
                null);
        ViewHolderChild children = new ViewHolderChild();
        children.child_imv = (ImageView) view
                .findViewById(R.id.contacts_list_child_imv);
        children.child_tv = (TextView) view
                .findViewById(R.id.contacts_list_child_name_tv);

        view.setTag(children);
        return view;
    }

    /**
     * bindChildView()
     * 方法说明：绑定 child及其数据
     */

    private void bindChildView(View view, Map<String, ?> mapData, int position) {
        // Binds one contact: the head image by path, the name with "未命名" when it is empty or
        // absent, and the user id under Key_userid. Any exception, such as a view without a
        // ViewHolderChild tag, is swallowed and leaves the row partly bound.
        try {
            ViewHolderChild children = (ViewHolderChild) view.getTag();
            //解决图片资源错位问题
            String headPath = (String) mapData.get("Key_chileHeadimg");
            getHeadimg(headPath, children.child_imv);

            String contactName = (String) mapData.get("Key_childNickName");
            if (TextUtils.isEmpty(contactName)) {
                contactName = "未命名";
            }
            children.child_tv.setText(contactName);

            view.setTag(R.string.Key_userid, mapData.get("Key_childUser_id"));
        } catch (Exception e) {
        }
    }


    /**
     * A path already in bitmaps is shown at once from memory. Otherwise an image view with a
     * non-empty path is tagged with that path and loaded asynchronously, and the callback caches
     * the result; an empty path clears the image.
     */
    private void getHeadimg(String headPath, ImageView imageView) {
        if (bitmaps.containsKey(headPath)) {
            if (bitmaps.get(headPath).getHeadimg().equals(headPath)) {
                imageView.setImageBitmap(bitmaps.get(headPath).getBitmap());
            }
        } else {
            if (imageView != null && !TextUtils.isEmpty(headPath)) {

                //获取 图片
                ResGetHelper resGetHelper = new ResGetHelper(context);
                //防错位信息
                imageView.setTag(R.string.KeyUserHeadimg_tag, headPath);
                // The KeyUserHeadimg_tag set just before this call is what the callback uses as
                // the cache key.
                resGetHelper.getAsynHeadimg(headPath, imageView, new ResGetHeadimgCallback());
            } else {
                imageView.setImageBitmap(null);
            }
        }
    }


    /**
     * NameKey takes effect only on the first call; later calls return the same filter, built over
     * the child data held at that time.
     */
    public Filter getFilter(String NameKey) {
        if (filter == null) {
            //init filter
            filter = new ContactsFilter(mChildData, NameKey);
        }

        return filter;
    }

    class ContactsFilter extends Filter {

        private List<List<Map<String, String>>> mmChildData;
        private String NameKey;

        public ContactsFilter(List<List<Map<String, String>>> mChildData, String NameKey) {
            this.mmChildData = mChildData;
            this.NameKey = NameKey;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults performFiltering = new FilterResults();

            // An empty constraint returns the list the filter was built with, which restores the
            // unfiltered contacts after a search.
            if (constraint == null || constraint.length() == 0) {
                performFiltering.values = mmChildData;
                performFiltering.count = mmChildData.size();
            } else {

                // The result keeps one list per group, in group order, even when it is empty, so
                // child lists stay aligned with the group maps; count is therefore the number of
                // groups, not the number of matches.
                List<List<Map<String, String>>> mList = new ArrayList<List<Map<String, String>>>();
                List<Map<String, String>> list = null;
                for (List<Map<String, String>> listMap : mmChildData) {
                    list = new ArrayList<Map<String, String>>();
                    for (Map<String, String> map : listMap) {
                        String value = map.get(NameKey);
                        // Contacts lacking the NameKey entry are left out of a filtered result.
                        if (value == null) {
                            continue;
                        }

                        String con = constraint.toString();
                        // When Filestool.isAllWordAndNum accepts the typed text, it must be a
                        // prefix of one of the two PinYinHelper strings for the name, the initials
                        // or the full spelling; any other text must appear as a substring of the
                        // name itself.
                        if (Filestool.isAllWordAndNum(con)) {
                            //对中文需要判定
                            String strHead = PinYinHelper.getPinYinHeadChar(value);
                            String strQuan = PinYinHelper.getPingYin(value);
                            if (strHead.startsWith(con) || strQuan.startsWith(con)) {
                                list.add(map);
                            }
                        } else {

                            if (value.indexOf(constraint.toString()) > -1) {
                                list.add(map);
                            }
                        }
                    }

                    mList.add(list);
                }
                performFiltering.values = mList;
                performFiltering.count = mList.size();
            }

            return performFiltering;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Swapping in the filtered lists changes what getChildrenCount and the row binding
            // read; cached child views keyed by position are rebound on the next draw.
            mChildData = (List<List<Map<String, String>>>) results.values;

            notifyDataSetChanged();

        }

    }

    /**
     * 获取全部的图片对象
     */
    public Map<String, HeadimgBitmap> getBitmaps() {
        // Returns the live cache map, so changes made by callers affect later binds.
        return bitmaps;
    }
}
