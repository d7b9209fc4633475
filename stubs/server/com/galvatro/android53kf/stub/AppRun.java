/*
 * The start of the app for ./run, not a test (surefire's default includes skip this name): it
 * starts the stand-in servers, then the launcher activity under Robolectric as a first start, prints the texts on each
 * screen and saves screenshots, then presses the guide's Skip and shows the login screen, which
 * is saved to target/screen.png.
 */
package com.galvatro.android53kf.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.revision.guide.GuideActivitity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void start() throws Exception {
		ChatServer chat = new ChatServer();
		chat.start();
		SignInServer signIn = new SignInServer(chat);
		signIn.start();
		WebServer web = new WebServer();
		web.start();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Intent guideIntent = shadowOf(login).getNextStartedActivity();
		Activity guide = Robolectric.buildActivity(GuideActivitity.class, guideIntent).setup().get();
		show(guide, "target/screen-guide.png");
		guide.findViewById(R.id.skip).performClick();
		Intent loginIntent = shadowOf(guide).getNextStartedActivity();
		show(Robolectric.buildActivity(Login.class, loginIntent).setup().get(), "target/screen.png");
		web.stop();
		signIn.stop();
		chat.stop();
	}

	static void show(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}

	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String s = text.getText().toString();
			if (s.isEmpty() && text.getHint() != null)
				s = "(" + text.getHint() + ")";
			if (!s.isEmpty())
				System.out.println("  " + view.getClass().getSimpleName() + ": " + s);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
