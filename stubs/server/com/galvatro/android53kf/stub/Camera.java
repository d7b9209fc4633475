/*
 * Stands in for the phone's camera app: the activity that asked it for a picture
 * (MediaStore.ACTION_IMAGE_CAPTURE, started for a result) gets the picture back as a camera app
 * returns a small one, a Bitmap in the result's "data" extra.
 */
package com.galvatro.android53kf.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class Camera {

	/** Takes the picture for the activity that opened the camera. */
	public static void takePicture(Activity activity, Bitmap picture) {
		ShadowActivity.IntentForResult asked;
		do {
			asked = shadowOf(activity).getNextStartedActivityForResult();
			if (asked == null)
				throw new IllegalStateException("the camera was not opened");
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction()));
		Intent result = new Intent();
		result.putExtra("data", picture);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}
}
