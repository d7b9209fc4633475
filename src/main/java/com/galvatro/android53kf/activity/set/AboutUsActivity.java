package com.galvatro.android53kf.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.revision.guide.GuideActivitity;
import com.galvatro.android53kf.unit.Filestool;

/**
 * About: the app's version, and the guide again.
 */
public class AboutUsActivity extends MainFramentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.about_version_tv)).setText("版本 "
				+ Filestool.getVerion(this));
		findViewById(R.id.about_guide_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutUsActivity.this, GuideActivitity.class);
				intent.putExtra("page_from", "page_about");
				startActivity(intent);
			}
		});
	}
}
