/*
 * Runs the website-visitor screen: it builds one tab per entry of vistors_type_arrary and turns
 * JSON pushed by Tcp53AccMinaIoDisposeHandler into VistorsEntity objects. Results go as messages
 * to the handlers of WebVistorsFargmentTime and WebVistorsFargmentCount: what 1 carries a full
 * list, what 2 one arriving visitor, and what 3 the khid of a visitor who left. Tapping the
 * already selected tab sends what 0 with a toggled sort flag to the matching fragment. A static
 * handler lets other code post a visitor count back for the title. On destroy the screen sends a
 * message built from the CompanyId, publishes the count to Main53kf and asks ConnVistorsService to
 * stop.
 */
package com.kf.visitors.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.kf.visitors.entity.VistorsEntity;
import com.kf.visitors.service.ConnVistorsService;
import com.kf.visitors.service.Tcp53AccMinaIoDisposeHandler;
import com.kf959kf.kefu.R;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ShowLoad;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WebVistorsActivity extends MainFramentActivity implements Handler.Callback
{
	private TabHost tabHost;
	private TabWidget tabs;
	private Tcp53AccMinaIoDisposeHandler tcp53MinaIoDisposeHandler;
	private Dialog loadDialog;
	/**
	 * Tag of the selected tab, kept up to date by tabChanged. tabClick compares against it to
	 * detect a tap on the tab that is already selected.
	 */
	private String tabTag = Constants.vistors_tabTag[0];
	private ConfigManger configManger;
	private SqlDbMethod dbMethod;
	/**
	 * Last known visitor count, written only through setFragmentTitle and the ACL handler.
	 * onDestroy reports it to Main53kf.
	 */
	private int vistorsLen = 0;
	/**
	 * True only until the first onResume, so the tabs are built once per instance.
	 */
	private boolean isLoad = true;
	private static Handler handler;
	private Handler ownHandler;

	/**
	 * Before onCreate has run, or after onDestroy, this creates a plain Handler with no callback, so messages sent to
	 * it are dropped. It must be called on a thread with a Looper.
	 */
	public static Handler getHander()
	{
		if (handler == null)
			handler = new Handler();
		return handler;
	}
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_web_vistors_layout);
		// Both fields point to the same callback handler. onDestroy clears the static one only if
		// it still belongs to this instance, so a newer instance's handler is left alone.
		handler = ownHandler = new Handler(this);
		configManger = ConfigManger.getInstance(this);
		dbMethod = SqlDbMethod.getInstance(this);
	}
	private void initTab()
	{
		if (tabHost == null)
		{
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabs = (TabWidget) findViewById(android.R.id.tabs);
			tabHost.setup();
			tabHost.getTabWidget().setDividerDrawable(null);
			// Index i is also used for Constants.vistors_tabTag and vistors_tablayout, so those
			// arrays need at least as many entries as this resource array.
			String icontext[] = getResources().getStringArray(R.array.vistors_type_arrary);
			for (int i = 0; i < icontext.length; i++)
			{
				View view = LayoutInflater.from(this).inflate(R.layout.tabitem_vistors_title, null);
				TextView icon_titile_txtv = (TextView) view.findViewById(R.id.vistors_icon_titile_txtv);
				ImageView sortImage = (ImageView) view.findViewById(R.id.vistors_icon_sort_imgv);
				icon_titile_txtv.setText(icontext[i]);
				tabHost.addTab(tabHost.newTabSpec(Constants.vistors_tabTag[i]).setIndicator(view).setContent(Constants.vistors_tablayout[i]));
				// Setting a click listener on the indicator replaces the widget's own tab
				// switching, which is why tabClick calls setCurrentTab itself.
				tabs.getChildAt(i).setOnClickListener(new tabClick(sortImage, i));
			}
			tabHost.setOnTabChangedListener(new tabChanged());
		}
	}
	public void setSortImage(ImageView v, int sortType)
	{
		// sortType 1 shows the down arrow; any other value shows the up arrow.
		if (sortType == 1)
			v.setImageResource(R.drawable.user_list_down);
		else
			v.setImageResource(R.drawable.user_list_up);
	}
	class tabClick implements View.OnClickListener
	{
		ImageView view;
		/**
		 * Sort flag for this tab, starting at 0 and flipped after each tap on the already selected
		 * tab.
		 */
		int sortType = 0;
		int index;
		public tabClick(ImageView view, int index)
		{
			super();
			this.index = index;
			this.view = view;
		}
		@Override
		public void onClick(View v)
		{
			// A tap on a different tab only switches tabs. Example: tapping the selected
			// "accesstime" tab twice sends obj 0 and then obj 1 to the time fragment, with the up
			// icon and then the down icon.
			if (Constants.vistors_tabTag[index].equals(tabTag))
			{
				Message msg = new Message();
				if ("accesstime".equals(Constants.vistors_tabTag[index]))
				{
					msg.what = 0;
					msg.obj = sortType;
					WebVistorsFargmentTime.getHandler().sendMessage(msg);
				}
				else if ("accessdepth".equals(Constants.vistors_tabTag[index]))
				{
					msg.what = 0;
					msg.obj = sortType;
					WebVistorsFargmentCount.getHandler().sendMessage(msg);
				}
				setSortImage(view, sortType);
				if (sortType == 0)
					sortType = 1;
				else
					sortType = 0;
			}
			tabHost.setCurrentTab(index);
		}
	}
	class tabChanged implements TabHost.OnTabChangeListener
	{
		@Override
		public void onTabChanged(String tabId)
		{
			tabTag = tabId;
		}
	}
	@Override
	protected void onResume()
	{
		if (isLoad)
		{
			initTab();
		}
		// the visitor connection's pushes (ConnVistorsService) reach this screen's lists
		tcp53MinaIoDisposeHandler = new Tcp53AccMinaIoDisposeHandler(this);
		tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpMinaIoCallBack());
		setFragmentTitle(vistorsLen);
		super.onResume();
		// Cleared after the first resume so later resumes skip initTab, while the TCP listener is
		// still renewed each time.
		isLoad = false;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (handler == ownHandler)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// The shutdown steps run only while ConnVistorsService has a live handler.
		if (ConnVistorsService.getHandler() != null)
		{
			MessageManager.sendMessageToVistors(this, MessageManager.getVistorsMessage(this, MessageManager.getILGSbody(this, configManger.getString("CompanyId"))));
			Main53kf.vistorNum = vistorsLen;
			// Main53kf receives what 0 with the count as obj, and the static vistorNum field is
			// updated too.
			Main53kf.getHandle().sendMessage(Message.obtain(null, 0, vistorsLen));
			ConnVistorsService.getHandler().sendEmptyMessage(ConnVistorsService.Service_handler_Stop_service);
		}
	}

	private void getTcpACL(boolean flag)
	{
		if (flag)
		{
			loadDialog = ShowLoad.createLoadingDialog(this, "数据加载中，请稍后...", true);
			loadDialog.show();
			new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					// After eight seconds, if the loading dialog is still showing, it is dismissed
					// and the failure toast is shown; if data arrived earlier and closed it,
					// nothing happens.
					if (loadDialog != null && loadDialog.isShowing())
					{
						loadDialog.dismiss();
						Filestool.ShowToast(WebVistorsActivity.this, "获取访客列表失败，请重新进入获取");
					}
				}
			}.sendEmptyMessageDelayed(0, 1000 * 8);
		}
	}
	class TcpMinaIoCallBack implements Tcp53AccMinaIoDisposeHandler.CallBackTcpLinstener
	{
		@Override
		public void handleCallBack(int Handler_CMD, Object message)
		{
			switch (Handler_CMD)
			{
				case Tcp53AccMinaIoDisposeHandler.Handler_ACL :
					changeVistorsData(message.toString());
					break ;
				case Tcp53AccMinaIoDisposeHandler.Handler_ACC :
					changeACCDate(message.toString());
					break ;
				case Tcp53AccMinaIoDisposeHandler.Handler_LEV :
					changeLEVDate(message.toString());
					break ;
			}
		}
	}
	private void changeVistorsData(String jsonStr)
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			JSONArray arr = json.getJSONArray("rowdatas");
			// The title counts every row, including rows that changeVIstorsEntity later drops
			// because they could not be converted.
			vistorsLen = arr.length();
			setFragmentTitle(vistorsLen);
			changeVIstorsEntity(arr);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	private void setFragmentTitle(int length)
	{
		vistorsLen = length;
		fragmentTitle.setText("网站访客(" + length + ")");
	}
	/**
	 * #接收到返回的离开状态
	 * @param jsonStr
	 * @Return void
	 */
	private void changeLEVDate(String jsonStr)
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			String khid = json.getString("khid");
			// The leave notice is sent to both lists as what 3, carrying only the visitor's khid.
			WebVistorsFargmentTime.getHandler().sendMessage(Message.obtain(WebVistorsFargmentTime.getHandler(), 3, khid));
			WebVistorsFargmentCount.getHandler().sendMessage(Message.obtain(WebVistorsFargmentCount.getHandler(), 3, khid));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * #将访客列表转为实体并通知两个列表页
	 * @param arr
	 * @Return void
	 */
	private void changeVIstorsEntity(JSONArray arr)
	{
		List<VistorsEntity> list = new ArrayList<VistorsEntity>();
		for (int i = 0; i < arr.length(); i++)
		{
			try
			{
				JSONObject object = arr.getJSONObject(i);
				VistorsEntity entity = changeJsonToVistorsEntity(object);
				// Rows whose conversion returned null, or that threw while being read, are left
				// out of the list.
				if (entity != null)
					list.add(entity);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Both fragments receive the same list instance.
		WebVistorsFargmentTime.getHandler().sendMessage(Message.obtain(WebVistorsFargmentTime.getHandler(), 1, list));
		WebVistorsFargmentCount.getHandler().sendMessage(Message.obtain(WebVistorsFargmentCount.getHandler(), 1, list));
	}
	/**
	 * #将单个访客数据转为实体并通知两个列表页
	 * @param jsonStr
	 * @Return void
	 */
	private void changeACCDate(String jsonStr)
	{
		try
		{
			JSONObject object = new JSONObject(jsonStr);
			VistorsEntity entity = changeJsonToVistorsEntity(object);
			WebVistorsFargmentTime.getHandler().sendMessage(Message.obtain(WebVistorsFargmentTime.getHandler(), 2, entity));
			WebVistorsFargmentCount.getHandler().sendMessage(Message.obtain(WebVistorsFargmentCount.getHandler(), 2, entity));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	@SuppressLint("SimpleDateFormat")
	private VistorsEntity changeJsonToVistorsEntity(JSONObject object)
	{
		VistorsEntity entity = null;
		try
		{
			// A numeric time with 10 digits is read as seconds and multiplied by 1000; other
			// numeric lengths are formatted as milliseconds. A non-numeric value stays as the raw
			// string, because the inner catch swallows the parse error.
			String firstTime = object.getString("time");
			try
			{
				int len = firstTime.length();
				long time = Long.valueOf(firstTime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (len == 10)
					time = Long.valueOf(firstTime) * 1000;
				firstTime = sdf.format(time);
			}
			catch (Exception e)
			{
				
			}
			// A nickname stored in the local User table for this khid takes precedence over
			// khname. Otherwise khname is used, or khid when khname is empty.
			List<User> list = dbMethod.SelectSQL("select * from User u where u.userid =? ",new String[]{object.getString("khid")},new User());
			String vistorsName = "" ;
			if(object.getString("khname").length()>0){
				vistorsName = object.getString("khname");
			}else{
				vistorsName = object.getString("khid");
			}
			if(list != null && list.size()>0){
				vistorsName = list.get(0).getNickname();
			}
			String formUrl = "" ;
			if(object.getString("from").length()>0){
				formUrl = object.getString("from");
			}else{
				// Placeholder URL used when the visit has no referrer.
				formUrl = "http://www.livechat-portal.example";
			}
			String searchType = "" ;
			if(object.getString("from").length()>0){
				// A search engine name is accepted only if it is 1 to 11 characters long. An empty
				// referrer, or any other result, gets the "直接访问" label.
				if(Filestool.getSearchEngine(object.getString("from")).length()<=11
						&&Filestool.getSearchEngine(object.getString("from")).length()!=0){
					searchType = Filestool.getSearchEngine(object.getString("from"));
				}else{
					searchType = "直接访问";
				}
			}else{
				searchType = "直接访问";
			}
			String keyWord = "" ;
			if(object.getString("keyword").length()>0){
				keyWord = object.getString("keyword");
			}else{
				keyWord = "-";
			}
			int pageCount = 1 ;
			// Only JSONException is caught in this method, so a non-numeric tracesize makes
			// NumberFormatException propagate to the caller.
			if(object.getString("tracesize").length()>0){
				pageCount = Integer.parseInt(object.getString("tracesize"));
			}
			// The entity is created only after every field has been read. A missing key throws
			// JSONException first, and null is returned.
			entity = new VistorsEntity();
			entity.setAddress(object.getString("area"));
			entity.setCurrentPage(object.getString("last_url"));
			entity.setFormUrl(formUrl);
			entity.setKeyWord(keyWord);
			entity.setLoadTime(firstTime);
			entity.setSearchType(searchType);
			entity.setPageCount(pageCount);
			entity.setKhid(object.getString("khid"));
			entity.setVistorsName(vistorsName);
			entity.setIp(object.getString("ip"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0 :
				// Cases 0 and 1 both treat obj as a count, for example an Integer, and parse its
				// string form into the title. Returning false lets the Handler's own handleMessage
				// run afterwards.
				setFragmentTitle(Integer.parseInt(msg.obj.toString()));
				break ;
			case 1 :
				setFragmentTitle(Integer.parseInt(msg.obj.toString()));
				break ;
			default :
				break ;
		}
		return false;
	}
}
