/*
 * Shows the share options as a list of names with icons. Names come from a string array resource
 * and are paired by index with the icons in Constants.shareIcon. A SimpleAdapter binds each pair
 * to a row layout. After the adapter is set, the list's height is recalculated.
 */
package com.galvatro.android53kf.activity.set;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享
 */
public class ShareActivity extends MainFramentActivity {

	private static final String TAG =ShareActivity.class.getSimpleName() ;
	private ListViewBychuanshao share_set_list;
	private static final String Iconshrae = "iconshare";
	private static final String BeginName = "beginName";
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		FindView();
		showItems();

	}

	// 寻找控件
	private void FindView() {
		share_set_list = (ListViewBychuanshao) findViewById(R.id.share_set_list);
	}

	// 显示数据
	private void showItems() {
		// Keys and view ids pair in order: BeginName fills the text view, and Iconshrae, an int
		// resource id, fills the image view.
		adapter = new SimpleAdapter(this,
				getData(),
				R.layout.item_list_share_set,
				new String[] { BeginName, Iconshrae },
				new int[] { R.id.item_list_share_set_tv,
						R.id.item_list_share_set_imgv });
		// Set before the height recalculation that follows, so that call works with the rows.
		share_set_list.setAdapter(adapter);
		// 重新测量listview 高度
		Filestool.setListViewHeightBasedOnChildren(share_set_list);

	}

	/**
	 * 获取分享选项列表数据（名称与图标）
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		String[] listName = getResources().getStringArray(
				R.array.set_share_wobo_arrary);
		int[] icons = Constants.shareIcon;
		// The name array sets the count, so icons needs at least as many entries or icons[i]
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < listName.length; i++) {
			map = new HashMap<String, Object>();
			map.put(BeginName, listName[i]);
			map.put(Iconshrae, icons[i]);
			list.add(map);
		}
		return list;
	}
}
