/*
 * A dialog that shows the change-name layout and closes itself eight seconds after it is created.
 * onCreate posts a delayed empty message to an anonymous Handler whose only action is to dismiss
 * the dialog.
 */
package com.galvatro.android53kf.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galvatro.android53kf.R;

public class ChangeNameDialog extends Dialog implements View.OnClickListener {

	private TextView cancel;
	private TextView ok;
	private Context context;

	public ChangeNameDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ChangeNameDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_changename_layout);
		// 8秒后自动关闭
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The Handler is created in onCreate, so this runs on that thread's looper about
				// 8000 ms later. dismiss does nothing on a dialog that is not showing, so an
				// earlier manual close leaves nothing to do.
				dismiss();
			}

		}.sendEmptyMessageDelayed(0, 8000);
	}

	@Override
	public void onClick(View v) {

	}

	public interface MyTextListener {
		public void onClick(View v);
	}

}
