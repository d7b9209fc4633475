/*
 * Shows a swipeable set of images passed in through extras, starting at a given page, with a row
 * of dots marking the current page. The image strings come from the Images_Array string-array
 * extra, and the start index comes from Images_position, which defaults to 0. FindView builds the
 * dots, the pager adapter and the page listener in one pass, and nothing is built when the array
 * extra is absent.
 */
package com.galvatro.android53kf.activity.dynamic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.adapter.GuidePageAdapter;

/**
 * 产品更新介绍Detail activity
 * 
 */
public class DynamicProductDetail extends MainFramentActivity {
	private static final String TAG = "DynamicProductDetail";
	/** 传入的图片URL数组和当前显示的position */
	public static final String Images_Array = "Images_Array";
	public static final String Images_position = "Images_position";

	private ViewPager dynamic_product_detail_img_vp;
	private LinearLayout dynamic_product_detail_point_llayout;
	private ImageView[] imageViews;
	private String[] images;
	/**
	 * Start page read from the intent; it decides which dot starts lit and which page the pager
	 * opens on.
	 */
	private int postion;

	private GuidePageAdapter guidePageAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_product_detail);

		FindView();
	}

	private void FindView() {
		dynamic_product_detail_img_vp = (ViewPager) findViewById(R.id.dynamic_product_detail_img_vp);
		dynamic_product_detail_point_llayout = (LinearLayout) findViewById(R.id.dynamic_product_detail_point_llayout);

		images = getIntent().getStringArrayExtra(Images_Array);
		postion = getIntent().getIntExtra(Images_position, 0);
		if (images != null) {
			// 导航点
			imageViews = new ImageView[images.length];
			for (int i = 0; i < images.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				imageView.setPadding(20, 0, 20, 0);
				imageViews[i] = imageView;
				// Only the dot whose index equals the start page begins lit, so a start index
				// outside the array leaves every dot off.
				if (i == postion) {
					imageViews[i]
							.setBackgroundResource(R.drawable.switch_pictrue_on);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.switch_pictrue_off);
				}
				dynamic_product_detail_point_llayout.addView(imageViews[i]);
				dynamic_product_detail_point_llayout.setClipToPadding(false);
			}
			guidePageAdapter = new GuidePageAdapter(getApplicationContext(),
					images);
			dynamic_product_detail_img_vp.setAdapter(guidePageAdapter);
			dynamic_product_detail_img_vp.setCurrentItem(postion);
			dynamic_product_detail_img_vp
					.setOnPageChangeListener(new OnPageChangeListener());
		}
	}

	class OnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Each pass lights the selected dot and turns every other dot off, so after a swipe
			// one dot is lit, matching the page shown.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.switch_pictrue_on);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.switch_pictrue_off);
				}
			}

		}

	}
}
