/*
 * Pairs an image path with its loaded Bitmap; ExpandableListBaseAdapter stores these by path and
 * checks that the stored path equals the lookup key before reusing the bitmap.
 */
package com.galvatro.android53kf.adapter;

import android.graphics.Bitmap;

/**
 * 头像图片
 *
 */
public class HeadimgBitmap {

	private String headimg;
	private Bitmap bitmap;
	
	public HeadimgBitmap(){
		
	}
	
	public HeadimgBitmap(String headimg,Bitmap bitmap){
		this.headimg=headimg;
		this.bitmap=bitmap;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
}
