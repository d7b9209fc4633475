/*
 * Fills two lists. The plain list is built from common_setting_list_array, and onItemClick routes
 * each of its rows by position. The switch list gets its keys and labels from two string arrays
 * handed to ListSlipButtonListener. Each list is sized by
 * Filestool.setListViewHeightBasedOnChildren right after its adapter is set.
 */
package com.galvatro.android53kf.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.adapter.ListSlipButtonAdaper;
import com.galvatro.android53kf.listener.ListSlipButtonListener;
import com.galvatro.android53kf.revision.set.SecuritySetActivity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings: the talk and visitor notification screens, font size, security question and share,
 * plus two switches: row 0 the connection notices (Is_Colose_Conn_Tips) and row 1 the phone
 * binding, both handled by ListSlipButtonListener.
 */
public class CommonSetting extends MainFramentActivity implements AdapterView.OnItemClickListener {

	/**
	 * The same string is the key in every row map and the SimpleAdapter from-array. If the two
	 * differ, the rows show empty text.
	 */
	private static final String BeginName = "beginName";
	private ListViewBychuanshao common_setting_list;
	private ListViewBychuanshao common_setting_slip_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_setting);
		common_setting_list = (ListViewBychuanshao) findViewById(R.id.common_setting_list);
		common_setting_slip_list = (ListViewBychuanshao) findViewById(R.id.common_setting_slip_list);
		showItems();
	}

	private void showItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Rows follow the array order, and onItemClick ties positions 0 to 4 to fixed screens.
		// Reordering the array therefore changes which screen each label opens.
		for (String name : getResources().getStringArray(R.array.common_setting_list_array)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(BeginName, name);
			list.add(map);
		}
		common_setting_list.setAdapter(new SimpleAdapter(this, list, R.layout.item_list_set,
				new String[] { BeginName }, new int[] { R.id.item_list_set_before_tv }));
		common_setting_list.setOnItemClickListener(this);
		Filestool.setListViewHeightBasedOnChildren(common_setting_list);

		common_setting_slip_list.setAdapter(new ListSlipButtonAdaper(new ListSlipButtonListener(this,
				getResources().getStringArray(R.array.common_setting_slip_list_array_key),
				getResources().getStringArray(R.array.common_setting_slip_list_array))));
		Filestool.setListViewHeightBasedOnChildren(common_setting_slip_list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ConfigManger config = ConfigManger.getInstance(this);
		Intent intent;
		// A position above 4 falls to default and does nothing, so an extra array entry shows a
		// row that opens nothing.
		switch (position) {
		case 0:// 会话提醒
			intent = new Intent(this, VoiceSetting.class);
			intent.putExtra("type", "talk");
			// VoiceSetting hides the sound choice while the notification is switched off.
			intent.putExtra(VoiceSetting.SHOW_OTHER_SETING, config.getBool("open_talk_notify"));
			startActivity(intent);
			break;
		case 1:// 访客提醒
			intent = new Intent(this, VoiceSetting.class);
			// Same as position 0, but with the type "vistor" and the switch stored under
			// "open_vistor_notify".
			intent.putExtra("type", "vistor");
			intent.putExtra(VoiceSetting.SHOW_OTHER_SETING, config.getBool("open_vistor_notify"));
			startActivity(intent);
			break;
		case 2:
			startActivity(new Intent(this, SetfontActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, SecuritySetActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, ShareActivity.class));
			break;
		default:
			break;
		}
	}
}
