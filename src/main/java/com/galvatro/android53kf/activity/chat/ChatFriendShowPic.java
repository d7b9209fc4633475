/*
 * Shows one chat picture full screen. A path that exists locally is shown at once. An http address
 * is mapped to a file in the picture folder, which is downloaded on a background thread when
 * missing. Any other value leaves the view empty, and tapping the picture closes the screen.
 */
package com.galvatro.android53kf.activity.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.log.Util;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.DownResHelper;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;

import java.io.File;

/**
 * 聊天图片全屏显示：extra ShowPic 是本地图片路径或图片地址（地址的图片先下载到图片目录）。点击关闭。
 */
public class ChatFriendShowPic extends MainFramentActivity {

	private static final String TAG = "ChatFriendShowPic";

	private ImageView chatfriend_showpic_imgv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_friend_show_pic);
		chatfriend_showpic_imgv = (ImageView) findViewById(R.id.chatfriend_showpic_imgv);
		chatfriend_showpic_imgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String path = getIntent().getStringExtra("ShowPic");
		if (path == null) {
			return;
		}
		if (Filestool.isExists(path)) {
			showPic(path);
		} else if (path.startsWith("http://")) {
			downPic(path);
		}
	}

	/** 下载到图片目录（与聊天列表相同的位置），下载完显示 */
	private void downPic(final String url) {
		final String relativePath = Constants.path_pic + url.replace("http://", "");
		final String savePath = Filestool.getSDPath() + File.separator + relativePath;
		if (Filestool.isExists(savePath)) {
			showPic(savePath);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File saveFile = Filestool.mkfile(relativePath);
					// Shows the picture only when the download reports more than zero. The view is
					// set back on the UI thread.
					if (DownResHelper.getInitDownResHelper().downloadUpdateFile(url, saveFile) > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showPic(savePath);
							}
						});
					}
				} catch (Exception e) {
					Log.logD(TAG, "downPic " + e.toString());
				}
			}
		}).start();
	}

	/** 按屏幕大小解码，按拍摄角度旋转 */
	private void showPic(String path) {
		DisplayMetrics dm = Filestool.getDisplay(this);
		// Decodes at about screen size; when decoding fails, nothing is shown.
		Bitmap bitmap = Filestool.decodeSampledBitmapFromResource(path, dm.widthPixels, dm.heightPixels);
		if (bitmap == null) {
			return;
		}
		bitmap = Util.rotaingImageView(Util.readPictureDegree(path), bitmap);
		chatfriend_showpic_imgv.setImageBitmap(bitmap);
	}
}
