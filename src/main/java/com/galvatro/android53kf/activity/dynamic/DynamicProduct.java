/*
 * Shows one product entry: an image pager with position dots, a title, content, a link to more
 * information, and a list of user evaluations with an input box and an emoji picker. On creation
 * it registers a market listener, binds the views, draws whatever the local ProductDetail and
 * ProductEvaluation tables hold, then requests fresh data; the Handler_VDT callback rereads the
 * tables and redraws through InitView. Text the user enters is appended to the shared evaluation
 * list as a pending entry (issend 0), and the Handler_EDT callback marks the matching row by its
 * mark id. tcp53vdtResponse stays null until InitView has run, and sending and consulting both
 * check it first.
 */
package com.galvatro.android53kf.activity.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.Company;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Response.Tcp53EDTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTevaluationResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoMarketDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.contact.ContactCompanyActivity;
import com.galvatro.android53kf.adapter.EvaluateAdapter;
import com.galvatro.android53kf.adapter.GuidePageAdapter;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.web.Web53client;
import com.galvatro.android53kf.widget.DialogBychuanshao;
import com.galvatro.android53kf.widget.EdittextCanClear;
import com.galvatro.android53kf.widget.ListViewCanRefresh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品展示详情
 * 
 */
public class DynamicProduct extends MainFramentActivity {
	private static final String TAG = "DynamicProduct";

	/**
	 * Product type and id come from the launching intent's extras; both are keys for the cached
	 * product query, and they also go into the detail request.
	 */
	private String type;
	private String dtid;
	private String account;
	private String myId;
	private String myHeadimg;
	private ViewPager dynamic_product_img_vp;
	private LinearLayout dynamic_product_point_llayout;
	private TextView dynamic_product_title_tv;
	private TextView dynamic_product_content_tv;
	private TextView dynamic_product_moreinformation_tv;
	private ListViewCanRefresh dynamic_product_evaluate_listview;
	private EdittextCanClear evaluate_message_edt;
	private ImageView evaluate_smile_btn;
	private Button evaluate_sendmessage_btn;
	private RelativeLayout dynamic_product_evaluate_llayout;
	private TextView dynamic_product_evaluate_tv;
	private Button dynamic_product_consult_btn;

	private GuidePageAdapter guidePageAdapter;
	/**
	 * One dot view per product image, rebuilt by InitView and switched on or off by
	 * OnPageChangeListener.
	 */
	private ImageView[] imageViews;
	/**
	 * Backs EvaluateAdapter. InitView clears and refills it, and SendEDTmessage appends to it in
	 * place, so the adapter sees additions once notifyDataSetChanged is called.
	 */
	private List<Tcp53VDTevaluationResponse> mDataArrays = new ArrayList<Tcp53VDTevaluationResponse>();
	private DialogBychuanshao dialogBychuanshao;
	/**
	 * Number shown as "评价(n)". InitView sets it to the response's comment count, and each entry
	 * typed here raises it by one.
	 */
	private int Numofevaluate;
	private EvaluateAdapter evaluateAdapter;
	private GridView expressionGridView;
	/**
	 * The product detail most recently drawn; while it is null the send and consult actions do
	 * nothing.
	 */
	private Tcp53VDTResponse tcp53vdtResponse;
	private ConfigManger configManger;
	/**
	 * Emoji picker, created on first use by getSmilePopuptWindow and reused after that.
	 */
	private PopupWindow popupSmileWindow;

