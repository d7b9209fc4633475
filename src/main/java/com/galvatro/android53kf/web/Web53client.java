/*
 * Shows a URL in an embedded WebView, with a progress dialog covering each load. InitData reads
 * the URL and title from the launching intent, fixes up the scheme and starts the first load.
 * loadurl posts beginWeb to the activity's own Handler to show the dialog, and the chrome client
 * posts endWeb at full progress to dismiss it. Links followed inside the page go back through
 * loadurl, so they stay in this WebView. Back steps through the page history before the activity
 * handles the key itself.
 */
package com.galvatro.android53kf.web;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.widget.DialogBychuanshao;

/**
 * web界面网络交互
 */
public class Web53client extends FragmentActivity implements Handler.Callback {

	public static final String IntentKeyUrl = "IntentKeyUrl";
	public static final String IntentKeyTitle = "IntentKeyTitle";

	private static final String TAG = "Web53client";
	/**
	 * Message codes read by handleMessage: beginWeb (1) shows the loading dialog and endWeb (0)
	 * dismisses it.
	 */
	private static final int endWeb = 0;
	private static final int beginWeb = 1;

	private String title;
	private String url;
	private WebView webclient_webv;
	private Handler handler;
	private DialogBychuanshao dialogBychuanshao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web53client);
		// The Handler has to exist before InitData runs, because the first loadurl call sends a
		// message through it.
		handler = new Handler(this);
		FindView();
		InitData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// title was read from the intent in InitData, which runs in onCreate, before onStart.
		fragmentTitle.setText(title);
	}

	void FindView() {
		webclient_webv = (WebView) findViewById(R.id.webclient_webv);
		dialogBychuanshao = new DialogBychuanshao(Web53client.this,
				R.style.CustomProgressDialog, DialogBychuanshao.PROGRESSDIALOG,
				true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	void InitData() {
		url = getIntent().getStringExtra(IntentKeyUrl);
		title = getIntent().getStringExtra(IntentKeyTitle);

		if (!url.startsWith("file:///")) {
			url = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://"
					+ url
					: url;
		}

		loadurl(webclient_webv, url);

		webclient_webv.getSettings().setJavaScriptEnabled(true);// 支持js
		webclient_webv.getSettings().setSupportZoom(true); // 支持缩放
		webclient_webv.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
		webclient_webv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webclient_webv.getSettings().setUseWideViewPort(true);
		webclient_webv.setWebViewClient(new WebViewClient() {// 重写加载网页的方法，避免进入系统浏览器界面，如果不进行该设置，会进入系统的浏览器进行衔接
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so a page with a certificate problem is not
				// shown.
				handler.cancel();
			};

			// Loading the URL here and returning true keeps navigation inside this WebView, and
			// each followed link shows the progress dialog again.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				return true;
			};
		});

		webclient_webv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Only progress 100 dismisses the dialog; lower values leave it showing.
				if (newProgress == 100) {
					handler.sendEmptyMessage(endWeb);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void loadurl(WebView due_key_webv, String url) {
		handler.sendEmptyMessage(beginWeb);// 只要有新的请求，就发送消息
		due_key_webv.loadUrl(url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the WebView has history, Back dismisses a showing dialog, goes back one page and
		// consumes the key. Otherwise the activity's default key handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webclient_webv.canGoBack()) {
			if (dialogBychuanshao.isShowing()) {
				dialogBychuanshao.dismiss();
			}
			webclient_webv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run as well, and that method is not
		// overridden here.
		if (dialogBychuanshao != null)
			switch (msg.what) {
			case beginWeb:
				dialogBychuanshao.show();
				break;
			case endWeb:
				dialogBychuanshao.dismiss();
				break;
			}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing dialog before the activity is destroyed keeps its window from
		// outliving the activity.
		if (dialogBychuanshao != null) {
			if (dialogBychuanshao.isShowing())
				dialogBychuanshao.dismiss();
		}
		super.onDestroy();
	}

}
