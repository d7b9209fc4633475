/*
 * Sends a company search over TCP when the title bar's save button is pressed, then shows the
 * matching company in CompanyContactDetailInfoActivity. onCreate creates the TCP handler,
 * publishes this instance through a static field and registers the button listener with
 * fragmentTitle. onStart attaches the callback that receives the reply, and onDestroy withdraws
 * the static reference. Sending shows a loading dialog, and any callback dismisses it. A
 * Handler_QCOM reply with a company opens the detail screen and closes this one. A null reply
 * shows a toast and leaves the screen open for another try.
 */
package com.galvatro.android53kf.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.Tcp53Response.Tcp53QCOMResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.ShowLoad;
import com.galvatro.android53kf.widget.EdittextCanClear;

public class SearchCompanyActivity extends MainFramentActivity {
	private static final String TAG = "SearchCompanyActivity";
	/**
	 * The field is static, so it outlives any single screen. It holds the most recently created
	 * instance, which lets other code reach this screen through getActivity.
	 */
	private static Activity activity;
	private EdittextCanClear searchCompany_contact_edt;
	private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
	private ConfigManger configManger;
	private Dialog loadDialog;
	
	/**
	 * Returns the instance set by the latest onCreate. It is null until one has run, and after that
	 * instance is destroyed.
	 */
	public static Activity getActivity() {
		return activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_company);
		configManger = ConfigManger.getInstance(this);
		tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(this);
		activity = this;
		FindView();
	}

	@Override
	protected void onDestroy() {
		// The identity check matters when instances overlap. If instance A is destroyed after
		// instance B's onCreate has set the field to B, A leaves B's reference in place instead of
		// clearing it.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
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
		searchCompany_contact_edt = (EdittextCanClear) findViewById(R.id.searchCompany_contact_edt);
	}

	//回调
	class fragmentSearchBtn implements fragmentTitle.onSavebtnclickLinstener{
		@Override
		public void onSavebtnClick() {
			Log.logD(TAG, "回调-查询企业好友");
			// Trimming makes whitespace-only input count as empty, so "  " becomes "" and takes
			// the error branch below.
			String company = searchCompany_contact_edt.getText().toString().trim();
			//判断是否为空
			if ("".equals(company)) {
				searchCompany_contact_edt.requestFocus();
				searchCompany_contact_edt.setError("输入不能为空，请重新输入!");
				return;
			}else {
				loadDialog = ShowLoad.createLoadingDialog(SearchCompanyActivity.this, "数据加载中，请稍后...", true);
				loadDialog.show();
				// The frame is built from the addresses stored under the TCP_ config keys plus a
				// QCOM body made from the company text. The outcome arrives asynchronously in
				// TcpMinaIoCallBack.
				MessageManager.SendMessage(SearchCompanyActivity.this,MessageManager.getMessage(SearchCompanyActivity.this,
								configManger.getString("TCP_localAdress"),
								configManger.getString("TCP_ServiceAdress"),MessageManager.getQCOMbody(SearchCompanyActivity.this, company),
								10));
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
			case Tcp53MinaIoDisposeHandler.Handler_QCOM:
				// A null message is how a reply with no matching company arrives. Only a non-null
				// reply is cast and forwarded.
				if (message != null) {
					Tcp53QCOMResponse tcpQCOM = (Tcp53QCOMResponse)message;
					Intent intent = new Intent(SearchCompanyActivity.this, CompanyContactDetailInfoActivity.class);
					//把企业信息传过去
					Bundle bundle = new Bundle();
					// The detail screen has to read the company under this same key to get it
					// back.
					bundle.putSerializable("IntentKey_tcpQCOM", tcpQCOM);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else {
					Filestool.ShowToast(SearchCompanyActivity.this, "没有匹配的企业");
				}
				break;
			default:
				break;
			}
		}
	}
}
