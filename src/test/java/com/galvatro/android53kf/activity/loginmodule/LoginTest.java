/*
 * Drives sign-in, registration and password reset end to end with Robolectric. Each test resets
 * AppState and starts a fresh SignInServer over a ChatServer. It then builds a screen, fills
 * fields with type, clicks, and follows whatever activity the app starts next with next. The login
 * helper writes isFirstIn = 1 first so Login skips the guide; only the first-start test builds
 * Login without it to see the guide redirect. Results are checked in the shared ConfigManger
 * values (UserId, worker_id, isFirstIn) and in the SQLite user table, both of which outlive a
 * single screen.
 */
package com.galvatro.android53kf.activity.loginmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvatro.android53kf.AppState;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.revision.guide.GuideActivitity;
import com.galvatro.android53kf.stub.ChatServer;
import com.galvatro.android53kf.stub.SignInServer;
import com.galvatro.android53kf.unit.ConfigManger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, registration and the forgotten password, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private SignInServer signIn;
	private ConfigManger config;

	@Before
	public void startSignInServer() throws Exception {
		// Reset before the server starts, so what an earlier test left in AppState cannot change
		// this test's sign-in flow.
		AppState.reset();
		signIn = new SignInServer(new ChatServer());
		signIn.start();
		config = ConfigManger.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopSignInServer() {
		// Pairs with the start in the @Before method, so every test talks to its own server
		// instance.
		signIn.stop();
	}

	@Test
	public void firstStartShowsTheGuideAndSkipLeadsToLogin() {
		// Built directly rather than through login(), which would write isFirstIn, so Login sends
		// the user to the guide and finishes itself, as the next three assertions check.
		Login first = Robolectric.buildActivity(Login.class).setup().get();
		Intent guideIntent = shadowOf(first).getNextStartedActivity();
		assertEquals(GuideActivitity.class.getName(), guideIntent.getComponent().getClassName());
		assertEquals("page_logo", guideIntent.getStringExtra("page_from"));
		assertTrue(first.isFinishing());

		GuideActivitity guide = Robolectric.buildActivity(GuideActivitity.class, guideIntent).setup().get();
		guide.findViewById(R.id.skip).performClick();
		Intent loginIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
		// Skipping the guide stores isFirstIn as 1, the same value login() writes, so the Login
		// built next starts nothing and shows its form.
		assertEquals(1, config.getInt("isFirstIn"));

		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertNotNull(login.findViewById(R.id.login_account_edt));
		assertNotNull(login.findViewById(R.id.login_btn));
	}

	@Test
	public void theGuideShowsOneDotPerPageAndTheResendLinkTurnsActiveAfterTheCountdown() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivitity.class).putExtra("page_from", "page_logo");
		GuideActivitity guide = Robolectric.buildActivity(GuideActivitity.class, intent).setup().visible().get();
		View pager = guide.findViewById(R.id.guide_viewpager);
		long t = SystemClock.uptimeMillis();
		int width = pager.getWidth();
		// a swipe to the left, farther than the page is wide, lands on the second page
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width, 100, 0));
		// With page width w, the pointer goes down at x = w, then passes w/2, 0 and -w/2 at 10 ms
		// steps and lifts at -w, a total travel of 2w to the left.
		for (int i = 1; i <= 4; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, width - i * width / 2, 100, 0));
		RadioGroup dots = guide.findViewById(R.id.radio_group);
		String shown = "";
		for (int i = 0; i < dots.getChildCount(); i++)
			shown += ((RadioButton) dots.getChildAt(i)).isChecked() ? "x" : "-";
		// One character per RadioButton in the group: "-x-" means three pages with only the second
		// one checked.
		assertEquals("-x-", shown);

		// The same registration steps as the new-phone test, used here only to reach
		// ValidationPhone, where the resend link starts gray while the countdown runs.
		Registered registered = Robolectric.buildActivity(Registered.class).setup().get();
		type(registered, R.id.ltreg_inputphonenum_edt, "13800000003");
		registered.findViewById(R.id.ltreg_Agreed_ckbx).performClick();
		registered.findViewById(R.id.ltreg_registered_btn).performClick();
		ValidationPhone validation = next(ValidationPhone.class);
		TextView resend = validation.findViewById(R.id.ltreg_agreed_policy_tv);
		assertEquals(validation.getResources().getColor(R.color.gray8A8A8A), resend.getCurrentTextColor());
		// skip to the last second of the one-minute countdown
		java.lang.reflect.Field seconds = ValidationPhone.class.getDeclaredField("min");
		seconds.setAccessible(true);
		// Setting the private min field to 1 leaves one tick of the countdown; waitUntil then
		// polls until the link is clickable, and its color must have changed to title_blue.
		seconds.setInt(validation, 1);
		waitUntil(resend::isClickable);
		assertEquals(validation.getResources().getColor(R.color.title_blue), resend.getCurrentTextColor());
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		// After the refusal the app opens Login again, so next(Login.class) is the expected step,
		// and UserId stays empty because nothing was stored.
		Login login = login(new Intent());
		type(login, R.id.login_account_edt, "agent1");
		type(login, R.id.login_password_edt, "wrong999");
		login.findViewById(R.id.login_btn).performClick();
		next(Login.class);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", config.getString("UserId"));
	}

	@Test
	public void theNextStartLogsInByItselfWhenAutoLoginWasChosen() throws Exception {
		Login login = login(new Intent());
		type(login, R.id.login_account_edt, "agent1");
		type(login, R.id.login_password_edt, "pass1234");
		// Ticking auto login before the sign-in makes the stored user row's status_type "2", which
		// is what the next start reads.
		login.findViewById(R.id.login_auto_ctv).performClick();
		login.findViewById(R.id.login_btn).performClick();
		next(Main53kf.class);
		assertEquals("2", SqlDbMethod.getInstance(login).searchOneUserinfo("agent1").getStatus_type());

		AppState.reset(); // a new process
		// Clearing UserId means the later "10001" can only come from the automatic sign-in writing
		// it again.
		config.setString("UserId", "");
		// An ACTION_MAIN intent starts Login as a launch would; it must fill the remembered
		// password and reach Main53kf with no click.
		Login nextStart = login(new Intent(Intent.ACTION_MAIN));
		assertEquals("pass1234", ((EditText) nextStart.findViewById(R.id.login_password_edt)).getText().toString());
		next(Main53kf.class);
		assertEquals("10001", config.getString("UserId"));
	}

	@Test
	public void aTapWhereTheHiddenClearIconOfAnEmptyAccountWouldBeKeepsTheRememberedPassword() throws Exception {
		Login first = login(new Intent());
		type(first, R.id.login_account_edt, "agent1");
		type(first, R.id.login_password_edt, "pass1234");
		first.findViewById(R.id.login_remember_ctv).performClick();
		first.findViewById(R.id.login_btn).performClick();
		next(Main53kf.class);

		// Built with no intent; isFirstIn is already 1 from the login() call earlier in this test,
		// so the form is shown directly.
		Login login = Robolectric.buildActivity(Login.class).setup().visible().get();
		EditText account = login.findViewById(R.id.login_account_edt);
		account.setText("");
		account.requestFocus();
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP 5 px inside the right edge of the emptied, focused account field lands
		// where a clear icon would sit. The password field and the remember box must keep their
		// values.
		account.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, account.getWidth() - 5, account.getHeight() / 2, 0));
		assertEquals("pass1234", ((EditText) login.findViewById(R.id.login_password_edt)).getText().toString());
		assertTrue(((CheckedTextView) login.findViewById(R.id.login_remember_ctv)).isChecked());
	}

	@Test
	public void aNewPhoneNumberRegistersAndThenLogsIn() throws Exception {
		Registered registered = Robolectric.buildActivity(Registered.class).setup().get();
		type(registered, R.id.ltreg_inputphonenum_edt, "13800000001");
		registered.findViewById(R.id.ltreg_Agreed_ckbx).performClick();
		registered.findViewById(R.id.ltreg_registered_btn).performClick();
		ValidationPhone validation = next(ValidationPhone.class);
		// codeFor returns the code the server issued for this number, so the test can type the
		// right code without reading any message.
		type(validation, R.id.ltval_inputvalidationnum_edt, signIn.codeFor("13800000001"));
		validation.findViewById(R.id.ltval_inputvalidationnum_btn).performClick();
		Reg_complete_info complete = next(Reg_complete_info.class);
		type(complete, R.id.reg_complete_nickname_edt, "新客服");
		type(complete, R.id.reg_complete_password1_edt, "abc12345");
		type(complete, R.id.reg_complete_password2_edt, "abc12345");
		complete.findViewById(R.id.reg_complete_btn).performClick();
		next(Main53kf.class);
		// After registration, worker_id holds the registered phone number.
		assertEquals("13800000001", config.getString("worker_id"));
	}

	@Test
	public void aForgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		// The account exists on the server before the flow. Forgetpassword is submitted without
		// typing anything, so the number must come from the account field filled on Login.
		signIn.addAccount("13900000002", "old12345");
		Login login = login(new Intent());
		type(login, R.id.login_account_edt, "13900000002");
		login.findViewById(R.id.login_forget_tv).performClick();
		Forgetpassword forget = next(Forgetpassword.class);
		forget.findViewById(R.id.forgetpassword_btn).performClick();
		ValidationPhone validation = next(ValidationPhone.class);
		type(validation, R.id.ltval_inputvalidationnum_edt, signIn.codeFor("13900000002"));
		validation.findViewById(R.id.ltval_inputvalidationnum_btn).performClick();
		ResetPassWord reset = next(ResetPassWord.class);
		type(reset, R.id.reset_password1_edt, "new12345");
		type(reset, R.id.reset_password2_edt, "new12345");
		reset.findViewById(R.id.reset_password_btn).performClick();
		next(Main53kf.class);
		assertEquals("13900000002", config.getString("worker_id"));
	}

	/**
	 * Writes isFirstIn = 1 before building so Login shows its form instead of the guide; the
	 * intent decides whether it starts like a launch (ACTION_MAIN) or a plain open.
	 */
	private Login login(Intent intent) {
		config.setInt("isFirstIn", 1);
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	/**
	 * Casts to EditText, so the id must name an EditText in that screen or the cast fails.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for the next screen the app opens, which must be of this class; builds it unless it is the main screen. */
	private <T extends Activity> T next(Class<T> screen) throws Exception {
		// A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
		// removes the intent from the queue, so it must be stored on the first read. The queue is
		// application-wide, so an activity started by any screen counts.
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		// Main53kf is never built; for it the method returns null, so callers must not use the
		// result.
		return screen == Main53kf.class ? null : Robolectric.buildActivity(screen, started[0]).setup().get();
	}
}
