/*
 * Drives the 历史 tab of the signed-in main screen from start to finish. Visitors first talk through
 * the chat server. HistoryPages is then installed on the web server so that the tab loads its
 * conversations from there, and each test reads names and lines back from the list views. The
 * helpers depend on call order: visitorTalks fills the conversations, openHistory installs the
 * pages and opens the tab, and searchCustomer and openTranscript work on the list that openHistory
 * returns. The said field counts visitor lines across every visitorTalks call in one test, so the
 * expected 会话 total keeps rising.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.stub.HistoryPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 历史 tab: conversations of the chat stand-in, listed by the history pages page by page,
 * searched by customer name, and one visitor's transcript.
 */
@RunWith(RobolectricTestRunner.class)
public class fragmentMain_peopleTest extends SignedInTest {

	/**
	 * Counts every visitor line said so far in this test. JUnit makes a new instance for each test
	 * method, so the count starts at zero each time.
	 */
	private int said = 0;

	/** A visitor arrives and writes these lines; waits until the 会话 tab counts each. */
	private void visitorTalks(String guestId, String name, String... texts) throws Exception {
		chat.visitorArrives(guestId, name, "广东", "广州", "http://shop.example/index.html");
		for (String text : texts) {
			chat.visitorSays(guestId, name, text);
			// The pre-increment makes the first line expect 会话(1). The total rises by one per line
			// whichever visitor wrote it, so two visitors with one line each give 会话(1) and then
			// 会话(2). Waiting after each line means the next line is only sent once the app has
			// counted this one.
			String total = "会话(" + ++said + ")";
			waitUntil(() -> total.equals(((TextView) main.findViewById(R.id.main53kf_tab_talk)).getText().toString()));
		}
	}

	/**
	 * Opens the history tab and waits until it holds the given number of conversation rows, not
	 * counting the refresh header.
	 */
	private ListView openHistory(int rows) throws Exception {
		// Installed before the tab is clicked, so the first page request is served.
		HistoryPages.install(web, chat);
		main.findViewById(R.id.main53kf_tab_history).performClick();
		waitUntil(() -> main.findViewById(R.id.web_vistors_listview) != null);
		ListView list = (ListView) main.findViewById(R.id.web_vistors_listview);
		// With rows at 0 this needs only the header to be drawn; with one or more rows it needs
		// the header plus at least one conversation drawn.
		waitUntil(() -> list.getCount() == rows + 1 && list.getChildCount() > Math.min(rows, 1)); // the refresh header is row 0
		return list;
	}

