/*
 * Shows a grid of recently used emoji and reports taps to the chat screen. newInstance stores a
 * string array in the arguments, and onCreate copies it into the static saveStr. onActivityCreated
 * then loads 40 drawable ids by reflection into the static expressionlist. After that, initView
 * builds the displayed list from saveStr and expressionlist, with a "delete" icon appended. A
 * tapped cell's position goes to ChatFriend's handler as message 104.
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
 * 最近使用的表情Fragment
 */
public class Fragment_recent_emoji extends Fragment {

    private static final String TAG = "Fragment_recent_emoji";

    public static final int RECENT_LIST = 101;
    private static Fragment_recent_emoji fragment;
    private Activity activity;
    private GridView recent_grid_view;
    /**
     * Static, so every instance shares it; it is cleared and refilled with up to 40 entries on
     * each onActivityCreated, before getList reads from it.
     */
    private static List<Map<String, Integer>> expressionlist = new ArrayList<Map<String, Integer>>();
    /**
     * Starts empty and is replaced only by getList, so setView shows nothing until a non-empty
     * saveStr has been processed.
     */
    private List<Map<String, Integer>> savedExpressionlist = new ArrayList<Map<String, Integer>>();
    /**
     * Static and empty by default, so a fragment created without arguments builds no list and sets
     * no adapter.
     */
    private static String[] saveStr = new String[0];

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        fragment = new Fragment_recent_emoji();
    }

    /**
     * @param s 表情编号数组
     * @return fragment 表情Fragment
     */
    public static Fragment_recent_emoji newInstance(String[] s) {
        // The array is stored under "list", which is the key onCreate reads back.
        Fragment_recent_emoji fragment = new Fragment_recent_emoji();
        Bundle bundle = new Bundle();
        bundle.putStringArray("list", s);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_recent_emoji, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: getList takes entries from expressionlist, so the drawable list must
        // be loaded before initView runs.
        getExpressionImageList();
        initView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            saveStr = args.getStringArray("list");
        }
    }

    //设置GridView
    private void initView() {
        recent_grid_view = (GridView) getView().findViewById(R.id.recent_emoji_grid_view);
        setView(getList(saveStr));
    }

    private void setView(List<Map<String, Integer>> exrlist) {
        // The adapter and click listener are set only when getList produced entries; an empty
        // saveStr leaves the grid without an adapter.
        if (savedExpressionlist.size() != 0 && savedExpressionlist != null) {
            SimpleAdapter simpleAdapter = new SimpleAdapter(activity, exrlist,
                    R.layout.item_single_expression_layout, new String[]{"image"},
                    new int[]{R.id.expression_img});
            recent_grid_view.setAdapter(simpleAdapter);
            recent_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Message msg = ChatFriend.getChatHandler().obtainMessage();
                    // The tapped position goes as msg.obj. With three saved entries, positions 0–2
                    // are emoji and position 3 is the appended delete cell.
                    msg.what = 104;
                    msg.obj = i;
                    ChatFriend.getChatHandler().sendMessage(msg);
                }
            });
        }
    }

    /**
     * Adds one entry per element of str, taken from expressionlist by position, then appends the
     * "delete" drawable as the final cell.
     */
    private List<Map<String, Integer>> getList(String[] str) {
        if (str.length != 0) {
            savedExpressionlist = new ArrayList<Map<String, Integer>>();
            for (int i = 0; i < str.length; i++) {
                int num = Integer.valueOf(str[i]);
                savedExpressionlist.add(expressionlist.get(i));
            }
            try {
                // The static int field of R.drawable named "delete" holds the resource id; if the
                // lookup fails, the list is returned without the delete cell.
                Object value = R.drawable.class.getDeclaredField("delete").get(null);
                int resourceId = Integer.parseInt(value.toString());
                Map<String, Integer> map = new HashMap<String, Integer>();
                map.put("image", resourceId);
                savedExpressionlist.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return savedExpressionlist;
        }
        // For an empty array, null is returned and savedExpressionlist keeps its previous value,
        // which setView checks instead.
        return null;
    }

    private void getExpressionImageList() {
        expressionlist.clear();
        try {
            // Reads fields "b1" through "b40". If one is missing, the exception ends the loop, and
            // the list keeps only the entries added before it.
            for (int i = 1; i <= 40; i++) {
                Object value = R.drawable.class.getDeclaredField("b" + i).get(null);
                int resourceId = Integer.parseInt(value.toString());
                Map<String, Integer> map = new HashMap<String, Integer>();
                map.put("image", resourceId);
                expressionlist.add(map);
            }
        } catch (Exception e) {
            Log.e(TAG, "getExpressionImageList： " + e.toString());
        }
    }
}
