package com.galvatro.android53kf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.Tcp53ConnectService;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.stub.ChatServer;
import com.galvatro.android53kf.stub.SignInServer;
import com.galvatro.android53kf.stub.WebServer;
import com.galvatro.android53kf.unit.ConfigManger;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that begin after sign-in: the stand-ins run, agent1 (or the account a test
 * names) signs in through the login screen as a user would, the main screen opens, the chat
 * connection is up and the user's own row is stored.
 */
public abstract class SignedInTest {

	protected ChatServer chat;
	protected SignInServer signIn;
	protected WebServer web;
	protected ActivityController<Main53kf> mainController;
	protected Main53kf main;
	protected ServiceController<Tcp53ConnectService> service;
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ConfigManger config;
	/** Who signs in; a test class may set another account in its constructor. */
	protected String account = "agent1", password = "pass1234";

	@Before
	public void signInAsAgent() throws Exception {
		AppState.reset();
		chat = new ChatServer();
		chat.start();
		signIn = new SignInServer(chat);
		signIn.start();
		web = new WebServer();
		web.start();
		config = ConfigManger.getInstance(app);
		config.setInt("isFirstIn", 1);
		// the phone's IMEI, which Robolectric's phone lacks
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");

		Intent started = signIn(password);
		service = Robolectric.buildService(Tcp53ConnectService.class).create();
		startConnectService();
		waitUntil(() -> Tcp53ConnectService.getConnectFuture() != null && Tcp53ConnectService.getConnectFuture().isConnected());
		mainController = Robolectric.buildActivity(Main53kf.class, started).setup();
		main = mainController.get();
		startConnectService();
		waitUntil(() -> !config.getString("srv_token").isEmpty());
		// the GUI reply: the signed-in user's own row, which the contacts and 我 screens read
		waitUntil(() -> SqlDbMethod.getInstance(app).SelectSQL("select * from User where account=?",
				new String[] { account }, new User()) != null);
	}

	/** Signs in from the login screen; returns the screen that opens next. */
	protected Intent signIn(String password) throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_edt)).setText(account);
		((EditText) login.findViewById(R.id.login_password_edt)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next command of this kind that the chat stand-in got, while the app's looper runs. */
	protected JsonObject received(String cmd) throws Exception {
		final JsonObject[] got = new JsonObject[1];
		waitUntil(() -> (got[0] = chat.waitFor(cmd, 0)) != null);
		return got[0];
	}

	/** Hands each start of the chat service asked for so far to its one instance, as Android does. */
	protected void startConnectService() {
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
			if (Tcp53ConnectService.class.getName().equals(start.getComponent().getClassName()))
				service.withIntent(start).startCommand(0, 1);
		}
	}

	@After
	public void signOff() {
		if (service != null)
			service.destroy();
		if (signIn != null)
			signIn.stop();
		if (web != null)
			web.stop();
		if (chat != null)
			chat.stop();
	}
}
