/*
 * Tests the profile screen opened from the 我 tab's avatar. Editors for the nickname, area, email,
 * signature and phone each start for a result. editor builds the editor that the profile started,
 * after pausing and stopping the profile. save and returnFrom wait for the editor to finish, then
 * deliver its result and resume the profile, so rows show the saved values. Other tests cover the
 * sign-in count, the company in the QR code, refusal of a blank nickname, and the chat background
 * choice.
 */
package com.galvatro.android53kf.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.widget.ButtonBychuanshao;
import com.galvatro.android53kf.widget.EditTextLimitByWord;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetMyselfInformationTest extends SignedInTest {

	/**
	 * The controller is kept so the profile can be paused, stopped, restarted and resumed around
	 * each editor, in the order a real back stack would.
	 */
	private ActivityController<SetMyselfInformation> profileController;
	private SetMyselfInformation profile;
	private ListView rows;

	/** The 我 tab's avatar opens the profile. */
	@Before
	public void openProfile() throws Exception {
		main.findViewById(R.id.main53kf_tab_set).performClick();
		waitUntil(() -> main.findViewById(R.id.set_head_icon_imagv) != null);
		main.findViewById(R.id.set_head_icon_imagv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		profileController = Robolectric.buildActivity(SetMyselfInformation.class, intent).setup();
		profile = profileController.get();
		rows = (ListView) profile.findViewById(R.id.set_myinformation_list);
	}

	/** The editor the profile has just opened for a result. */
	private <T extends Activity> T editor(Class<T> type) {
		// peek leaves the request in the queue, so returnFrom can still take it later to deliver
		// the result.
		Intent request = shadowOf(profile).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), request.getComponent().getClassName());
		// The profile is paused and stopped before the editor is built, matching the order of an
		// editor opening on top of it.
		profileController.pause().stop();
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/** Saves with the title's button, waits for the server's EUSR answer, returns to the profile. */
	private void save(Activity editor) throws Exception {
		editor.findViewById(R.id.fragmenttitile_saveflag_btn).performClick();
		returnFrom(editor);
	}

	private void returnFrom(Activity editor) throws Exception {
		// Order matters: wait for the editor to finish, take the request, restart the profile,
		// deliver the result, and only then resume, so onActivityResult runs before onResume.
		waitUntil(editor::isFinishing);
		Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
		profileController.restart();
		shadowOf(profile).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		profileController.resume();
	}

	private String row(int position) {
		// getChildAt uses visible positions, which match list positions only while the list stays
		// scrolled to the top.
		return ((TextView) rows.getChildAt(position).findViewById(R.id.item_list_tv)).getText().toString();
	}

	private void click(int position) {
		rows.performItemClick(rows.getChildAt(position), position, position);
	}

	@Test
	public void nicknameSexAreaEmailSignatureAndPhoneAreChangedAndShownBack() throws Exception {
		click(0);
		SetMyNickname nickname = editor(SetMyNickname.class);
		((EditTextLimitByWord) nickname.findViewById(R.id.set_mynickname_edt)).setText("小王");
		save(nickname);
		assertEquals("小王", row(0));

		click(1);
		// The sex row's dialog reuses the loading_headiconFromLocal_btn id, and the test expects
		// it to choose 女. The row is polled until it shows the change.
		ShadowDialog.getLatestDialog().findViewById(R.id.loading_headiconFromLocal_btn).performClick();
		waitUntil(() -> "女".equals(row(1)));

		click(2);
		SetMyArea area = editor(SetMyArea.class);
		ListView places = (ListView) area.findViewById(R.id.set_myarea_list);
		// Two clicks at position 0: the first picks the first province, the second the first entry
		// of the list shown next, giving 北京 东城区.
		places.performItemClick(null, 0, 0);
		places.performItemClick(null, 0, 0);
		// The area editor has no save button here; choosing the last level finishes it, so only
		// returnFrom runs.
		returnFrom(area);
		assertEquals("北京 东城区", row(2));

		click(3);
		SetMyEmail email = editor(SetMyEmail.class);
		((TextView) email.findViewById(R.id.set_myemail_edt)).setText("wang@example.com");
		save(email);
		assertEquals("wang@example.com", row(3));

		profile.findViewById(R.id.set_signature_btncs).performClick();
		SetMysignature signature = editor(SetMysignature.class);
		((EditTextLimitByWord) signature.findViewById(R.id.set_mysignature_edt)).setText("乐于助人");
		save(signature);
		assertEquals("乐于助人", ((TextView) profile.findViewById(R.id.set_selfsign_below_tv)).getText().toString());

		profile.findViewById(R.id.set_phonenum_btncs).performClick();
		SetMyphonenum phone = editor(SetMyphonenum.class);
		((TextView) phone.findViewById(R.id.set_myphonenum_edt)).setText("13800138000");
		save(phone);
		assertEquals("13800138000", ((ButtonBychuanshao) profile.findViewById(R.id.set_phonenum_btncs)).getText());
	}

	/** The server's pushes after the handshake: LGN with the sign-in count, COT with the agent's company. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSignInCountAndTheCompanyInTheQrCodeComeWithTheSignIn() throws Exception {
		// NATIVE graphics mode gives the QR bitmap real pixels, so ZXing can decode it. The count
		// 3 comes from the LGN push.
		assertEquals("3", ((TextView) profile.findViewById(R.id.set_font_sign_num_tv)).getText().toString());
		profile.findViewById(R.id.show_my_qrcode).performClick();
		ShowQrcodeActivity qr = Robolectric.buildActivity(ShowQrcodeActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.show_qrcode_view)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// The decoded text must carry the company name from the COT push.
		assertEquals("{type:1,role:kefu,id:星河网络科技}", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
	}

	@Test
	public void anEmptyNicknameIsRefused() throws Exception {
		click(0);
		SetMyNickname nickname = editor(SetMyNickname.class);
		((EditTextLimitByWord) nickname.findViewById(R.id.set_mynickname_edt)).setText("  ");
		nickname.findViewById(R.id.fragmenttitile_saveflag_btn).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(nickname.isFinishing());
		assertNull(chat.waitFor("EUSR", 500));
	}

	@Test
	public void theChatBackgroundIsChosenAndKept() throws Exception {
		profile.findViewById(R.id.set_select_bg_btn).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		InformationBg backgrounds = Robolectric.buildActivity(InformationBg.class, intent).setup().get();
		GridView grid = (GridView) backgrounds.findViewById(R.id.information_bg_grid);
		// Child 1 is the second background; after rebuilding, only child 1's mark is VISIBLE and
		// all others are INVISIBLE, which shows the choice was kept.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		backgrounds.finish();

		backgrounds = Robolectric.buildActivity(InformationBg.class, intent).setup().get();
		grid = (GridView) backgrounds.findViewById(R.id.information_bg_grid);
		assertEquals("bg/bg_green.png", config.getString("informationBg"));
		for (int i = 0; i < grid.getChildCount(); i++)
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE,
					grid.getChildAt(i).findViewById(R.id.set_imageinformationbg_select_imagev).getVisibility());
	}
}
