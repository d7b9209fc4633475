/*
 * Compound list row that inflates item_visitor_view into itself and keeps references to its image
 * and text children. The talk flag switches between two arrangements of the row: time and address
 * shown with the talk label hidden, or the reverse. setAllInfo applies the flag first and then
 * passes each value to its own setter.
 */
package com.kf.visitors.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf959kf.kefu.R;

/**
 * 展示访客列表的自定义view
 */
public class VisitorsLiseView extends RelativeLayout {
    /**
     * Still false when the constructor reads it, so a newly inflated row starts with time and
     * address visible and the talk label gone.
     */
    private boolean isTalk = false;
    private ImageView itemVistorsHeadImage;
    private TextView itemVistorsName, itemVistorsTime, itemVistorsAddress,
            itemVistorsLink, itmeVistorsIsTalk;


    public VisitorsLiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children to this RelativeLayout and
        // returns it. The findViewById calls below therefore search this row.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_visitor_view, this);
        itemVistorsHeadImage = (ImageView) view
                .findViewById(R.id.item_vistors_head_image);
        itemVistorsName = (TextView) view.findViewById(R.id.item_vistors_name);
        itemVistorsTime = (TextView) view.findViewById(R.id.item_vistors_time);
        itemVistorsAddress = (TextView) view.findViewById(R.id.item_vistors_address);
        itemVistorsLink = (TextView) view.findViewById(R.id.item_vistors_link);
        itmeVistorsIsTalk = (TextView) view.findViewById(R.id.item_vistors_istalk);
        if (isTalk) {
            itemVistorsTime.setVisibility(GONE);
            itemVistorsAddress.setVisibility(GONE);
            itmeVistorsIsTalk.setVisibility(VISIBLE);
        } else {
            itemVistorsTime.setVisibility(VISIBLE);
            itemVistorsAddress.setVisibility(VISIBLE);
            itmeVistorsIsTalk.setVisibility(GONE);
        }

    }


    public void setAllInfo(boolean isTalk, Bitmap headImage, String name, String time, String address, String link) {
        setTalk(isTalk);
        setItemVistorsHeadImage(headImage);
        setItemVistorsName(name);
        setItemVistorsTime(time);
        setItemVistorsAddress(address);
        setItemVistorsLink(link);
    }

    /**
     * GONE removes a view from layout entirely, unlike INVISIBLE. Children positioned relative to
     * the hidden views can therefore move when the mode changes.
     */
    public void setTalk(boolean isTalk) {
        if (isTalk) {
            itemVistorsTime.setVisibility(GONE);
            itemVistorsAddress.setVisibility(GONE);
            itmeVistorsIsTalk.setVisibility(VISIBLE);
        } else {
            itemVistorsTime.setVisibility(VISIBLE);
            itemVistorsAddress.setVisibility(VISIBLE);
            itmeVistorsIsTalk.setVisibility(GONE);
        }
    }

    public void setItemVistorsHeadImage(Bitmap headBitmap) {
    }

    public void setItemVistorsName(String name) {
    }

    public void setItemVistorsTime(String Time) {
    }

    public void setItemVistorsAddress(String address) {
    }

    public void setItemVistorsLink(String link) {
    }
}
