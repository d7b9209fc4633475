/*
 * Tests the "me" tab of the main screen: changing the avatar and logging out. Robolectric only
 * records the activities that get started. So the avatar test answers the gallery request itself,
 * builds ClipActivity from the recorded crop intent, and hands each result back with receiveResult
 * in order. The upload lands in the web stub that UploadPages installs. The EUSR message sent
 * afterwards names the stored file, and the app saves and shows the image under that name. The
 * logout test checks the Login intent's flags, the STE message, the stopped connection service and
 * the cleared UserId.
 */
package com.galvatro.android53kf.revision.set;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.Tcp53Service.Tcp53ConnectService;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.stub.UploadPages;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Fragment_new_setTest extends SignedInTest {

	/** Opens the 我 tab. */
	private void openMeTab() throws Exception {
		main.findViewById(R.id.main53kf_tab_set).performClick();
		// The exit button appearing is the sign that the tab's views have loaded.
		waitUntil(() -> main.findViewById(R.id.set_exit_btn) != null);
	}

	@Test
	public void aNewAvatarIsPickedCroppedUploadedAndShown() throws Exception {
		// The stub must be installed before the upload happens.
		UploadPages.install(web);
		openMeTab();
		main.findViewById(R.id.take_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.loading_headiconFromLocal_btn).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The photo is written to external storage as a 400x600 PNG, which becomes the gallery
		// result's URI.
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// The gallery result makes the screen start the crop activity for a result.
		Intent clip = shadowOf(main).getNextStartedActivityForResult().intent;
		// The activity is built from the recorded intent, because Robolectric does not launch it.
		ClipActivity clipActivity = Robolectric.buildActivity(ClipActivity.class, clip).setup().get();
		clipActivity.findViewById(R.id.fragmenttitile_saveflag_btn).performClick();
		assertTrue(clipActivity.isFinishing());
		// The crop activity's own result intent is fed back to the main screen.
		shadowOf(main).receiveResult(clip, Activity.RESULT_OK, shadowOf(clipActivity).getResultIntent());

		JsonObject eusr = received("EUSR");
		// The headimg field names the file that the web stub must now hold.
		String name = eusr.get("headimg").getAsString();
		assertNotNull(web.get(name));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// saved under the server's name once the server confirms it
		waitUntil(new File(Filestool.getSDPath() + File.separator + Constants.path_head + name)::exists);
		ImageView head = (ImageView) main.findViewById(R.id.set_head_icon_imagv);
		// The shown image is 300 px wide, not the 400 px of the source, so the cropped image is
		// the one displayed.
		assertEquals(300, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void loggingOutSendsSteReturnsToLoginAndStopsTheConnection() throws Exception {
		openMeTab();
		main.findViewById(R.id.set_exit_btn).performClick();
		// The dialog's second button confirms logging out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn02).performClick();

		// The one-slot array lets the lambda keep the intent it read.
		final Intent[] next = new Intent[1];
		// Started activities other than Login are skipped, because each call takes the next
		// recorded start.
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
				&& Login.class.getName().equals(next[0].getComponent().getClassName()));
		// Both flags together clear the back stack under the Login screen.
		assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
				&& (next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		waitUntil(() -> chat.waitFor("STE", 0) != null);
		// Each call takes the next stopped service, until it is the connection service.
		waitUntil(() -> {
			Intent stopped = shadowOf(app).getNextStoppedService();
			return stopped != null && Tcp53ConnectService.class.getName().equals(stopped.getComponent().getClassName());
		});
		assertEquals("", config.getString("UserId"));
		assertTrue(main.isFinishing());
	}
}
