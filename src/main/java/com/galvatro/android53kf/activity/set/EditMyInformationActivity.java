package com.galvatro.android53kf.activity.set;

import android.content.Intent;
import android.os.Bundle;

import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;

/**
 * Base of the screens that edit one field of the own profile (signature, nickname, area, email,
 * phone, password). The title's save button calls onSave; save sends EUSR with the field, and when
 * the server confirms it (Handler_EUSR) onChanged writes the User row and returns RESULT_OK with
 * the new value under the caller's key.
 */
public abstract class EditMyInformationActivity extends MainFramentActivity {

	protected ConfigManger configManger;
	protected SqlDbMethod dbMethod;
	private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
	/** The User column and EUSR key being changed, its new value and the result extra. */
	protected String key, value, resultKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configManger = ConfigManger.getInstance(getApplicationContext());
		dbMethod = SqlDbMethod.getInstance(getApplicationContext());
		tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both the TCP callback and the title's save listener have a single slot, so they are
		// taken again every time this screen comes to the front.
		tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpCallback());
		fragmentTitle.registeredLinstener(new fragmentTitle.onSavebtnclickLinstener() {

			@Override
			public void onSavebtnClick() {
				onSave();
			}
		});
	}

	/** Checks the input and calls save. */
	protected abstract void onSave();

	protected void save(String key, String value, String resultKey) {
		this.key = key;
		this.value = value;
		this.resultKey = resultKey;
		MessageManager.SendMessage(this, MessageManager.getMessage(this,
				configManger.getString("TCP_localAdress"),
				configManger.getString("TCP_ServiceAdress"),
				MessageManager.getEUSRbody(this, key, value), 10));
	}

	/** The server accepted the change. */
	protected void onChanged() {
		dbMethod.execSQL("update User set " + key + " = ? where userid =?",
				new String[] { value, configManger.getString("UserId") });
		Filestool.ShowToast(this, "修改成功");
		Intent data = new Intent();
		data.putExtra(resultKey, value);
		setResult(RESULT_OK, data);
		finish();
	}

	class TcpCallback implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener {

		@Override
		public void handleCallBack(int Handler_CMD, Object message) {
			// Only a success (5601) is passed on as Handler_EUSR; a failure is shown by the handler.
			if (Handler_CMD == Tcp53MinaIoDisposeHandler.Handler_EUSR && key != null) {
				onChanged();
			}
		}
	}
}
