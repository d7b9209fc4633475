package com.galvatro.android53kf.revision.set;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.log.Util;
import com.galvatro.android53kf.unit.Filestool;

import java.io.File;

/**
 * Cuts the picture at extra "path" to the largest centred square (turned upright by its EXIF
 * orientation) and shows it. The title's save button writes it to a cache file and returns
 * RESULT_OK with that file's "path".
 */
public class ClipActivity extends MainFramentActivity {

	/** Side of the saved square in pixels. */
	private static final int CLIP_SIZE = 300;
	private Bitmap clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip);
		String path = getIntent().getStringExtra("path");
		Bitmap bitmap = path == null ? null
				: Filestool.decodeSampledBitmapFromResource(path, CLIP_SIZE * 2, CLIP_SIZE * 2);
		if (bitmap == null) {
			Filestool.ShowToast(this, "图片不存在！");
			finish();
			return;
		}
		int degree = Util.readPictureDegree(path);
		if (degree != 0) {
			bitmap = Util.rotaingImageView(degree, bitmap);
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		clipBitmap = side > CLIP_SIZE ? Bitmap.createScaledBitmap(square, CLIP_SIZE, CLIP_SIZE, true)
				: square;
		((ImageView) findViewById(R.id.clip_imgv)).setImageBitmap(clipBitmap);
	}

	@Override
	protected void onStart() {
		super.onStart();
		fragmentTitle.registeredLinstener(new fragmentTitle.onSavebtnclickLinstener() {

			@Override
			public void onSavebtnClick() {
				saveClip();
			}
		});
	}

	private void saveClip() {
		if (clipBitmap == null) {
			return;
		}
		File file = Filestool.inputstreamtofile(this, Filestool.Bitmap2InputStream(clipBitmap));
		Intent data = new Intent();
		data.putExtra("path", file.getPath());
		setResult(RESULT_OK, data);
		finish();
	}
}
