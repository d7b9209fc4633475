/*
 * Shows the second page of emoji in a grid and reports taps to the chat screen. onActivityCreated
 * first loads drawables b21 to b40, plus a trailing "delete" icon, into expressionlist. Then
 * initView binds that list to the GridView through a SimpleAdapter. A tap sends the cell position
 * to ChatFriend's handler as message 103.
 */
package com.galvatro.android53kf.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.galvatro.android53kf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第二个表情Fragment
 */
public class Fragment_second_emoji extends Fragment {

    private static final String TAG = "Fragment_first_emoji";
    private Activity activity;
    private GridView second_grid_view;
    /**
     * Per-instance list backing the adapter; its "image" key is what the SimpleAdapter maps onto
     * R.id.expression_img.
     */
    private List<Map<String, Integer>> expressionlist = new ArrayList<Map<String, Integer>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_second_emoji, container, false);
    }

    //设置GridView
    private void initView() {
        second_grid_view = (GridView) getView().findViewById(R.id.second_emoji_grad_view);
        SimpleAdapter simpleAdapter = new SimpleAdapter(activity, expressionlist,
                R.layout.item_single_expression_layout, new String[]{"image"},
                new int[]{R.id.expression_img});
        second_grid_view.setAdapter(simpleAdapter);
        second_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Message msg = ChatFriend.getChatHandler().obtainMessage();
                // The position travels as msg.obj; positions 0–19 are emoji b21–b40 and position
                // 20 is the delete cell.
                msg.what = 103;
                msg.obj = i;
                ChatFriend.getChatHandler().sendMessage(msg);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is filled before initView because the adapter is built over its current
        // contents.
        getExpressionImageList();
        initView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void getExpressionImageList() {
        expressionlist.clear();
        Map<String, Integer> map = new HashMap<String, Integer>();
        try {
            for (int i = 1; i <= 20; i++) {
                // The offset of 20 maps i=1 to field "b21" and i=20 to "b40", so this page
                // continues where the first 20 emoji end.
                Object value = R.drawable.class.getDeclaredField("b" + (i + 20)).get(null);
                int resourceId = Integer.parseInt(value.toString());
                map = new HashMap<String, Integer>();
                map.put("image", resourceId);
                expressionlist.add(map);
            }

            // Appended after the 20 emoji, so it becomes the 21st grid cell.
            Object value = R.drawable.class.getDeclaredField("delete").get(null);
            int resourceId = Integer.parseInt(value.toString());
            map = new HashMap<String, Integer>();
            map.put("image", resourceId);
            expressionlist.add(map);
        } catch (Exception e) {
            Log.e(TAG, "getExpressionImageList： " + e.toString());
        }
    }

}
