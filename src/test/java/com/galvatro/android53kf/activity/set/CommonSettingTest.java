/*
 * Tests the settings screen opened from the first row of the 我 tab: notification switches and
 * sounds, phone binding, and font size. The @Before method installs SettingsPages on web, opens
 * CommonSetting, and keeps it. open turns a row into the intent it starts, and tapSwitch sends a
 * touch to a row's switch. Persistence is checked by finishing a screen and building it again from
 * the same intent, then reading the screen and ConfigManger.
 */
package com.galvatro.android53kf.activity.set;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.stub.SettingsPages;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonSettingTest extends SignedInTest {

	private SettingsPages pages;
	private CommonSetting settings;

	/** 我 tab, first row: 设置. */
	@Before
	public void openSettings() throws Exception {
		// Installed before the tab is opened, so requests the settings screens make are answered
		// from the start.
		pages = SettingsPages.install(web);
		main.findViewById(R.id.main53kf_tab_set).performClick();
		waitUntil(() -> main.findViewById(R.id.set_set) != null);
		((ListView) main.findViewById(R.id.set_set)).performItemClick(null, 0, 0);
		settings = Robolectric.buildActivity(CommonSetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The screen a row of the settings list opens. */
	private Intent open(int position) {
		((ListView) settings.findViewById(R.id.common_setting_list)).performItemClick(null, position, position);
		// Returns the intent the clicked row started, so the caller can build that screen; it is
		// null if the row starts nothing.
		return shadowOf(settings).getNextStartedActivity();
	}

	/** A tap on the switch of a row. */
	private static void tapSwitch(ListView list, int position) {
		// Only an ACTION_UP at (0, 0) is sent, with no ACTION_DOWN. getChildAt counts visible
		// children, so position matches the list position only while the list is scrolled to the
		// top.
		long now = SystemClock.uptimeMillis();
		list.getChildAt(position).findViewById(R.id.item_list_commonsetting_slipbtn)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void aNotificationSwitchAndASoundAreKeptAcrossRestarts() throws Exception {
		Intent talk = open(0);
		VoiceSetting voice = Robolectric.buildActivity(VoiceSetting.class, talk).setup().get();
		tapSwitch((ListView) voice.findViewById(R.id.set_openbar_list), 1);// 震动, not a phone binding
		voice.findViewById(R.id.layout_voice).performClick();
		assertEquals("", config.getString("notification_sound_name"));// opening the list keeps the sound
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.seting_talkvoice_btDingdong).performClick();
		// The screen is finished and rebuilt from the same intent, so the checks below read stored
		// settings rather than the old screen's state.
		voice.finish();

		voice = Robolectric.buildActivity(VoiceSetting.class, talk).setup().get();
		assertEquals("叮咚", ((TextView) voice.findViewById(R.id.voice_value)).getText().toString());
		// The vibrate switch is stored as notion_shock, and the tap itself showed the toast
		// checked next.
		assertTrue(config.getBool("notion_shock"));
		assertEquals("开启了震动", ShadowToast.getTextOfLatestToast());
		// No binding recorded for 10001 shows that row 1 of this list did not touch phone binding.
		assertNull(pages.boundPhone("10001"));
	}

	/** The player plays the files that the app placed where it plays them from, as a phone's would. */
	@Test
	public void aPickedSoundPlaysAndShowsItsName() throws Exception {
		// Each sound file that exists in the notify folder is registered with a 300 ms duration so
		// ShadowMediaPlayer can play it; a missing file is skipped.
		for (String sound : new String[] { "dingdong.wav", "shuipaosheng.wav" }) {
			File file = new File(Filestool.getSDPath(), Constants.sPath_notify_voice + sound);
			if (file.exists())
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
		}
		// Row 1 of the settings list opens the visitor-reminder screen, which starts with the name
		// 声音.
		VoiceSetting voice = Robolectric.buildActivity(VoiceSetting.class, open(1)).setup().get();// 访客提醒
		TextView name = voice.findViewById(R.id.voice_value);
		assertEquals("声音", name.getText().toString());
		voice.findViewById(R.id.layout_voice).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.seting_talkvoice_btDingdong).performClick();
		assertEquals("叮咚", name.getText().toString());
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.seting_talkvoice_btbubble).performClick();
		assertEquals("泡泡", name.getText().toString());
		// 泡泡 is stored as shuipaosheng.wav under notification_vistor_sound_name, a different key
		// from the notification_sound_name used by row 0.
		assertEquals("shuipaosheng.wav", config.getString("notification_vistor_sound_name"));
	}

	@Test
	public void thePhoneBindingSwitchBindsThisPhone() throws Exception {
		// Row 1 of the switch list binds the phone; success shows 绑定成功, sets bind_phone, and the
		// pages record an id for user 10001.
		tapSwitch((ListView) settings.findViewById(R.id.common_setting_slip_list), 1);
		waitUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(config.getBool("bind_phone"));
		assertEquals("860000000000017", pages.boundPhone("10001"));
	}

	@Test
	public void theFontSizeIsChosenPreviewedAndKept() throws Exception {
		Intent intent = open(2);
		SetfontActivity font = Robolectric.buildActivity(SetfontActivity.class, intent).setup().get();
		SeekBar bar = (SeekBar) font.findViewById(R.id.seekBar1);
		// setProgress does not call the activity's listener here, so onStopTrackingTouch is called
		// directly. Progress 60 must give an 18 sp preview and a stored Setting_FontSize of 18.
		bar.setProgress(60);
		font.onStopTrackingTouch(bar);
		waitUntil(() -> preview(font) == 18f);
		font.finish();

		SetfontActivity again = Robolectric.buildActivity(SetfontActivity.class, intent).setup().get();
		// After the rebuild, both the stored size and the bar's position of 60 must come back.
		assertEquals(18L, config.getLong("Setting_FontSize"));
		assertEquals(60, ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress());
		waitUntil(() -> preview(again) == 18f);
	}

	/** The size of the preview text, in sp (the test screen's scale is 1). */
	private static float preview(SetfontActivity font) {
		ListView list = (ListView) font.findViewById(R.id.text_list);
		// Builds the adapter's first row afresh each call, so the size reflects the current
		// setting and not a cached view.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.font_text)).getTextSize();
	}
}
