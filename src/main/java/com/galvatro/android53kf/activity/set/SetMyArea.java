package com.galvatro.android53kf.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.adapter.AreaAdapter;
import com.galvatro.android53kf.adapter.AreaAdapterCity;
import com.galvatro.android53kf.area.City;
import com.galvatro.android53kf.area.Province;
import com.galvatro.android53kf.area.areaUnit;

import java.util.ArrayList;

/**
 * Picks the own area: a province, then one of its cities, from the asset area/area.properties.
 * In: extra "save_listmyinformation" (the current area); out: RESULT_OK with
 * "save_listmyinformation" = "province city".
 */
public class SetMyArea extends EditMyInformationActivity {

	private ListView set_myarea_list;
	private TextView set_myarea_now_tv;
	private ArrayList<Province> provinces;
	/** The province whose cities are listed, null while the provinces are listed. */
	private Province province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_myarea);
		set_myarea_now_tv = (TextView) findViewById(R.id.set_myarea_now_tv);
		set_myarea_list = (ListView) findViewById(R.id.set_myarea_list);
		String area = getIntent().getStringExtra("save_listmyinformation");
		set_myarea_now_tv.setText(area == null ? "" : area);
		provinces = areaUnit.parseCitys(this);
		if (provinces == null) {
			provinces = new ArrayList<Province>();
		}
		set_myarea_list.setOnItemClickListener(new onlistItemclict());
		showProvinces();
	}

	private void showProvinces() {
		province = null;
		set_myarea_list.setAdapter(new AreaAdapter(this, provinces));
	}

	private void showCities(Province p) {
		province = p;
		set_myarea_list.setAdapter(new AreaAdapterCity(this, p.cities));
	}

	class onlistItemclict implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (province == null) {
				Province p = provinces.get(position);
				if (p.cities != null && p.cities.size() > 0) {
					showCities(p);
				} else {
					save("area", p.name, "save_listmyinformation");
				}
			} else {
				City city = province.cities.get(position);
				save("area", province.name + " " + city.name, "save_listmyinformation");
			}
		}
	}

	/** The area is saved by picking it, so the title has no save button. */
	@Override
	protected void onSave() {
	}

	@Override
	public void onBackPressed() {
		if (province != null) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}
}
