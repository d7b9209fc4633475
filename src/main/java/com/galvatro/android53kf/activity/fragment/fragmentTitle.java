/*
 * Builds a shared title bar from layout attributes: onInflate reads the title text, left text,
 * background and an integer flag, and FindView, called from onActivityCreated once the view
 * exists, puts them on screen. The flag picks which action area is shown and can relabel its
 * button. The back area and the title image button finish the host activity; the action buttons
 * call one static listener set through registeredLinstener. The title views, action areas and
 * listener are static fields, so the static setters act on the views found by the most recent
 * FindView of any instance.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.unit.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class fragmentTitle extends Fragment {
	private final static String TAG = "fragmentTitle";
	/**
	 * Static, so setText and setFragmenttitle_left_tv reach it without an instance; null until
	 * FindView runs.
	 */
	private static TextView fragmenttitile_tv;
	private static TextView fragmenttitle_left_tv;
	private Button btn_copyright_titile, fragmenttitile_saveflag_btn;
	private ImageButton fragmenttitle_btn;
	private RelativeLayout back_layout;
	private ImageView chatfriend_detail_imv;
	private CharSequence leftText, text;
	private LinearLayout fragmenttitle_bg_lt;
	private Drawable background;
	/**
	 * Each stays null unless the flag chose its area in FindView, which is why the static methods
	 * check for null.
	 */
	private static RelativeLayout save_show_icon, copyright_show_icon,
			chatfriend_show_icon;
	private int saveflag;
	private Activity mActivity;
	private static onSavebtnclickLinstener savebtnclickLinstener;

	public static void setText(String txt) {
		// Titles over 12 characters are cut: a 15-character title becomes its first 12 characters
		// plus "...", 15 in all; a 12-character title is kept whole.
		if (txt.length() > 12) {
			txt = txt.substring(0, 12) + "...";
		}
		fragmenttitile_tv.setText(txt);
	}

	public static void setFragmenttitle_left_tv(String txt) {
		fragmenttitle_left_tv.setText(txt);
	}

	public static void registeredLinstener(onSavebtnclickLinstener linstener) {
		savebtnclickLinstener = linstener;
	}

	public static void setFriendViewDetailGone() {
		if (chatfriend_show_icon != null)
			chatfriend_show_icon.setVisibility(View.GONE);
	}

	/**
	 * Has an effect only when the flag showed the save area; its button is looked up again inside
	 * that area, not read from the instance field.
	 */
	public static void setSaveflagavailable(boolean isclickavailable) {
		if (save_show_icon != null) {
			Button fragmenttitile_saveflag_btn = (Button) save_show_icon
					.findViewById(R.id.fragmenttitile_saveflag_btn);
			if (!isclickavailable) {
				fragmenttitile_saveflag_btn
						.setTextColor(fragmenttitile_saveflag_btn.getResources()
								.getColor(R.color.gray8A8A8A));
				// A null tag with no click marks the button disabled; the enabled branch sets the
				// tag to true and makes it clickable again.
				fragmenttitile_saveflag_btn.setTag(null);
				fragmenttitile_saveflag_btn.setClickable(false);
			} else {
				fragmenttitile_saveflag_btn.setTextColor(Color.WHITE);
				fragmenttitile_saveflag_btn.setTag(true);
				fragmenttitile_saveflag_btn.setClickable(true);
			}
		}
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle bundle) {
		super.onInflate(activity, attrs, bundle);
		mActivity = activity;
		TypedArray array = activity
				.obtainStyledAttributes(attrs, R.styleable.chuanshao);
		TypedArray leftarray = activity.obtainStyledAttributes(attrs,
				R.styleable.chuanshaoleft);
		// Index 0 of the first styleable is the title, index 6 its background and index 14 the
		// flag, which falls back to -1 when absent.
		text = array.getText(0);
		leftText = leftarray.getText(0);
		background = array.getDrawable(6);
		Log.logD(TAG, "backg:" + background);
		saveflag = array.getInt(14, -1);
		Log.logD(TAG, "saveflag:" + saveflag);

		// Both arrays are recycled only after every value has been read from them.
		array.recycle();
		leftarray.recycle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmenttitle_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// FindView needs getView(), so it has to come after onCreateView has returned the inflated
		// layout.
		FindView();
	}

	private void FindView() {
		fragmenttitle_btn = (ImageButton) getView().findViewById(
				R.id.fragmenttitle_btn);
		fragmenttitle_btn.setOnClickListener(new btnClicke());
		fragmenttitile_tv = (TextView) getView().findViewById(
				R.id.fragmenttitile_tv);
		fragmenttitile_tv.setText(text);
		fragmenttitle_left_tv = (TextView) getView().findViewById(
				R.id.fragmenttitle_lift_text);
		fragmenttitle_left_tv.setText(leftText);
		fragmenttitle_left_tv.setOnClickListener(new btnClicke());
		back_layout = (RelativeLayout) getView()
				.findViewById(R.id.back_layout);
		back_layout.setOnClickListener(new btnClicke());
		// Without a background attribute the layout keeps its own background.
		if(background!=null){
			fragmenttitle_bg_lt = (LinearLayout) getView().findViewById(
					R.id.fragmenttitle_bg_lt);
			fragmenttitle_bg_lt.setBackgroundDrawable(background);
		}
		
		// Flags 11, 12, 14 to 19 and 21 show the save area; 14, 18, 19 and 21 also replace the
		// button label, for example flag 19 sets the third fixed label.
		if (saveflag == 11
				|| saveflag == 12
				|| saveflag == 14
				|| saveflag == 15
				|| saveflag == 16
				|| saveflag == 17
				|| saveflag == 18
				|| saveflag == 19
				|| saveflag == 21) {
			save_show_icon = (RelativeLayout) getView().findViewById(
					R.id.save_show_icon);
			save_show_icon.setVisibility(View.VISIBLE);
			fragmenttitile_saveflag_btn = (Button) getView().findViewById(
					R.id.fragmenttitile_saveflag_btn);
			fragmenttitile_saveflag_btn.setOnClickListener(new btnClicke());
			if (saveflag == 14)
				fragmenttitile_saveflag_btn.setText("查找");
			if (saveflag == 18)
				fragmenttitile_saveflag_btn.setText("转接");
			if (saveflag == 19)
				fragmenttitile_saveflag_btn.setText("提交");
			if (saveflag == 21)
				fragmenttitile_saveflag_btn.setText("重置");
		} else if (saveflag == 13) {
			copyright_show_icon = (RelativeLayout) getView().findViewById(
					R.id.copyright_show_icon);
			copyright_show_icon.setVisibility(View.VISIBLE);
			btn_copyright_titile = (Button) getView().findViewById(
					R.id.btn_copyright_titile);
			btn_copyright_titile.setOnClickListener(new btnClicke());
		} else if (saveflag == 18) {
			chatfriend_show_icon = (RelativeLayout) getView().findViewById(
					R.id.chatfriend_show_icon);
			chatfriend_show_icon.setVisibility(View.VISIBLE);
			chatfriend_detail_imv = (ImageView) getView().findViewById(
					R.id.chatfriend_detail_imv);
			chatfriend_detail_imv.setOnClickListener(new btnClicke());
		}
	}

	/**
	 * One listener class serves every clickable view and branches on the view's id.
	 */
	class btnClicke implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.back_layout:
				// When the host is the Login screen, a fresh Login is started before finishing;
				// any other host is just finished.
				String ActivityNamess = mActivity.getClass().getSimpleName();
				if (Login.class.getSimpleName().equals(ActivityNamess)) {
					Intent intent = new Intent(mActivity, Login.class);
					mActivity.startActivity(intent);
					mActivity.finish();
				} else {
					mActivity.finish();
				}
				break;
			case R.id.fragmenttitle_btn:
				String ActivityName = mActivity.getClass().getSimpleName();
				if (Login.class.getSimpleName().equals(ActivityName)) {
					Intent intent = new Intent(mActivity, Login.class);
					mActivity.startActivity(intent);
					mActivity.finish();
				} else {
					mActivity.finish();
				}
				break;
			case R.id.fragmenttitile_saveflag_btn:
			// All three action views share one path, so the listener cannot tell which one was
			// pressed.
			case R.id.btn_copyright_titile:
			case R.id.chatfriend_detail_imv:
				cliclkSaveBtn();
				break;

			}
		}

	}

	public interface onSavebtnclickLinstener {
		public void onSavebtnClick();
	}

	private void cliclkSaveBtn() {
		// A click with no listener registered does nothing.
		if (savebtnclickLinstener != null)
			savebtnclickLinstener.onSavebtnClick();
	}

	private Timer timer;
	private boolean mback = true;

	// Sends a BACK key event through the shell; ignored again for one second
	private void backevent() {
		if (mback) {
			try {
				Runtime.getRuntime().exec("input keyevent " + 4);
				mback = false;
				timer = new Timer();
				timer.schedule(new Timertaskone(), 1 * 1000);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * After one second this cancels both the timer and itself and sets mback back to true, so
	 * backevent can send again.
	 */
	class Timertaskone extends TimerTask {

		@Override
		public void run() {
			if (timer != null) {
				timer.cancel();
				cancel();
				Log.logD(TAG, "cancelTimer:");
				mback = true;
			}
		}
	}
}
