/*
 * Pages through an array of image paths, one full-size ImageView per page, loading each image
 * asynchronously through ResGetHelper. After a successful load the callback caches the ImageView
 * in mapView by its path. instantiateItem then re-adds that same view on later visits instead of
 * building and loading a new one. Tapping a page in the container with id dynamic_product_img_vp
 * opens DynamicProductDetail with the whole array and the page index. Pages in
 * dynamic_product_detail_img_vp get a MulitPointTouchListener instead.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.dynamic.DynamicProductDetail;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.MulitPointTouchListener;
import com.galvatro.android53kf.unit.ResGetHelper;

import java.util.HashMap;
import java.util.Map;

public class GuidePageAdapter extends PagerAdapter{
	
	private static final String TAG="GuidePageAdapter";
	
	private String[] images;
	/**
	 * Keyed by path, so duplicate paths share one ImageView; an entry is added only when its load
	 * completes, so a page destroyed earlier is rebuilt and reloaded.
	 */
	private Map<String,ImageView> mapView=new HashMap<String,ImageView>();
	private Context context;

	public GuidePageAdapter(Context context,String[] images){
		this.images=images;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return arg0==arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// The view must leave the container before it can be re-added from mapView, since a view
		// can have only one parent.
		container.removeView((ImageView)object);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object imageView;
		// A cache hit reuses the view with the listeners it got when first created.
		if(mapView.containsKey(images[position])){
			container.addView(mapView.get(images[position]));
			imageView=mapView.get(images[position]);
		}else{
			ResGetHelper resGetHelper=new ResGetHelper(context);
			imageView=new ImageView(context);
			((ImageView) imageView).setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
			((ImageView) imageView).setTag(images[position]);
			resGetHelper.getAsynHeadimg(images[position], (ImageView) imageView, new ResGetHeadimgCallback());
			((ImageView) imageView).setPadding(20, 0, 20, 0);
			
			container.addView((ImageView) imageView);
			
			/**
			 * id为R.id.dynamic_product_img_vp方可执行
			 */
			if(container.getId()==R.id.dynamic_product_img_vp){
				((ImageView) imageView).setOnClickListener(new btnClickListener(position));
			}
			
			if(container.getId()==R.id.dynamic_product_detail_img_vp){
				((ImageView)imageView).setOnTouchListener(new MulitPointTouchListener((ImageView)imageView));
			}
		}
		
		return imageView;
	}
	
	public Map<String,ImageView> getMapView(){
		return mapView;
	}
	
	private void startProductDetail(int position){
		// e.g. tapping the third page passes position 2 together with the full images array.
		Intent intent=new Intent(context, DynamicProductDetail.class).putExtra("Images_Array", images).putExtra("Images_position", position);
		context.startActivity(intent);
	}
	
	class btnClickListener implements View.OnClickListener{
		
		private int position;
		
		public btnClickListener(int position){
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			startProductDetail(position);
		}
		
	}
	
	/**
	 * 异步加载图片的回调
	 *
	 */
	class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening{

		@Override
		public void ResCallback(Object object,ImageView imageView) {
			if(null!=object && null!=imageView){
				try{
					Bitmap bitmap=(Bitmap) object;
					imageView.setImageBitmap(bitmap);
					// Cached only after a successful load, under the path tag set in
					// instantiateItem.
					mapView.put(imageView.getTag().toString(), imageView);
					Log.logD(TAG,"loading_img product image");
				}catch(Exception e){
					android.util.Log.e(TAG, "ResGetHeadimgCallback "+e.toString());
				}
			}
		}
	}

}
