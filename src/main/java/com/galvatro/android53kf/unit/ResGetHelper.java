package com.galvatro.android53kf.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads a head (or product) image off the UI thread: from the cache under Constants.path_head,
 * or else downloaded over HTTP into that cache. The bitmap, or null when it cannot be had, is
 * handed to the listener on the UI thread together with the view it was asked for.
 */
public class ResGetHelper {

	private static final String TAG = "ResGetHelper";
	// Host of bare image names (the app stores head images without it).
	private static final String host = "http://image.example/";
	private Handler handler = new Handler(Looper.getMainLooper());
	private ResGetHelperListening listening;

	public interface ResGetHelperListening {
		public void ResCallback(Object bitmap, ImageView v);
	}

	public ResGetHelper(Context context) {
		// The download helper's handler must be made on the UI thread.
		DownResHelper.getInitDownResHelper();
	}

	public void setListening(ResGetHelperListening listening) {
		this.listening = listening;
	}

	/** Like getAsynHeadimg, answering the listener given to setListening. */
	public void getHeadimg(String url, ImageView v) {
		getAsynHeadimg(url, v, listening);
	}

	public void getAsynHeadimg(final String url, final ImageView v, final ResGetHelperListening l) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (l != null) {
							l.ResCallback(bitmap, v);
						}
					}
				});
			}
		}, "resGetThread").start();
	}

	/**
	 * The cached file is named after the url without the image host or scheme, the way
	 * Fragment_new_set saves its own head image ("abc.jpg" and "http://image.example/abc.jpg"
	 * share one file).
	 */
	private Bitmap load(String url) {
		String name = url.replace(host, "").replaceFirst("^https?://", "");
		File file = new File(Filestool.getSDPath() + File.separator + Constants.path_head + name);
		if (file.length() == 0) {
			file = Filestool.mkfile(Constants.path_head + name);
			try {
				DownResHelper.getInitDownResHelper().downloadUpdateFile(Filestool.isURL(url) ? url.trim() : host + url, file);
			} catch (Exception e) {
				file.delete();
				android.util.Log.e(TAG, "load " + url + " " + e.toString());
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
