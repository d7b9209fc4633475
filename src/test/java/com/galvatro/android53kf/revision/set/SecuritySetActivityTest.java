/*
 * Walks from the common settings list to the security screen and on to the question-setting
 * screen. Questions for two slots are chosen from popup windows, and the test checks that a
 * duplicate choice is refused. Answers are then submitted, and the test checks the STQ message and
 * the "set" label the security screen shows once the result is handed back. The questions field is
 * shared with pick and must be set before pick is called.
 */
package com.galvatro.android53kf.revision.set;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.activity.set.CommonSetting;
import com.galvatro.android53kf.widget.ButtonBychuanshao;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecuritySetActivityTest extends SignedInTest {

	private Question_set_activity questions;

	/** Opens the question list of a slot and picks a question. */
	private void pick(int slot, int question) {
		// Tapping a slot opens its question list as a popup window, and the latest popup is read
		// from it.
		questions.findViewById(slot).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(question).performClick();
	}

	@Test
	public void twoDifferentQuestionsAreSavedAndTwoEqualOnesRefused() throws Exception {
		CommonSetting settings = Robolectric.buildActivity(CommonSetting.class).setup().get();
		((ListView) settings.findViewById(R.id.common_setting_list)).performItemClick(null, 3, 3);
		SecuritySetActivity security = Robolectric.buildActivity(SecuritySetActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		security.findViewById(R.id.security_question_btncs).performClick();
		Intent request = shadowOf(security).getNextStartedActivityForResult().intent;
		questions = Robolectric.buildActivity(Question_set_activity.class, request).setup().get();

		pick(R.id.layout_quest_one, R.id.question_one);
		pick(R.id.layout_quest_two, R.id.question_two);
		// Choosing question one for slot two repeats slot one. It is refused with a toast, and
		// slot two keeps its earlier value.
		pick(R.id.layout_quest_two, R.id.question_one);
		assertEquals("不能与问题一相同", ShadowToast.getTextOfLatestToast());
		assertEquals("您父亲的姓名是？", ((TextView) questions.findViewById(R.id.quest_two_value)).getText().toString());

		((TextView) questions.findViewById(R.id.answer_one)).setText("李梅");
		((TextView) questions.findViewById(R.id.answer_two)).setText("王刚");
		questions.findViewById(R.id.set_question).performClick();
		JsonObject stq = received("STQ");
		// Questions are sent URL-encoded in UTF-8, so they are decoded before comparing.
		assertEquals("您母亲的姓名是？", URLDecoder.decode(stq.get("question1").getAsString(), "utf-8"));
		assertEquals("您父亲的姓名是？", URLDecoder.decode(stq.get("question2").getAsString(), "utf-8"));
		// The screen finishes only after the save goes through, so the test waits for it.
		waitUntil(questions::isFinishing);
		assertEquals("问题设置成功", ShadowToast.getTextOfLatestToast());
		// The result is handed back by hand, because Robolectric does not return it.
		shadowOf(security).receiveResult(request, shadowOf(questions).getResultCode(), shadowOf(questions).getResultIntent());
		assertEquals("已设置", ((ButtonBychuanshao) security.findViewById(R.id.security_question_btncs)).getText());
	}
}
