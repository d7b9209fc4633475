/*
 * Runs as an ordinary user, set through the instance initializer. The test uses the profile from
 * the 我 tab to pick a gallery picture, crop it and upload it as the new avatar. It then changes
 * the password. The avatar is checked in the EUSR message, the web store, the local User table and
 * the shown image. The password is checked by signing in with the old and the new one.
 */
package com.galvatro.android53kf.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.stub.UploadPages;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.galvatro.android53kf.AppState.waitUntil;
import static com.galvatro.android53kf.activity.contact.Contacts.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The profile of an ordinary user: a new avatar, and the password change that the next sign-in checks. */
@RunWith(RobolectricTestRunner.class)
public class ModifypwActivityTest extends SignedInTest {

	{
		// The instance initializer runs when JUnit creates the test object, before any @Before
		// method of SignedInTest, so the inherited sign-in uses this account and password.
		account = "13900000005";
		password = "pass0005";
	}

	@Test
	public void theProfileChangesTheAvatarAndThePasswordThatTheNextSignInTakes() throws Exception {
		UploadPages.install(web);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.main53kf_tab_set).performClick();
		waitUntil(() -> main.findViewById(R.id.set_head_icon_imagv) != null);
		main.findViewById(R.id.set_head_icon_imagv).performClick();
		SetMyselfInformation profile = Robolectric.buildActivity(SetMyselfInformation.class, started(SetMyselfInformation.class)).setup().get();

		// avatar: a picture from the gallery, cropped, uploaded
		profile.findViewById(R.id.set_head_icon_imagv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.loading_headiconFromLocal_btn).performClick();
		// The gallery result carries a content Uri; the profile then asks for a crop, whose result
		// returns a 124 by 124 bitmap in the "data" extra.
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		Bitmap cropped = Bitmap.createBitmap(124, 124, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		JsonObject eusr = received("EUSR");
		// The EUSR message's headimg must name a file already present on web, so the upload
		// happened before the profile update was sent.
		String headimg = eusr.get("headimg").getAsString();
		assertNotNull(web.get(headimg));
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The local User row for userid 10005 must hold the same headimg that EUSR carried.
		assertEquals(headimg, SqlDbMethod.getInstance(app).SelectSQL("select * from User where userid=?",
				new String[] { "10005" }, new User()).get(0).getHeadimg());
		ImageView head = (ImageView) profile.findViewById(R.id.set_head_icon_imagv);
		// A width of 124 shows that the image view displays the cropped bitmap itself.
		assertEquals(124, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		// password
		profile.findViewById(R.id.set_modifypw_btncs).performClick();
		ModifypwActivity change = Robolectric.buildActivity(ModifypwActivity.class, started(ModifypwActivity.class)).setup().get();
		((EditText) change.findViewById(R.id.modifypw_password1_edt)).setText("newpw777");
		((EditText) change.findViewById(R.id.modifypw_password2_edt)).setText("newpw777");
		change.findViewById(R.id.fragmenttitile_saveflag_btn).performClick();
		// The password change must finish before signing in again; otherwise the old password
		// could still be valid.
		waitUntil(change::isFinishing);
		shadowOf(app).clearNextStartedActivities(); // what the profile opened before
		// The old password lands back on Login with the wrong-password toast, and the new one
		// reaches Main53kf.
		assertEquals(Login.class.getName(), signIn("pass0005").getComponent().getClassName());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(Main53kf.class.getName(), signIn("newpw777").getComponent().getClassName());
	}
}
