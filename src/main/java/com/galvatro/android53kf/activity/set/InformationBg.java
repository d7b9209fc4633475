package com.galvatro.android53kf.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.adapter.PicAdapter;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;

import java.util.Map;

/**
 * Picks the profile background from the asset images (Filestool.getData) and saves it as cfg
 * "informationBg"; SetMyselfInformation shows it on resume.
 */
public class InformationBg extends MainFramentActivity implements AdapterView.OnItemClickListener {

	private String[] data;
	private PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_bg);
		GridView information_bg_grid = (GridView) findViewById(R.id.information_bg_grid);
		data = Filestool.getData(this);
		adapter = new PicAdapter(this, data, R.layout.item_information_bg,
				R.id.set_imageinformationbg_imagev);
		information_bg_grid.setAdapter(adapter);
		information_bg_grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ConfigManger.getInstance(this).setString("informationBg", data[position]);
		// The adapter builds each row once, so the tick is moved on the cached rows.
		for (Map.Entry<Integer, View> row : adapter.getViewMaps().entrySet()) {
			row.getValue().findViewById(R.id.set_imageinformationbg_select_imagev)
					.setVisibility(row.getKey() == position ? View.VISIBLE : View.INVISIBLE);
		}
		Filestool.ShowToast(this, "背景设置成功");
	}
}