	/**
	 * Position is an adapter position, but getChildAt takes an index among the visible children.
	 * For example, position 12 with first visible position 3 reads child 9.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition())
				.findViewById(R.id.talk_history_vistors_name)).getText().toString();
	}

	@Test
	public void listsTheConversationsNewestFirstAndLoadsTheSecondPageAtTheEnd() throws Exception {
		// Makes two more visitors than fit on one page, so that two conversations are left for the
		// second page.
		for (int i = 1; i <= HistoryPages.PAGE_SIZE + 2; i++)
			visitorTalks("guest3" + (1000 + i), "客户" + i, "第" + i + "个问题");
		ListView list = openHistory(HistoryPages.PAGE_SIZE);
		assertEquals("历史(12)", ((TextView) main.findViewById(R.id.main53kf_tab_history)).getText().toString());
		// Newest first: the visitor created last sits just under the header.
		assertEquals("客户12", name(list, 1));

		// Scrolling to the last row makes the list fetch the next page. The count then reaches 13,
		// which is the header plus 12 conversations.
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getCount() == 13);
		// Position 12 is the oldest conversation and the last one in the list.
		list.setSelection(12);
		waitUntil(() -> list.getLastVisiblePosition() == 12 && list.getChildCount() > 0);
		assertEquals("客户1", name(list, 12));
	}

	/** Opens the search form from the title bar, searches a customer name, and brings the result back. */
	private void searchCustomer(String customer) throws Exception {
		// Cleared so that the next recorded start is the one this click makes.
		shadowOf(main).clearNextStartedActivities();
		TextView button = (TextView) main.findViewById(R.id.btn_vistor);
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		ShadowActivity.IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
		// Robolectric only records the start, so the search form is built from the recorded
		// intent.
		Activity search = Robolectric.buildActivity(SearchTalkHistoryActivity.class, form.intent).setup().get();
		((EditText) search.findViewById(R.id.search_talk_history_customerName)
				.findViewById(R.id.item_buttonwithtalkhistory_tv)).setText(customer);
		search.findViewById(R.id.search_talk_history_btn).performClick();
		waitUntil(search::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Hands the form's result back to the main screen as the result of that request, and the
		// tab applies the search to its list.
		shadowOf(main).receiveResult(form.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
	}

	@Test
	public void aSearchByCustomerNameNarrowsTheListAndOneWithNoMatchShowsNone() throws Exception {
		visitorTalks("guest31001", "王芳", "运费怎么算");
		visitorTalks("guest31002", "李雷", "什么时候发货");
		ListView list = openHistory(2);

		searchCustomer("王芳");
		// A count of 2 is the header plus the single match.
		waitUntil(() -> list.getCount() == 2 && list.getChildCount() == 2);
		assertEquals("王芳", name(list, 1));

		long searched = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - searched > 2000); // the form takes one search in 2 s
		searchCustomer("韩梅梅");
		// A count of 1 is the header alone. With no match the list view is hidden instead of
		// showing an empty list.
		waitUntil(() -> list.getCount() == 1);
		assertEquals(View.GONE, list.getVisibility());
	}

	/** Taps the first conversation and opens the transcript that it starts. */
	private ListView openTranscript(ListView list) {
		// Row 1 is the first conversation under the header.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The transcript is started from the application, so its intent is read from the
		// application's shadow.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TalkHistoryInfoActivity.class.getName(), opened.getComponent().getClassName());
		Activity transcript = Robolectric.buildActivity(TalkHistoryInfoActivity.class, opened).setup().get();
		return (ListView) transcript.findViewById(R.id.talk_history_list);
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp") // a phone that shows a whole page of lines
	public void aTranscriptLongerThanAPageShowsItsLastLineAtTheEnd() throws Exception {
		// One line more than a page, so the transcript cannot fit on its first page.
		String[] texts = new String[HistoryPages.PAGE_SIZE + 1];
		for (int i = 0; i < texts.length; i++)
			texts[i] = "第" + (i + 1) + "句话";
		visitorTalks("guest31004", "赵敏", texts);
		ListView lines = openTranscript(openHistory(1));
		waitUntil(() -> lines.getCount() > HistoryPages.PAGE_SIZE);

		lines.setSelection(lines.getCount() - 1);
		// The last line sits at position texts.length, one past its array index, because one row
		// comes before the lines.
		waitUntil(() -> lines.getLastVisiblePosition() == texts.length && lines.getChildCount() > 0);
		assertEquals(texts[texts.length - 1], ((TextView) lines.getChildAt(texts.length - lines.getFirstVisiblePosition())
				.findViewById(R.id.item_chatmsg_textv)).getText().toString());
	}

	@Test
	public void aTranscriptShowsTheVisitorAndTheAgentWithHisPicture() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no picture
		visitorTalks("guest31003", "韩梅梅", "能发张产品图吗");
		// The picture is put on the web server before the agent's message points at its address,
		// so the transcript can load it.
		web.put("pic31003.png", png());
		// The agent 10001 sends an image message to the visitor through the app's own message
		// manager.
		MessageManager.SendMessage(app, MessageManager.getMessage(app, "", "", MessageManager.getQSTbody(app, "10001",
				"guest31003", "image", "[IMG]http://image.example/pic31003.png[/IMG]", null), 10));
		// Two entries: the visitor's question and the agent's picture.
		waitUntil(() -> chat.conversation("guest31003").size() == 2);
		ListView lines = openTranscript(openHistory(1));
		// Three children are the first row plus the two messages. The picture row only passes once
		// its drawable has been decoded from the served PNG.
		waitUntil(() -> lines.getChildCount() == 3
				&& ((ImageView) lines.getChildAt(2).findViewById(R.id.item_chatImage_imgv)).getDrawable() != null);
		View visitor = lines.getChildAt(1);
		assertNull(visitor.findViewById(R.id.item_chat_msg_failed)); // left side
		assertEquals("能发张产品图吗", ((TextView) visitor.findViewById(R.id.item_chatmsg_textv)).getText().toString());
		assertNotNull(lines.getChildAt(2).findViewById(R.id.item_chat_msg_failed)); // right side
	}

	/**
	 * Encodes a blank 40 by 30 RGB image as PNG bytes with ImageIO, so BitmapFactory gets real
	 * image data even while invalid data is refused.
	 */
	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
