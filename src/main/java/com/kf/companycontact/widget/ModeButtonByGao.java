/*
 * Compound view that inflates item_main_title_button into itself and exposes its icon and label
 * through setInfo. Only the two-argument constructor exists, so it is built from layout XML.
 */
package com.kf.companycontact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf959kf.kefu.R;

public class ModeButtonByGao extends RelativeLayout {

    private ImageView appHeadImage;
    private TextView appName;
    private Context context;

    public ModeButtonByGao(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(
                R.layout.item_main_title_button,
                this);

        appHeadImage = (ImageView) contentView.findViewById(R.id.item_button_imageview);
        appName = (TextView) contentView.findViewById(R.id.item_button_mode_name);

    }


    /**
     * resid must name a drawable resource; if the layout lacks either view, the update is skipped
     * and both stay unchanged.
     */
    public void setInfo(int resid, String nameStr) {

        if (appHeadImage != null &&
                appName != null) {
            appHeadImage.setImageDrawable(context.getResources().getDrawable(resid));
            appName.setText(nameStr);
        }

    }


}
