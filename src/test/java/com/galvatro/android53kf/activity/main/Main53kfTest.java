/*
 * Checks the main screen reached through SignedInTest's sign-in: the user and company ids it
 * stores, and the title menu's scan that confirms a web sign-in. The scan test gets a fresh code
 * from ScanLoginPage and renders it as a QR image with ZXing. It passes the image to the app
 * through Camera.takePicture, confirms the dialog that follows, and reads back which user the page
 * recorded for that code.
 */
package com.galvatro.android53kf.activity.main;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.stub.Camera;
import com.galvatro.android53kf.stub.ScanLoginPage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Main53kfTest extends SignedInTest {

	@Test
	public void aRegisteredAccountSignsInAndReachesTheMainScreen() {
		assertEquals("10001", config.getString("UserId"));
		assertEquals("70722519", config.getString("CompanyId"));
		assertEquals(main, Main53kf.getMain53Activity());
	}

	@Test
	public void theTitleMenusScanConfirmsAWebLogin() throws Exception {
		ScanLoginPage page = ScanLoginPage.install(web);
		String code = page.newCode();

		main.findViewById(R.id.talk_pick_layout).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.scan_layout).performClick();
		// Runs the work posted by the popup click on the main looper before a picture is handed
		// over.
		shadowOf(Looper.getMainLooper()).idle();
		Camera.takePicture(main, qrCode(code));

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认登录", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The count is taken before the click, so the wait only ends on a toast shown after the
		// confirmation.
		int toasts = ShadowToast.shownToastCount();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10001", page.signedInAs(code));
	}

	private static Bitmap qrCode(String text) throws Exception {
		// A 200 by 200 matrix is turned into opaque black modules on white, stored row by row at
		// index y * 200 + x, then copied into an ARGB_8888 bitmap.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				pixels[y * 200 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.setPixels(pixels, 0, 200, 0, 0, 200, 200);
		return picture;
	}
}
