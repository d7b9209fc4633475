/*
 * Opens 关于我们 from the 我 tab of the signed-in main screen. Tests cover the version check, the
 * update download, the guide opened from there, and feedback. The @Before method builds
 * AboutUsActivity from the intent the main screen started. Each test then works on that instance,
 * and the version test installs SettingsPages on the shared web before clicking.
 */
package com.galvatro.android53kf.activity.set;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.revision.guide.GuideActivitity;
import com.galvatro.android53kf.stub.SettingsPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends SignedInTest {

	private AboutUsActivity about;

	/** 我 tab, second row: 关于我们. */
	@Before
	public void openAbout() throws Exception {
		main.findViewById(R.id.main53kf_tab_set).performClick();
		// The tab's list only exists after the tab click, so the test polls for set_set before
		// clicking its row at position 1.
		waitUntil(() -> main.findViewById(R.id.set_set) != null);
		((ListView) main.findViewById(R.id.set_set)).performItemClick(null, 1, 1);
		// Built from the intent the main screen actually started, so About receives whatever
		// extras main passed.
		about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aboutChecksTheVersionDownloadsTheNewOneAndShowsTheGuide() throws Exception {
		SettingsPages.install(web);
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
		about.findViewById(R.id.about_check_version_tv).performClick();
		// The wait requires the dialog to be showing and to contain dialog_btn01, so a dialog
		// without that button does not end it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn01) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		update.findViewById(R.id.dialog_btn01).performClick();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The app keeps the id of its enqueued download under AppDownId; the shadow
		// DownloadManager finds the request by that id.
		DownloadManager.Request request = shadowOf(downloads).getRequest(config.getLong("AppDownId"));
		String url = shadowOf(request).getUri().toString();
		assertEquals("http://image.im.helpdesk.example/download/53kf-1.1.apk", url);
		// Reading one byte shows the web actually serves a file at the requested address.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.read() >= 0);
		}

		about.findViewById(R.id.about_guide_tv).performClick();
		Intent guide = shadowOf(about).getNextStartedActivity();
		assertEquals(GuideActivitity.class.getName(), guide.getComponent().getClassName());
		GuideActivitity guideActivity = Robolectric.buildActivity(GuideActivitity.class, guide).setup().get();
		// Skipping a guide opened from About returns to AboutUsActivity, unlike the first-start
		// guide, which leads to Login.
		guideActivity.findViewById(R.id.skip).performClick();
		assertEquals(AboutUsActivity.class.getName(),
				shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		((TextView) about.findViewById(R.id.about_feedback_edt)).setText("很好用");
		about.findViewById(R.id.about_feedback_btn).performClick();
		waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// The server records each feedback as the account name, a colon and a space, then the
		// text.
		assertEquals(Collections.singletonList("agent1: 很好用"), signIn.feedback());
	}
}
