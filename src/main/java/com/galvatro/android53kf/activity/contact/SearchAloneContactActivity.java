/*
 * Sends a search for a single contact over TCP when the title bar's save button is pressed, then
 * opens ContactSearchResultActivity with the reply. onCreate creates the TCP handler and registers
 * the button listener with fragmentTitle. onStart hands the handler a TcpMinaIoCallBack, so
 * replies reach this screen only after onStart has run. Sending shows a loading dialog, and any
 * callback dismisses it whatever command it carries. Only a Handler_QUSR reply opens the result
 * screen and then closes this one.
 */
package com.galvatro.android53kf.activity.contact;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.Tcp53Response.Tcp53QUSRResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.ShowLoad;
import com.galvatro.android53kf.widget.EdittextCanClear;

public class SearchAloneContactActivity extends MainFramentActivity {
	private static final String TAG = "SearchAloneContactActivity";
	public static final String MsgQUSR = "MsgQUSR";
	private EdittextCanClear searchalone_contact_edt;
	private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
	private ConfigManger configManger;
	Dialog loadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_alone_contact);
		configManger = ConfigManger.getInstance(this);
		tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(this);
		FindView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh callback instance is passed on every onStart, including each return to this
		// screen.
		tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpMinaIoCallBack());

	}
	private void FindView(){
		fragmentTitle.registeredLinstener(new fragmentSearchBtn());
		searchalone_contact_edt = (EdittextCanClear) findViewById(R.id.searchalone_contact_edt);
	}
	//回调
	class fragmentSearchBtn implements fragmentTitle.onSavebtnclickLinstener{
		@Override
		public void onSavebtnClick() {
			Log.logD(TAG, "回调-查询独立联系人");
			// Trimming makes whitespace-only input count as empty, so "  " becomes "" and takes
			// the error branch below.
			String pirvate = searchalone_contact_edt.getText().toString().trim();
			//判断是否为空
			if ("".equals(pirvate)) {
				searchalone_contact_edt.requestFocus();
				searchalone_contact_edt.setError("输入不能为空，请重新输入!");
				return;
			}else {
				// The dialog is kept in a field so that the callback, running later, can dismiss
				// it.
				loadDialog = ShowLoad.createLoadingDialog(SearchAloneContactActivity.this, "数据加载中，请稍后...", true);
				loadDialog.show();
				// The frame is built from the local and service addresses stored under the TCP_
				// config keys plus a QUSR body made from the typed text. Nothing is returned here;
				// the reply comes back through TcpMinaIoCallBack.
				MessageManager.SendMessage(SearchAloneContactActivity.this, MessageManager.getMessage(SearchAloneContactActivity.this, 
						configManger.getString("TCP_localAdress"), configManger.getString("TCP_ServiceAdress"),
						MessageManager.getQUSRbody(SearchAloneContactActivity.this, pirvate), 10));
			}
		}
	}

	class TcpMinaIoCallBack implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener{
		@Override
		public void handleCallBack(int Handler_CMD,Object message) {
			// The null check covers a callback that arrives before any search has created the
			// dialog.
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
			switch (Handler_CMD) {
			case Tcp53MinaIoDisposeHandler.Handler_QUSR:
				Tcp53QUSRResponse tcp53QUSRResponse = (Tcp53QUSRResponse)message;
				Intent intent = new Intent();
				intent.setClass(SearchAloneContactActivity.this, ContactSearchResultActivity.class);
				//把查询结果传过去
				Bundle bundle = new Bundle();
				// The result screen has to read the reply under this same key to get it back.
				bundle.putSerializable("IntentKey_tcpQUSR", tcp53QUSRResponse);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing removes the search screen from the back stack, so going back from the
				// results skips it.
				finish();
				break;
			default:
				break;
			}
		}
	}
}