	/**
	 * Registers this screen as the market callback listener so that VDT data (Handler_VDT) and
	 * evaluation send replies (Handler_EDT) reach it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_product);
		configManger = ConfigManger.getInstance(getApplicationContext());
		// 设置回调监听
		Tcp53MinaIoMarketDisposeHandler.getInstance(getApplicationContext())
				.setCallBackTcpMarketLinstener(new CallBackMarketLinstener());
		// FindView must run before InitData, because InitData may reach InitView, which writes to
		// the views bound here; the listener above is already in place when InitData sends the
		// detail request.
		FindView();
		InitData();
	}

	@Override
	protected void onDestroy() {
		// Setting the listener to null means this destroyed screen is no longer the one the shared
		// handler calls back.
		Tcp53MinaIoMarketDisposeHandler.getInstance(getApplicationContext())
				.setCallBackTcpMarketLinstener(null);
		super.onDestroy();
	}

	void FindView() {
		// The progress dialog is created here; InitView dismisses it if it is showing.
		dialogBychuanshao = new DialogBychuanshao(DynamicProduct.this,
				R.style.CustomProgressDialog, DialogBychuanshao.PROGRESSDIALOG, true);
		dynamic_product_img_vp = (ViewPager) findViewById(R.id.dynamic_product_img_vp);
		dynamic_product_point_llayout = (LinearLayout) findViewById(R.id.dynamic_product_point_llayout);
		dynamic_product_title_tv = (TextView) findViewById(R.id.dynamic_product_title_tv);
		dynamic_product_content_tv = (TextView) findViewById(R.id.dynamic_product_content_tv);
		dynamic_product_moreinformation_tv = (TextView) findViewById(R.id.dynamic_product_moreinformation_tv);
		dynamic_product_moreinformation_tv
				.setOnClickListener(new btnOnClickListener());
		dynamic_product_evaluate_listview = (ListViewCanRefresh) findViewById(R.id.dynamic_product_evaluate_listview);
		evaluate_message_edt = (EdittextCanClear) findViewById(R.id.evaluate_message_edt);
		evaluate_sendmessage_btn = (Button) findViewById(R.id.evaluate_sendmessage_btn);
		evaluate_sendmessage_btn
				.setOnClickListener(new btnOnClickListener());
		evaluate_smile_btn = (ImageView) findViewById(R.id.evaluate_smile_btn);
		evaluate_smile_btn.setOnClickListener(new btnOnClickListener());
		dynamic_product_evaluate_llayout = (RelativeLayout) findViewById(R.id.dynamic_product_evaluate_llayout);
		dynamic_product_evaluate_tv = (TextView) findViewById(R.id.dynamic_product_evaluate_tv);
		dynamic_product_consult_btn = (Button) findViewById(R.id.dynamic_product_consult_btn);
		dynamic_product_consult_btn.setOnClickListener(new btnOnClickListener());
	}

	void InitData() {
		// Either extra may be null if the screen is started without it; the values are passed
		// unchanged to the database query and the request body.
		type = getIntent().getStringExtra("Key_Type_Dynamic");
		dtid = getIntent().getStringExtra("Key_Dtid_Dynamic");
		account = ConfigManger.getInstance(getApplicationContext()).getString(
				"Account");
		myId = ConfigManger.getInstance(getApplicationContext()).getString(
				"UserId");
		// 我的头像(本地数据库取得)
		List<User> my = SqlDbMethod
				.getInstance(getApplicationContext())
				.SelectSQL(
						"select * from User u where u.[userid] =? group by u.userid",
						new String[] { myId }, new User());
		// Only the first matching User row supplies the head image. When the query returns null,
		// myHeadimg stays null and new entries carry a null head image.
		if (my != null) {
			myHeadimg = my.get(0).getHeadimg();
		}
		// Cached data is drawn first so the screen has content before the server answers; the
		// request below then refreshes it through the Handler_VDT callback.
		InitDataIfNoNetWork();
		// 向服务器取最新的产品详情及评价 (VDT, Handler_VDT)
		MessageManager.SendMessage(this, MessageManager.getMessage(this, configManger.getString("TCP_localAdress"),
				configManger.getString("TCP_ServiceAdress"), MessageManager.getVDTbody(this, dtid, type, account), 10));
	}

	/**
	 * 取数据
	 */
	private void InitDataIfNoNetWork() {
		try {
			// 取出本地数据库
			List<Tcp53VDTResponse> list = SqlDbMethod.getInstance(
					getApplicationContext()).SelectSQL(
					"select * from ProductDetail where dtid=? and type=? and userid =? ",
					new String[] { dtid, type, myId },
					"evaluation", new Tcp53VDTResponse());
			// Only the first ProductDetail row matching dtid, type and the current user is drawn.
			if (list != null && list.size() > 0) {
				// 取出数据库评价表
				Tcp53VDTResponse response = list.get(0);
				// Evaluations are matched on dtid alone, and only rows with issend '1' are
				// attached, so pending entries are not reloaded; rows come in ascending _id order.
				List<Tcp53VDTevaluationResponse> Listevaluation = SqlDbMethod
						.getInstance(getApplicationContext())
						.SelectSQL(
								"select * from  ProductEvaluation where dtid=? and issend='1'  order by _id ASC ",
								new String[] { dtid },
								new Tcp53VDTevaluationResponse());
				if (Listevaluation != null) {
					// An array sized to the list makes toArray fill and return it, so setComment
					// receives one element per row.
					Tcp53VDTevaluationResponse[] tcp53vdTevaluationResponses = new Tcp53VDTevaluationResponse[Listevaluation
							.size()];
					response.setComment(Listevaluation
							.toArray(tcp53vdTevaluationResponses));
				}
				InitView(response);
			} else if (!Filestool.isConnect(DynamicProduct.this)) {
				// With no cached product row and no connection there is nothing to show, so the screen closes.
				finish();
			}
		} catch (Exception e) {
			// Any exception from the queries or from InitView is logged and swallowed, and the
			// screen keeps whatever it showed before.
			android.util.Log.e(TAG, "" + e.toString());
		}
	}

