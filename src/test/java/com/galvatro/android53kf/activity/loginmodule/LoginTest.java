package com.galvatro.android53kf.activity.loginmodule;

import android.content.Intent;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.revision.guide.GuideActivitity;
import com.galvatro.android53kf.unit.ConfigManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void firstStartShowsTheGuideAndSkipLeadsToLogin() {
		Login first = Robolectric.buildActivity(Login.class).setup().get();
		Intent guideIntent = shadowOf(first).getNextStartedActivity();
		assertEquals(GuideActivitity.class.getName(), guideIntent.getComponent().getClassName());
		assertEquals("page_logo", guideIntent.getStringExtra("page_from"));
		assertTrue(first.isFinishing());

		GuideActivitity guide = Robolectric.buildActivity(GuideActivitity.class, guideIntent).setup().get();
		guide.findViewById(R.id.skip).performClick();
		Intent loginIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
		assertEquals(1, ConfigManger.getInstance(guide).getInt("isFirstIn"));

		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertNotNull(login.findViewById(R.id.login_account_edt));
		assertNotNull(login.findViewById(R.id.login_btn));
	}
}
