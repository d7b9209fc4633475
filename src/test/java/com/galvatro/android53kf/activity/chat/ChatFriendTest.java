/*
 * Robolectric tests of the chat screen with one visitor, driven through its views. The static
 * helpers open the screen with the userid, nickname and isLeave extras, find message rows by
 * adapter position, and type and send text. Each test has the inherited chat helper deliver
 * visitor traffic, then uses waitUntil until rows render or Message rows are stored. It then
 * checks what the app sent with received, keyed by a command such as QST, RLM or ISWH. Checks on
 * stored rows follow a waitUntil, because those rows are written after the action that causes
 * them.
 */
package com.galvatro.android53kf.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.adapter.ChatMsgAdapter;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.stub.UploadPages;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.MyMediaPlayer;
import com.galvatro.android53kf.web.Web53client;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits from SignedInTest the signed-in app, the chat and web helpers, config and received;
 * each test opens its own ChatFriend.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFriendTest extends SignedInTest {

	/** Opens the conversation with a visitor as the conversation list does. */
	public static ChatFriend open(String visitorId, String name, int isLeave) {
		// setup() takes the activity through create, start and resume, so the returned screen
		// already shows its stored messages.
		return opening(visitorId, name, isLeave).setup().get();
	}

	/** The conversation with a visitor, not yet created. */
	public static ActivityController<ChatFriend> opening(String visitorId, String name, int isLeave) {
		// ChatMsgAdapter keeps the SD card root of its first use in statics, while Robolectric
		// gives each test another one: keep the first.
		ShadowEnvironment.setExternalStorageDirectory(new File(ChatMsgAdapter.pathpic).getParentFile().getParentFile().toPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFriend.class);
		intent.putExtra("userid", visitorId);
		intent.putExtra("nickname", name);
		// Tests pass 2 for a visitor who is chatting and 0 for one who has left messages.
		intent.putExtra("isLeave", isLeave);
		// The controller is returned before create, so a caller can drive the lifecycle step by
		// step, as the picture test does with pause, stop and restart.
		return Robolectric.buildActivity(ChatFriend.class, intent);
	}

	/** The row on screen of the message at this position, null while it is not shown. */
	public static View row(ChatFriend screen, int position) {
		ListView list = screen.findViewById(R.id.chatfriend_listview);
		// getChildAt takes an index among the views on screen, so the adapter position is shifted
		// by the first visible one. With first visible 0, position 1 reads child 1. An index
		// outside the shown children gives null, which callers poll on.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void send(ChatFriend screen, String text) {
		((EditText) screen.findViewById(R.id.chatfriend_msg_edt)).setText(text);
		// Tests read the outgoing message with received right after this returns.
		screen.findViewById(R.id.chatfriend_send_btn).performClick();
	}

	private static String text(View row) {
		// The same text view holds a text message's words and a voice clip's length, such as 1" or
		// 3".
		return ((TextView) row.findViewById(R.id.item_chatmsg_textv)).getText().toString();
	}

	private List<ChatMsgEntity> stored(String where, String... args) {
		// The where clause is appended to a select on Message, and args fill its ? marks in order.
		// The tests treat a null result as no matching row, so waitUntil(... != null) waits for
		// the first match.
		return SqlDbMethod.getInstance(app).SelectSQL("select * from Message where " + where, args, new ChatMsgEntity());
	}

	@Test
	public void aVisitorsMessagesShowAsTheyArriveAndAreRead() throws Exception {
		ChatFriend screen = open("guest20001", "访客甲", 2);
		chat.visitorSays("guest20001", "访客甲", "你好");
		chat.visitorSays("guest20001", "访客甲", "请问发货了吗");
		// Waits for the second message's row with its text, because rows appear as each arrival is
		// handled; the first row is then read without waiting.
		waitUntil(() -> row(screen, 1) != null && text(row(screen, 1)).equals("请问发货了吗"));
		assertEquals("你好", text(row(screen, 0)));
		// No row from this visitor may stay unread (isread=0), since the conversation was open
		// while the messages arrived.
		assertNull(stored("sid=? and isread=0", "guest20001"));
	}

	@Test
	public void textWithAnEmojiIsSentShownWithItsImageAndMarkedSentWhenAnswered() throws Exception {
		ChatFriend screen = open("guest20001", "访客甲", 2);
		// Opens the emoji panel; the recent-emoji grid fills later, hence the wait for at least
		// one cell.
		screen.findViewById(R.id.chatfriend_smile_btn).performClick();
		waitUntil(() -> screen.findViewById(R.id.recent_emoji_grid_view) != null
				&& ((GridView) screen.findViewById(R.id.recent_emoji_grid_view)).getChildCount() > 0);
		GridView emoji = screen.findViewById(R.id.recent_emoji_grid_view);
		// Clicking the first cell inserts its code, {53b#1#}, into the input.
		emoji.performItemClick(emoji.getChildAt(0), 0, 0);
		EditText input = screen.findViewById(R.id.chatfriend_msg_edt);
		waitUntil(() -> input.getText().toString().equals("{53b#1#}"));
		input.append("好的");
		screen.findViewById(R.id.chatfriend_send_btn).performClick();

		// The emoji goes out as its code inside msg; only the bubble turns it into a picture, as
		// the single ImageSpan below shows.
		assertEquals("{53b#1#}好的", received("QST").get("msg").getAsString());
		// issend=1 marks the stored outgoing row as answered; the wait holds until such a row
		// exists.
		waitUntil(() -> stored("did=? and issend=1", "guest20001") != null);
		TextView bubble = row(screen, 0).findViewById(R.id.item_chatmsg_textv);
		assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);
		// Both the progress bar and the failure mark must be hidden once the send is confirmed.
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.item_chat_bar).getVisibility());
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.item_chat_msg_failed).getVisibility());
	}

	@Test
	public void aPictureAndAVoiceClipAreUploadedSentAndShownAndThePictureOpensFullScreen() throws Exception {
		UploadPages.install(web);
		ChatFriend screen = open("guest20001", "访客甲", 2);
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/shirt.jpg");
		picked.getParentFile().mkdirs();
		// The picked file must exist under external storage, since the screen gets it back only as
		// a file Uri.
		Files.write(picked.toPath(), new byte[] { 1, 2, 3 });

		screen.findViewById(R.id.chatfriend_pic_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The screen started a pick for result; returning RESULT_OK with the file's Uri leads to
		// the upload and the send.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		JsonObject picture = received("QST");
		String url = picture.getAsJsonObject("image").get("originPath").getAsString();
		// The uploaded URL appears twice: in image.originPath and wrapped in [IMG] tags as msg.
		assertEquals("[IMG]" + url + "[/IMG]", picture.get("msg").getAsString());
		assertNotNull(web.get(url.replace("http://upload.example/", "")));

		View voiceButton = screen.findViewById(R.id.chatfriend_voice_btn);
		// A press followed by a release on the voice button records a clip and sends it; both
		// events carry time 0.
		voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		JsonObject voice = received("QST");
		String amrurl = voice.getAsJsonObject("voice").get("amrurl").getAsString();
		assertEquals("[voice]" + amrurl + "[/voice]", voice.get("msg").getAsString());
		assertNotNull(web.get(amrurl.replace("http://upload.example/", "")));
		send(screen, "收到了吗");
		// Sent last, after the picture and the voice, so that the picture stays at row 0 and the
		// voice at row 1.
		assertFalse(received("QST").has("text"));

		// Three confirmed sent rows are expected: picture, voice and text.
		waitUntil(() -> stored("did=? and issend=1", "guest20001").size() == 3);
		assertNotNull(stored("type='image' and msg=?", url));
		assertNotNull(((ImageView) row(screen, 0).findViewById(R.id.item_chatImage_imgv)).getDrawable());
		// The voice row shows its length in seconds followed by a double quote.
		assertEquals("1\"", text(row(screen, 1)));
		row(screen, 0).findViewById(R.id.item_chat_relayout).performClick();
		// Tapping the picture starts ChatFriendShowPic, which is built here from the started
		// intent so that its image can be checked.
		ChatFriendShowPic full = Robolectric.buildActivity(ChatFriendShowPic.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertNotNull(((ImageView) full.findViewById(R.id.chatfriend_showpic_imgv)).getDrawable());
	}

	@Test
	public void twoLeaveMessagesShowWholeAndOneReplyAnswersBoth() throws Exception {
		// one at a time: Robolectric finishes an ordered broadcast twice when two are queued
		chat.visitorLeavesMessage("guest20002", "访客乙", "talk-8", "看了 http://shop.example/p/9 这款");
		// type '4' marks a stored leave message; the wait keeps the second broadcast from being
		// queued while the first is still pending.
		waitUntil(() -> stored("sid=? and type='4'", "guest20002") != null);
		chat.visitorLeavesMessage("guest20002", "访客乙", "talk-9", "请回电话");
		waitUntil(() -> stored("sid=? and type='4'", "guest20002").size() == 2);
		// With isLeave 0 the rows use the leave-message layout, which has separate content and
		// name fields.
		ChatFriend screen = open("guest20002", "访客乙", 0);
		waitUntil(() -> row(screen, 1) != null);
		assertEquals("看了 http://shop.example/p/9 这款", ((TextView) row(screen, 0).findViewById(R.id.leave_message_contentdetail)).getText().toString());
		assertEquals("访客: 访客乙", ((TextView) row(screen, 0).findViewById(R.id.leave_message_name)).getText().toString());
		assertEquals("请回电话", ((TextView) row(screen, 1).findViewById(R.id.leave_message_contentdetail)).getText().toString());

		send(screen, "已回电");
		JsonObject rlm = received("RLM");
		// One reply answers every pending leave message: talk_id joins their ids with commas in
		// arrival order (talk-8,talk-9), and remark carries the reply.
		assertEquals("talk-8,talk-9", rlm.get("talk_id").getAsString());
		assertEquals("已回电", rlm.get("remark").getAsString());
		waitUntil(() -> stored("did=? and type='4' and issend=1", "guest20002") != null);
		// The reply is row 2, after the two leave messages, and its bar hides once it is stored as
		// sent.
		assertEquals(View.GONE, row(screen, 2).findViewById(R.id.item_chat_bar).getVisibility());
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		ChatFriend screen = open("guest20001", "访客甲", 2);
		send(screen, "  ");
		send(screen, "在的");
		// The blank text is not sent, so the first QST received is the second message, and the
		// list holds that single row.
		assertEquals("在的", received("QST").get("msg").getAsString());
		assertEquals(1, ((ListView) screen.findViewById(R.id.chatfriend_listview)).getAdapter().getCount());
	}

	/** Opens the talk with 访客甲 and waits until the visitor's text shows as its first row. */
	private ChatFriend talkWith(String text) throws Exception {
		ChatFriend screen = open("guest20001", "访客甲", 2);
		chat.visitorSays("guest20001", "访客甲", text);
		waitUntil(() -> row(screen, 0) != null);
		return screen;
	}

	/** Long press on the first row's bubble, then the button of the popup that shows above it. */
	private void pressInPopup(ChatFriend screen, int button) {
		row(screen, 0).findViewById(R.id.item_chat_relayout).performLongClick();
		// The popup is a PopupWindow, not a dialog, so it is taken from the application's shadow
		// and its button is found in its content view.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void aVisitorsVoiceMessagePlaysWhenTapped() throws Exception {
		web.put("files/hello.amr", new byte[] { 1, 2, 3 });
		ChatFriend screen = open("guest20001", "访客甲", 2);
		String saved = Filestool.getSDPath() + File.separator + Constants.path_vocie + "[voice]upload.example/files/hello.amr";
		// Robolectric's media player needs media info registered for a data source before it can
		// play it; 3000 ms is given here.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(3000, 0));
		chat.visitorSendsFile("guest20001", "访客甲", "voice", "http://upload.example/files/hello.amr");
		waitUntil(() -> row(screen, 0) != null);
		// A clip of 3000 ms shows as 3".
		assertEquals("3\"", text(row(screen, 0)));

		row(screen, 0).findViewById(R.id.item_chat_relayout).performClick();
		// MyMediaPlayer.mediaPlayer is static; the tap must start playback of the saved file and
		// the icon's animation.
		assertTrue(MyMediaPlayer.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(saved), shadowOf(MyMediaPlayer.mediaPlayer).getDataSource());
		ImageView icon = row(screen, 0).findViewById(R.id.item_chatImage_imgv);
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
	}

	@Test
	public void aReplyThatCameWhileThePictureWasOpenShowsOnReturnAndAMissingPictureIsNoticed() throws Exception {
		// Only shirt.png is served. gone.png is not, so its download fails and a toast reports it
		// before the good picture arrives.
		web.put("files/shirt.png", new byte[] { 1, 2, 3 });
		ActivityController<ChatFriend> controller = opening("guest20001", "访客甲", 2).setup();
		ChatFriend screen = controller.get();
		chat.visitorSendsFile("guest20001", "访客甲", "image", "http://upload.example/files/gone.png");
		waitUntil(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
		chat.visitorSendsFile("guest20001", "访客甲", "image", "http://upload.example/files/shirt.png");
		waitUntil(() -> row(screen, 0) != null);

		row(screen, 0).findViewById(R.id.item_chat_relayout).performClick();
		// The order matches a device: the chat pauses, the picture screen comes up, and only then
		// does the chat stop.
		controller.pause();
		ActivityController<ChatFriendShowPic> full = Robolectric.buildActivity(ChatFriendShowPic.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		controller.stop();
		chat.visitorSays("guest20001", "访客甲", "这件有货吗");
		// The reply arrives while the chat is stopped; its stored row shows that it was received
		// in the background.
		waitUntil(() -> stored("sid=? and msg=?", "guest20001", "这件有货吗") != null);
		full.pause().stop().destroy();
		// Bringing the chat back must show the reply as row 1, after the picture.
		controller.restart().start().resume();
		waitUntil(() -> row(screen, 1) != null);
		assertEquals("这件有货吗", text(row(screen, 1)));
	}

	@Test
	public void aLongPressCopiesAText() throws Exception {
		ChatFriend screen = talkWith("订单号 20240501");
		pressInPopup(screen, R.id.copy_funct);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("订单号 20240501", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The popup closes after copying.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void withoutCrmTheCrmButtonOffersToOpenIt() throws Exception {
		ChatFriend screen = talkWith("电话 13800138000");
		pressInPopup(screen, R.id.crm_funct);
		ShadowDialog.getLatestDialog().findViewById(R.id.open_crm_now).performClick();
		final Intent[] started = new Intent[1];
		// A lambda cannot assign a local, so the one-element array carries the started intent out
		// of the polled condition.
		waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(Web53client.class.getName(), started[0].getComponent().getClassName());
		// The offer opens Web53client on CRM_OPEN_ADDRESS followed by the account's Saas_Token.
		assertEquals(Http53PostClient.CRM_OPEN_ADDRESS + config.getString("Saas_Token"), started[0].getStringExtra(Web53client.IntentKeyUrl));
	}

	@Test
	public void theTransferButtonHandsTheVisitorToTheChosenColleague() throws Exception {
		ChatFriend screen = open("guest20001", "访客甲", 2);
		TextView transfer = screen.findViewById(R.id.fragmenttitile_saveflag_btn);
		assertEquals("转接", transfer.getText().toString());
		transfer.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is the expandable list of colleagues.
		ExpandableListView workers = (ExpandableListView) shadowOf(dialog).getView();
		workers.expandGroup(0);
		// Expanding group 0 shows its header and one colleague, so the list has two children and
		// the colleague is at index 1.
		waitUntil(() -> workers.getChildCount() == 2);
		assertEquals("客服小王", ((TextView) workers.getChildAt(1).findViewById(R.id.customservice_group_child_name)).getText().toString());
		// Flat position 1 is that colleague's row; the positive button then confirms the choice.
		workers.performItemClick(workers.getChildAt(1), 1, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		JsonObject iswh = received("ISWH");
		// ISWH names the chosen colleague by did and the visitor by guest_id.
		assertEquals("10002", iswh.get("did").getAsString());
		assertEquals("guest20001", iswh.get("guest_id").getAsString());
		waitUntil(() -> "转接成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