	/**
	 * 更新UI
	 * 
	 * @param Resp
	 */
	private void InitView(Tcp53VDTResponse Resp) {
		if (dialogBychuanshao.isShowing()) {
			dialogBychuanshao.dismiss();
		}
		tcp53vdtResponse = Resp;
		new Gson();
		// Image references are joined with "&&&". For example, "a&&&b&&&c" splits into three
		// strings, which gives three pages and three dots; a string without the separator gives
		// one page.
		String images[] = Resp.getImage().toString().split("&&&");
		if (images != null) {
			// 导航点
			dynamic_product_point_llayout.removeAllViews();
			imageViews = new ImageView[images.length];
			for (int i = 0; i < images.length; i++) {
				ImageView imageView = new ImageView(this);
				// Each dot is 20 by 20 pixels, with 20 pixels of padding on the left and right;
				// the first dot starts lit to match page 0 of the pager.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				imageView.setPadding(20, 0, 20, 0);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.switch_pictrue_on);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.switch_pictrue_off);
				}
				dynamic_product_point_llayout.addView(imageViews[i]);
				dynamic_product_point_llayout.setClipToPadding(false);
			}
			dynamic_product_evaluate_llayout.setVisibility(View.VISIBLE);
			dynamic_product_title_tv.setText(Resp.getTitle());
			dynamic_product_content_tv.setText(Resp.getContent());
			// The URL goes in the plain tag and the title under the KeyDynamic_webTitle_tag key;
			// the click handler reads both back to open the web page.
			dynamic_product_moreinformation_tv.setTag(Resp.getUrl());
			dynamic_product_moreinformation_tv.setTag(
					R.string.KeyDynamic_webTitle_tag, Resp.getTitle());
			guidePageAdapter = new GuidePageAdapter(this, images);
			dynamic_product_img_vp.setAdapter(guidePageAdapter);
			dynamic_product_img_vp
					.setOnPageChangeListener(new OnPageChangeListener());
			dynamic_product_img_vp.setBackgroundDrawable(null);
			// The evaluation area stays visible only while a connection exists, so offline users
			// see the cached details without it.
			if (Filestool.isConnect(DynamicProduct.this)) {
				dynamic_product_evaluate_llayout.setVisibility(View.VISIBLE);
			} else {
				dynamic_product_evaluate_llayout.setVisibility(View.GONE);
			}
		}
		// The list is cleared and refilled from the response, so a redraw replaces its contents
		// instead of appending, and entries typed before the redraw are dropped from it.
		mDataArrays.clear();
		Numofevaluate = Resp.getComment() != null ? Resp.getComment().length
				: 0;
		dynamic_product_evaluate_tv.setText("评价(" + Numofevaluate + ")");
		if (Resp.getComment() != null) {
			mDataArrays.addAll(Arrays.asList(Resp.getComment()));
		}
		// Each redraw makes a new adapter with the product's company id; SendEDTmessage and the
		// Handler_EDT callback use whichever adapter is current.
		evaluateAdapter = new EvaluateAdapter(getApplicationContext(),
				mDataArrays, Resp.getCompany_id());
		dynamic_product_evaluate_listview.setAdapter(evaluateAdapter);
		// 读取表情列表
		getExpressionImageList();
	}

	/**
	 * Adds the typed text to the list as a pending evaluation. Blank or whitespace-only text only
	 * sets an error on the field, and nothing is added until a product detail has been drawn. The
	 * entry takes the product's dtid and title, the current user id and head image, and the
	 * current time in milliseconds.
	 */
	private void SendEDTmessage() {
		String evaluation = evaluate_message_edt.getText().toString().trim();
		if (TextUtils.isEmpty(evaluation)) {
			evaluate_message_edt.setError("发送内容为空");
			evaluate_message_edt.requestFocus();
		} else {
			if (tcp53vdtResponse != null) {
				Tcp53VDTevaluationResponse response = new Tcp53VDTevaluationResponse();
				response.setDtid(tcp53vdtResponse.getDtid());
				response.setUserid(ConfigManger.getInstance(
						getApplicationContext()).getString("UserId"));
				response.setEvaluation(evaluation);
				response.setHeadimg(myHeadimg);
				// 0 marks the entry as not yet confirmed. The Handler_EDT callback sets it to 1.
				response.setIssend(0);
				response.setTime(System.currentTimeMillis());
				response.setTitle(tcp53vdtResponse.getTitle());
				// 更新列表显示
				mDataArrays.add(response);
				evaluateAdapter.notifyDataSetChanged();
				// 滑动到最新回复
				dynamic_product_evaluate_listview
						.setSelection(dynamic_product_evaluate_listview
								.getCount() - 1);
				evaluate_message_edt.setText("");// 清空内容
				// The count rises for the local entry at once, without waiting for a reply; with
				// three cached comments the label becomes 评价(4).
				Numofevaluate++;
				dynamic_product_evaluate_tv.setText("评价(" + Numofevaluate + ")");
			}
		}
	}

	/**
	 * Builds the emoji popup on the first call and returns the same instance after that. The
	 * grid's SimpleAdapter is bound to expressionlist and maps each entry's "image" value onto the
	 * expression_img view.
	 */
	protected PopupWindow getSmilePopuptWindow() {
		if (popupSmileWindow == null) {
			Log.logD(TAG, "创建表情框");
			// 获取表情框布局的视图
			View popupWindow_view = getLayoutInflater().inflate(
					R.layout.product_review_smile_evaluate_layout, null, false);
			// 创建PopupWindow实例
			popupSmileWindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// 背景设置
			popupSmileWindow.setBackgroundDrawable(new BitmapDrawable());
			// 点击窗口外部可关闭PopupWindow
			popupSmileWindow.setOutsideTouchable(true);
			// 设置PopupWindow可获得焦点
			popupSmileWindow.setFocusable(true);
			expressionGridView = (GridView) popupWindow_view
					.findViewById(R.id.smile_gridview);
			expressionGridView.setOnItemClickListener(new expressionItemClick());
			SimpleAdapter simpleAdapter = new SimpleAdapter(
					getApplicationContext(), expressionlist,
					R.layout.item_single_expression_layout,
					new String[] { "image" }, new int[] { R.id.expression_img });
			expressionGridView.setAdapter(simpleAdapter);
		}
		return popupSmileWindow;
	}

	// 表情列表
	private List<Map<String, Integer>> expressionlist = new ArrayList<Map<String, Integer>>();

	// 读取表情库资源
	private void getExpressionImageList() {
		// Clearing first stops repeated InitView calls from duplicating entries in the list the
		// grid adapter uses.
		expressionlist.clear();
		int i = 1;
		try {
			// Reads the R.drawable fields b1 to b40 by reflection; each value is an int resource
			// id that is turned into text and parsed back. A missing field throws, which ends the
			// loop and keeps only the entries read before it.
			while (i <= 40) {
				Class chate = R.drawable.class;
				Field field = chate.getDeclaredField("b" + i);
				String name = field.get(null).toString();
				Map<String, Integer> map = new HashMap<String, Integer>();
				map.put("image", Integer.parseInt(name));
				expressionlist.add(map);
				i++;
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "getExpressionImageList： " + e.toString());
		}
	}

	/**
	 * Toggles the emoji popup; when it opens, it drops below the evaluation area, shifted 5 pixels
	 * down.
	 */
	private void smileBtnClick() {
		if (getSmilePopuptWindow().isShowing()) {
			getSmilePopuptWindow().dismiss();
		} else {
			getSmilePopuptWindow().showAsDropDown(
					dynamic_product_evaluate_llayout, 0, 5);
		}
	}

	class OnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Each pass lights the selected dot and turns the current dot off unless it is the
			// selected one. With three dots and page 1 selected, dot 1 ends lit and dots 0 and 2
			// end off.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.switch_pictrue_on);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.switch_pictrue_off);
				}
			}

		}

	}

	class btnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dynamic_product_img_vp:
				// 查看大图
				System.out.println("点击放大");
				break;
			case R.id.dynamic_product_moreinformation_tv:
				// 更多信息链接
				String Url = v.getTag() == null ? null : v.getTag().toString();
				String Title = v.getTag(R.string.KeyDynamic_webTitle_tag) == null ? "未知"
						: v.getTag(R.string.KeyDynamic_webTitle_tag)
								.toString();
				if (!TextUtils.isEmpty(Url) && !TextUtils.isEmpty(Title)) {
					// 打开内置网页
					Intent intent = new Intent(DynamicProduct.this,
							Web53client.class);
					intent.putExtra("IntentKeyUrl", Url);
					intent.putExtra("IntentKeyTitle", Title);
					startActivity(intent);
					Log.logD(TAG, "打开web:" + Url);
				}
				break;
			case R.id.evaluate_sendmessage_btn:
				// 发送按钮
				SendEDTmessage();
				break;
			case R.id.evaluate_smile_btn:
				// 表情按钮
				smileBtnClick();
				break;
			case R.id.dynamic_product_consult_btn:
				// 咨询按钮
				try {
					// Consulting needs a drawn product with a non-empty company id. The company
					// name comes from the local Company table and is sent as "" when that query
					// returns null.
					if (tcp53vdtResponse != null) {
						String companyid = tcp53vdtResponse.getCompany_id();
						if (!TextUtils.isEmpty(companyid)) {
							List<Company> list = SqlDbMethod.getInstance(getApplicationContext())
									.SelectSQL("select * from Company c where c.company_id = ?",
											new String[]{tcp53vdtResponse.getCompany_id()},new Company());
							Company company = null;
							if (list!=null) {
								company  = list.get(0);
							}
							Intent companyintent = new Intent(DynamicProduct.this,
									ContactCompanyActivity.class);
							companyintent.putExtra("Key_intent_Companyid", tcp53vdtResponse.getCompany_id());
							companyintent.putExtra("Key_intent_Companyname", company == null ? "" : company.getCompany_name());
							companyintent.putExtra("Key_intent_uid", myId);
							startActivity(companyintent);
						}
					}
				} catch (Exception e) {
					android.util.Log.e(TAG, "" + e.toString());
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 回调
	 */
	class CallBackMarketLinstener implements Tcp53MinaIoMarketDisposeHandler.CallBackTcpMarketLinstener {

		@Override
		public void CallBackMarket(final int Handler_CMD, final Object object) {
			switch (Handler_CMD) {
			// 取得vdt
			case Tcp53MinaIoDisposeHandler.Handler_VDT:
				// the reply is stored by then, with its images joined as InitView reads them
				InitDataIfNoNetWork();
				break;
			// 发送edt响应
			case Tcp53MinaIoDisposeHandler.Handler_EDT:
				// The reply carries the mark id of the sent entry in its details; the adapter's
				// view map is keyed by that id.
				Tcp53EDTResponse edtResponse = (Tcp53EDTResponse) object;
				String uuid = edtResponse.getDetails().getMarkid();
				// 查看缓存中是否包含里面
				if (evaluateAdapter.getViewTempMap().containsKey(uuid)) {
					EvaluateAdapter.ViewHolder v = (EvaluateAdapter.ViewHolder) evaluateAdapter
							.getViewTempMap().get(uuid);
					v.item_evaluate_bar.setVisibility(View.GONE);
					Tcp53VDTevaluationResponse item = (Tcp53VDTevaluationResponse) v.item_evaluate_bar
							.getTag(R.string.KeyEvaluation_tag_entity);
					item.setIssend(1);
				}
				break;
			default:
				break;
			}
		}

	}

	class expressionItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.logD(TAG, "表情：" + position);
			// Decodes the resource id stored under "image" for the clicked position.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					expressionlist.get(position).get("image"));
			// 用表情图片创建ImageSpan
			ImageSpan imageSpan = new ImageSpan(DynamicProduct.this, bitmap);
			// The code is "{53b#", the 1-based index and "#}". That makes 8 characters for indexes
			// 1 to 9 and 9 for 10 to 40; for example, position 11 gives "{53b#12#}". The span
			// therefore covers the whole code, so the field shows the image while its text keeps
			// the code.
			String expressionText = "{53b#" + (position + 1) + "#}";
			SpannableString spannableString = new SpannableString(
					expressionText);
			// 设置ImageSpan开始结束索引，包含开始不包含结束
			if (position + 1 < 10) {
				spannableString.setSpan(imageSpan, 0, 8,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString.setSpan(imageSpan, 0, 9,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			evaluate_message_edt.append(spannableString);
			evaluate_message_edt.requestFocus();
			// The picker closes after each choice.
			if (getSmilePopuptWindow().isShowing()) {
				getSmilePopuptWindow().dismiss();
			}
		}
	}

}
