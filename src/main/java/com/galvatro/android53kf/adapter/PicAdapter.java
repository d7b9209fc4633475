/*
 * Shows a list of asset images, each with a marker that is visible when that image is the chosen
 * background. Each position's row is built once, on its first getView, and kept in viewMaps for
 * the adapter's lifetime, so convertView is ignored and later calls return the same view. Callers
 * reach these cached rows through getViewMaps and through the image view tagged on each row.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;

import java.util.HashMap;
import java.util.Map;

public class PicAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Row cache keyed by position; getView fills it and nothing here clears it.
     */
    private Map<Integer, View> viewMaps = new HashMap<Integer, View>();
    private String[] data;
    private int item;
    private int to;
    private ConfigManger configManger;

    public PicAdapter(Context context, String[] data, int item, int to) {
        super();
        this.context = context;
        this.data = data;
        this.item = item;
        this.to = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configManger = ConfigManger.getInstance(context);
    }

    @Override
    public int getCount() {

        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        if (viewMaps.containsKey(position)) {
            v = viewMaps.get(position);
        } else {
            // item is the row layout, and to is the id of the image view within it.
            v = mInflater.inflate(this.item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.set_imageinformationbg_imagev = (ImageView) v
                    .findViewById(this.to);
            viewHolder.set_imageinformationbg_imagev
                    .setBackgroundDrawable(new BitmapDrawable(
                            Filestool.getImageFromAssetsFile(context,
                                    data[position])));
            viewHolder.set_imageinformationbg_select_imagev = (ImageView) v
                    .findViewById(R.id.set_imageinformationbg_select_imagev);
            // The marker is decided only when the row is first built, by suffix: a stored value
            // "bg/a.png" and a name "a.png" match and show it. Later changes to the setting are
            // not picked up here, since cached rows are returned unchanged.
            if (configManger.getString("informationBg").endsWith(
                    data[position])) {
                viewHolder.set_imageinformationbg_select_imagev
                        .setVisibility(View.VISIBLE);
            } else {
                viewHolder.set_imageinformationbg_select_imagev
                        .setVisibility(View.INVISIBLE);
            }
            // The image view is stored under this key so that code holding only the row can reach
            // it.
            v.setTag(R.string.Key_information_bg_imgview,
                    viewHolder.set_imageinformationbg_imagev);
            viewMaps.put(position, v);
        }
        return v;
    }

    public Map<Integer, View> getViewMaps() {
        return viewMaps;
    }

    public static class ViewHolder {
        public ImageView set_imageinformationbg_imagev;
        public ImageView set_imageinformationbg_select_imagev;
    }

}
