/*
 * Shows the live visitor list that arrives over a TCP link and lets the agent invite one or many
 * visitors to chat, or force a chat. Control comes in two ways. Other screens, the pull-to-refresh
 * and the timer post numbered codes to the static Handler. TcpMinaIoCallBack is called by the TCP
 * dispose handler with login, list and leave events. Both paths rewrite listData in place and then
 * call sortByTime, which rebuilds the adapter and stretches the ListView inside the scroll view.
 * findView must run before any message that touches listData or the views, because it creates
 * them.
 */
package com.galvatro.android53kf.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.kf.visitors.activity.ShowViestorsInfoActivity;
import com.kf.visitors.adapter.VistorsViewAdapter;
import com.kf.visitors.entity.VistorsEntity;
import com.kf.visitors.entity.VistorsTestEntity;
import com.kf.visitors.service.Tcp53AccMinaIoDisposeHandler;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.revision.pulltorefersh.LayoutAdder;
import com.galvatro.android53kf.revision.pulltorefersh.RefreshableView;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.TimerHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragmentMain_vistors extends Fragment implements Handler.Callback,View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String TAG= "fragmentMain_vistors";
	
	/**
	 * Codes that handleMessage handles; callers post them to the Handler returned by getHandler.
	 */
	public static final int vistorInfo = 104;
	public static final int inviteToTalk = 103;
	public static final int forceToTalk = 102;
	public static final int StatusChange = 101;
	public static final int resgitFunction = 1002001;
	/**
	 * Posted only by accTimerTask, to reload the list on a timer.
	 */
	private static final int TIMERACL = 105;
	RefreshableView refreshableView;
	private TextView invite;
	private TextView force;
	private LinearLayout linearLayout;
	private LayoutAdder layoutAdder;

	private Activity activity;
	private VistorsViewAdapter adapter;
	private List<VistorsEntity> listData;
	private List<VistorsTestEntity> listdatas;
	private List<VistorsEntity> currentData;
	
	private ImageView no_vistor_layout;
	private LinearLayout innerLayout;
	
	private ListView listview;
	private View view;
	private TabHost tabHost;
    private TabWidget tabs;
    private String tabTag = Constants.vistors_tabTag[0];
	private PullToRefreshScrollView pullToRefreshScrollView;
	private SqlDbMethod dbMethod ;
	
    /**
     * Static so getHandler can give it out without a fragment reference. onCreate overwrites it,
     * so it points at the handler of the last instance created.
     */
    private static Handler handler ;
	/**
	 * Visitor count from the last full list; more than 50 switches the fragment to timed polling.
	 */
	private int vistorsLen = 0;
	private Dialog loadDialog;
	private Timer timer;
	/**
	 * Gate checked by getTcpACL; every caller sets it to true before asking for the list.
	 */
	private boolean isLoad=true;
	private Handler ownHandler;
	
	/**
	 * Stored by sortByTime and passed back on each refresh; no code here branches on its value.
	 */
	private int sortType=0;
	private Tcp53AccMinaIoDisposeHandler tcp53AccMinaIoDisposeHandler;
	private List<VistorsEntity> selectedList;
	private ConfigManger configManger;
	/**
	 * True while multi-select mode is on: item clicks toggle checks and button_list is shown.
	 */
	private boolean isAllChecked=false;
	private LinearLayout button_list;
	private ImageView no_vistor;
	private String permission="";
	private String qzdh_permission="";
	private String yqdh_permission="";
	private String refreshTime="";
	private int index=0;
	private long time = 0L;
	/** 上一次收到新访客推送的时间 */
	private long accComeTime = 0L;
	/**
	 *获得handler 
	 * */
	public static Handler getHandler(){
		return handler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.logD(TAG, "onCreate");
		this.dbMethod = SqlDbMethod.getInstance(activity);
    	configManger = ConfigManger.getInstance(activity);
    	// Handler(this) binds to the looper of the thread running onCreate, so handleMessage runs
    	// there and may touch views. ownHandler keeps this instance's own reference for onDestroy.
    	handler = ownHandler = new Handler(this);
    	tcp53AccMinaIoDisposeHandler= new Tcp53AccMinaIoDisposeHandler(activity.getApplicationContext());
    	tcp53AccMinaIoDisposeHandler.setCallBackTcpLinstener(new TcpMinaIoCallBack());
	}
	
	/**
	 * Installs a new listener only when none is set, so an existing one is kept.
	 */
	public void resgitCallBackFunction(){
		if(tcp53AccMinaIoDisposeHandler!=null){
			if(tcp53AccMinaIoDisposeHandler.getCallBackTcpLinstener()==null){
				tcp53AccMinaIoDisposeHandler.setCallBackTcpLinstener(new TcpMinaIoCallBack());
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		view=  inflater.inflate(R.layout.fragment_new_vistor_layout, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
	}
	private void findView(){
		pullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.vistor_pull_refresh);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:"+refreshTime);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(activity.getResources().getDrawable(R.drawable.scroll_fresh_icon1));
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新");
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Stamps the refresh time label, then posts code 6, which requests a fresh list and closes
        // the refresh indicator.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        	@Override
        	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        		refreshTime = TimerHelper.getInstance(activity).setTimeViewdate(System.currentTimeMillis());
        		pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:"+refreshTime);
        		handler.sendEmptyMessage(6);
        	}
		});
        
        /********
         * 获取访客数据列表
         **********/
    	listview = (ListView)view.findViewById(R.id.vistor_list);
    	listview.setOnItemClickListener(this);  

    	// listData is the one list that every handler edits. Adapters are always built over it, so
    	// onItemClick positions are listData indexes.
    	listData = new ArrayList<VistorsEntity>();
    	currentData = new ArrayList<VistorsEntity>();
    	adapter = new VistorsViewAdapter(listData,activity);
    	listview.setAdapter(adapter);
    	
    	invite = (TextView)view.findViewById(R.id.invite_btn);
    	invite.setOnClickListener(this);
    	
    	force = (TextView)view.findViewById(R.id.force_btn);
    	force.setOnClickListener(this);
    	
    	button_list = (LinearLayout)view.findViewById(R.id.button_list);
    	no_vistor_layout = (ImageView)view.findViewById(R.id.no_vistor);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancel the timer first so it stops posting TIMERACL, then drop any messages already
		// queued for this handler.
		if (timer!=null) {
			timer.cancel();
		}
		if (ownHandler!=null) {
			ownHandler.removeCallbacksAndMessages(null);
		}
	}

	/****
     * callback方法
     * */
	@Override
	public boolean handleMessage(Message msg) {
		// Returns false in every case, so the Handler's own handleMessage still runs after this
		// callback.
		switch (msg.what) {
		case 6:
			isLoad=true;
			/*****
			 * 获取访客-- 
			 ***/
			getTcpACL(isLoad);
			pullToRefreshScrollView.onRefreshComplete();
			break;
		case 0:
			
			isLoad=true;
			/*****
			 * 获取访客-- 
			 ***/
			getTcpACL(isLoad);
			
			break;
		case 1:
			// Code 1 toggles multi-select. Only visitors whose status is not 2 can be picked. If
			// none can be picked, a toast is shown and isAllChecked stays unchanged.
			if(listData.size() > 0){
				selectedList = new ArrayList<VistorsEntity>();
				for (int i = 0; i < listData.size(); i++) {
					VistorsEntity vistorsEntity = listData.get(i);
					
					if(vistorsEntity.getStatus() != 2){
						selectedList.add(vistorsEntity);
					}
				}
				
				if(selectedList.size()==0){
					Filestool.ShowToast(activity, "当前无可选访客!");
					return false;
				}
				isAllChecked=isAllChecked?false:true;
				pickVistor(isAllChecked);
			}else{
				Filestool.ShowToast(activity, "当前无访客!");
			}
			
			break;
			
		case TIMERACL:
			isLoad=true;
			/*****
			 * 获取访客-- 
			 ***/
			getTcpACL(isLoad);
			
			break;
		case Tcp53AccMinaIoDisposeHandler.Handler_ACL:
			// 当前访客列表
			changeVistorsData(msg.obj.toString());
			break;
		case Tcp53AccMinaIoDisposeHandler.Handler_ACC:
			// 新访客推送，距上一次推送超过10秒才处理 (the first one always)
			if(accComeTime == 0L || System.currentTimeMillis() - accComeTime > 10000L){
				changeACCDate(msg.obj.toString());
			}
			// The time is updated even for dropped pushes. With pushes at 0s, 6s and 12s, only the
			// first is handled, because each later one is within 10s of the one before it.
			accComeTime = System.currentTimeMillis();
			break;
		case Tcp53AccMinaIoDisposeHandler.Handler_LEV:
			// 访客离开
			changeLEVDate(msg.obj.toString());
			break;
	    /*****
		 * 更新访客状态
		 * ****/
		case StatusChange:
			String message = (String)msg.obj;
			changeVistorStatus(message);
		break;
		case forceToTalk:
            VistorsEntity e = (VistorsEntity)msg.obj;
            sendInvite(e,"2");
            break;
		case inviteToTalk:
			VistorsEntity ent = (VistorsEntity)msg.obj;
			sendInvite(ent,"1");
			break;
		case vistorInfo:
			
			VistorsEntity vistorsentity = (VistorsEntity) msg.obj;
			Intent intent = new Intent(activity,ShowViestorsInfoActivity.class);
			intent.putExtra("entity", vistorsentity);
			activity.startActivity(intent);
			break;
		}
		return false;
	}
	/**
	 * Expects JSON with "guestid" and "status" strings. The first entity whose khid matches gets
	 * the new status. An unknown guest or an empty field changes nothing, and a parse error is
	 * only logged.
	 */
	private void changeVistorStatus(String message){
    	String guestid;
		try {
			JSONObject jSObject = new JSONObject(message);
			guestid = jSObject.getString("guestid");
			String status = jSObject.getString("status");
	    	VistorsEntity entity = null;
			
	    	if(!TextUtils.isEmpty(guestid) && !TextUtils.isEmpty(status)){
	    		for (int i = 0; i < listData.size(); i++) {
					if (guestid.equals(listData.get(i).getKhid())) {
						entity = listData.get(i);
						break;
					}
				}
	    		if(entity != null){
					entity.setStatus(Integer.valueOf(status));
					adapter.notifyDataSetChanged();
				}
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns select-all on or off in this list. It also sends 100/101 to the title fragment's
	 * handler and 2/3 to Main53kf's handler, and shows or hides the invite/force buttons.
	 */
	private void pickVistor(boolean isAllChecked){
		if(isAllChecked){
			fragmentMainTitle.getHandler().sendEmptyMessage(100);
			selectAllVistor();
			Main53kf.getHandle().sendEmptyMessage(2);
			button_list.setVisibility(View.VISIBLE);
		}else{
			fragmentMainTitle.getHandler().sendEmptyMessage(101);
			revertAllVistor();
			button_list.setVisibility(View.GONE);
			Main53kf.getHandle().sendEmptyMessage(3);
		}
	}
	
	private void getTcpACL(boolean isLoad){
		// Sends the list request to the server; the reply comes back as Handler_ACL.
		if (isLoad)
		MessageManager.SendMessage(
				activity,
				MessageManager.getMessage(activity, ConfigManger
						.getInstance(activity).getString("TCP_localAdress"),
						"visitor-gateway.example", MessageManager
								.getACLbody(activity), 10));
		
	}
	/**
	 * Accepts an object or a one-element array. For "[{...}]" the first and last characters are
	 * cut off, so only one object is parsed. Any failure, including an empty string at substring,
	 * is caught and only logged.
	 */
	private void changeVistorsData(String jsonStr){
		String str = "";
		try {
			str = jsonStr;
			String json = jsonStr.substring(0,1);
			if(json.equals("[")){
        		str = jsonStr.substring(1, jsonStr.length()-1);
        	}
			JSONObject jsonObject = new JSONObject(str);
			
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			vistorsLen = jsonArray.length();
			// With 51 visitors, pushes are turned off and TIMERACL is posted after 60s and then
			// every 60s. With 50 or fewer, pushes are turned back on and the timer stops.
			if(vistorsLen > 50){
				//设置不在接收服务器传回来的消息
				configManger.setBoolean("shouldReceiveAcc", false);
				if (timer!=null) {
					timer.cancel();
				}
				timer=new Timer();
				timer.schedule(new accTimerTask(), 60000, 60000);
			}else{
				//设置接收服务器传回来的消息
				configManger.setBoolean("shouldReceiveAcc", true);
				if (timer!=null) {
					timer.cancel();
				}
			}
			setFragmentTitle(vistorsLen);
			changeVIstorsEntity(jsonArray);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setFragmentTitle(int length){
		vistorsLen = length;
		// Posts code 0 to Main53kf with the count as obj.
		Main53kf.getHandle().sendMessage(Message.obtain(null, 0, length));
	}
	
	/**
	 * Elements that fail to parse or yield null are skipped. listData is cleared and refilled
	 * rather than replaced, so every holder of the reference sees the new rows.
	 */
	private void changeVIstorsEntity(JSONArray jsonArray){
		List<VistorsEntity> list = new ArrayList<VistorsEntity>();
		VistorsEntity entity = new VistorsEntity();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				entity = changeJsonToVistorsEntity(object);
				if(entity!=null){
					list.add(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		if(listData != null)listData.clear();
		listData.addAll(list);
		sortByTime(sortType);
	}
	@SuppressLint("SimpleDateFormat")
	private VistorsEntity changeJsonToVistorsEntity(JSONObject object){
		VistorsEntity entity  = null;
		try {
			String firstTime = object.getString("visitTime");
			try {
				// A 10-character value is read as seconds and multiplied by 1000; other numeric
				// values are used as milliseconds. A non-numeric value throws, the catch swallows
				// it, and the raw string is kept.
				int len = firstTime.length();
				long time = Long.valueOf(firstTime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(len == 10){
					time = Long.valueOf(firstTime) * 1000L;
				}
				firstTime = sdf.format(Long.valueOf(time));
			} catch (Exception e) {
			}
			// Looks up a locally stored nickname for this guestId.
			List<User> list = dbMethod.SelectSQL("select * from User u where u.userid =? ", new String[]{object.getString("guestId")},new User()); 
			String vistorsNameTemp = "";
			String vistorsName="";
			if(list !=null && list.size()>0){
				vistorsNameTemp = list.get(0).getNickname();
			}
			
			// Name order: the JSON "name" if not empty, then the stored nickname if not empty,
			// else the guestId itself.
			vistorsName =  ("" + object.getString("name")).length() > 0?object.getString("name"):"".equals(vistorsNameTemp)?object.getString("guestId"):vistorsNameTemp;
			String formUrl = ("" + object.getString("from")).length() > 0?object.getString("from"):"http://www.chat-vendor.example";
			String from = object.getString("from") + "";
			//获取搜索引擎
			String searchEngine = Filestool.getSearchEngine(from);
			String type = "直接访问";
			// The search engine label is used only if it has 1 to 11 characters. An empty "from"
			// or any other label gives the default label.
			if(from.length() > 0){
				type = searchEngine.length() <= 11 && searchEngine.length() !=0?searchEngine:"直接访问";
			}
			String kwStr = ("" + object.getString("keyword")).length() > 0?object.getString("keyword"):"-";
			int pageCount = 1;
			// "area" holds a JSON string that is parsed a second time; province and city are
			// joined with "--".
			String str = object.getString("area");
			JSONObject jsonObject = new JSONObject(str);
			String area = jsonObject.getString("province") + "--" + jsonObject.getString("city");
			
			entity = new VistorsEntity();
			entity.setAddress(area);
			entity.setCurrentPage(object.getString("url"));
			entity.setFormUrl(formUrl);
			entity.setKeyWord(kwStr);
			entity.setLoadTime(firstTime);
			entity.setSearchType(type);
			entity.setPageCount(pageCount);
			entity.setKhid(object.getString("guestId"));
			entity.setVistorsName(vistorsName);
			entity.setIp(object.getString("ip"));
			entity.setStatus(Integer.valueOf(object.getString("status")));
			entity.setChecked(false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/*******
	 * 
	 * 新访客到达时更新列表
	 * *******/
	private void changeACCDate(String jsonStr){
		// Handles a push of one or more new visitors, one array element at a time.
		String str = jsonStr;
		try {
			
			String json = str.substring(0,1);
			// A single object is wrapped in brackets so both shapes parse as one array.
			if(!json.equals("[")){
				str = "[" + str + "]";
        	}
			JSONArray jsarry = new JSONArray(str);
			for (int i = 0; i < jsarry.length(); i++) {
				JSONObject object = jsarry.getJSONObject(i);
				// Each element's "data" field is itself a JSON string holding the visitor object.
				String data = object.getString("data");
				JSONObject object2 = new JSONObject(data);
				
				VistorsEntity entity =  changeJsonToVistorsEntity(object2);
				// A null entity stops the loop, so later elements in the same push are dropped.
				if(entity == null) return;
				Boolean isHave = false;
				// A visitor already in the list is removed and re-added at the end. The count goes
				// to Main53kf only when the visitor is new, because a replacement leaves the size
				// unchanged.
				for (int j = 0; j < listData.size(); j++) {
					if (entity.getKhid().equals(listData.get(j).getKhid())){
						listData.remove(j);
						isHave=true;
						break;
					}
				}
				listData.add(entity);
				if(!isHave){
					Main53kf.getHandle().sendMessage(Message.obtain(null, 0, getListSize()));	
				}
				
				sortByTime(sortType);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		
		
	}
	/**
	 * Removes the visitor named by "khid", then refreshes the list and reports the new count to
	 * Main53kf.
	 */
	private void changeLEVDate(String JsonStr){
		try {
			Filestool.removeBOM(JsonStr);
			JSONObject jsonObject = new JSONObject(JsonStr);
			String khid = jsonObject.getString("khid");
			for (int i = 0; i < listData.size(); i++) {
				if(khid.equals(listData.get(i).getKhid())){
					listData.remove(i);
				}
			}
			sortByTime(sortType);
			Main53kf.getHandle().sendMessage(Message.obtain(null, 0, getListSize()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private int getListSize(){
		int len = 0;
		if(listData != null)
		len = listData.size();
		return len;
	}
	/**
	 * 刷新访客列表显示
	 * **/
	public void sortByTime(int sortType){
		this.sortType = sortType;
		
		if(getListSize()>0){
			if(View.GONE==listview.getVisibility()){
				listview.setVisibility(View.VISIBLE);
			}
			if(no_vistor_layout.getVisibility()==View.VISIBLE){
				no_vistor_layout.setVisibility(View.GONE);
			}
			adapter = new VistorsViewAdapter(listData,activity);
			listview.setAdapter(adapter);
			listview.setSelection(0);
			// Must follow setAdapter, because the height is measured from the new adapter's rows.
			setListViewHeight(listview);
		}else{
			listview.setVisibility(View.GONE);
			no_vistor_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置listview高度，以适应scrollview
	 * **/
	public void setListViewHeight(ListView listViewTemp){
		ListAdapter listAdapter = listViewTemp.getAdapter();
		if(listAdapter!=null){
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for(int i=0;i<len;i++){
				View listItem = listAdapter.getView(i, null, listViewTemp);
				listItem.measure(0, 0);
				totalHeight+=listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params =listViewTemp.getLayoutParams();
			params.height = totalHeight+(listViewTemp.getDividerHeight()*(listAdapter.getCount()-1));
			listViewTemp.setLayoutParams(params);
		}
	}
	
	/**
	 * Checks every visitor whose status is not 2; visitors with status 2 are left unchanged.
	 */
	public void selectAllVistor(){		
		for (int i = 0; i < listData.size(); i++) {
			VistorsEntity vistor = listData.get(i);
			if(vistor.getStatus() != 2)
			{
				
				vistor.setChecked(true);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears every check, whatever the status.
	 */
	public void revertAllVistor(){
		for (int i = 0; i < listData.size(); i++) {
			VistorsEntity vistor = listData.get(i);
			vistor.setChecked(false);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_btn:
			currentData = new ArrayList<VistorsEntity>();
			for (int i = 0; i < listData.size(); i++) {
				VistorsEntity entity = listData.get(i);
				if (entity.isChecked()) {
					currentData.add(entity);
				}
			}
			if(currentData.size() > 0){
				sendMoreInvite(listData,"invite");
			}else{
				Filestool.ShowToast(activity, "当前没有可邀请的访客");
			}
			break;
		case R.id.force_btn:
			currentData = new ArrayList<VistorsEntity>();
			for (int i = 0; i < listData.size(); i++) {
				VistorsEntity entity = listData.get(i);
				if (entity.isChecked()) {
					currentData.add(entity);
				}
			}
			if(currentData.size() > 0){
				sendMoreInvite(listData,"force");
			}else{
				Filestool.ShowToast(activity, "当前没有可强制对话的访客");
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Event "1" sends an invite and "2" forces a chat. Either way the visitor is set to status 5
	 * locally right after sending, and the adapter is rebuilt.
	 */
	private void sendInvite(VistorsEntity ent, String event) {
		android.util.Log.e("IVT", "sendInvite");
		 qzdh_permission = configManger.getString("qzdh_permission");
		 yqdh_permission = configManger.getString("yqdh_permission");

		if ("1".equals(event)){
			
			MessageManager.sendMessageToVistors(activity, MessageManager
					.getMessage(
							activity,
							configManger.getString("TCP_localAdress"),
							configManger.getString("TCP_ServiceAdress"),
							MessageManager.getIVTbody(activity,ent.getKhid(),ent.getIp(),"invite",""), 10));

			/***
			 * 更改访客的状态 
			 * */
			Filestool.ShowToast(this.activity, "邀请成功，请耐心等待建立通话");
			ent.setStatus(5);
			adapter = new VistorsViewAdapter(listData,activity);
			listview.setAdapter(adapter);
			
		} else if ("2".equals(event)) {
			
			
			MessageManager.sendMessageToVistors(activity, MessageManager
					.getMessage(
							activity,
							configManger.getString("TCP_localAdress"),
							configManger.getString("TCP_ServiceAdress"),
							MessageManager.getIVTbody(activity,ent.getKhid(),ent.getIp(),"force",""), 10));
			Filestool.ShowToast(this.activity, "强制对话成功，请耐心等待建立通话");
			ent.setStatus(5);
			adapter = new VistorsViewAdapter(listData,activity);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		
	}
	/**
	 * Sends one message per checked visitor. The invite path uses SendMessage with empty addresses
	 * and keeps each status. The force path uses getVistorsMessage and sets each sent visitor to
	 * status 5.
	 */
	private void sendMoreInvite(List<VistorsEntity> data,String event) {
		 qzdh_permission = configManger.getString("qzdh_permission");
		 yqdh_permission = configManger.getString("yqdh_permission");

		if ("invite".equals(event)) {
			if(data.size()>0){
				for (VistorsEntity entity : data) {
					if (entity.isChecked()){
						MessageManager
								.SendMessage(
										activity,
										MessageManager
												.getMessage(
														activity,
														"",
														"",
														MessageManager.getIVTbody(activity,entity.getKhid(),entity.getIp(),event,""), 10));
					}
				}
				Filestool.ShowToast(this.activity, "邀请成功，请耐心等待建立通话");
				adapter = new VistorsViewAdapter(data,activity);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				Filestool.ShowToast(this.activity, "请选择邀请对话的访客");
			}
		} else if ("force".equals(event)) {
			if (data.size() > 0) {
				for (VistorsEntity entity : data) {
					if (entity.isChecked()) {
						MessageManager
								.sendMessageToVistors(
										activity,
										MessageManager
												.getVistorsMessage(activity,MessageManager.getIVTbody(activity,entity.getKhid(),entity.getIp(),event,"")));
						entity.setStatus(5);
					}
				}
				
				Filestool.ShowToast(this.activity, "强制对话成功，请耐心等待建立通话");
				adapter = new VistorsViewAdapter(data, activity);
				listview.setAdapter(adapter);
			}else{
				Filestool.ShowToast(this.activity, "请选择强制对话的访客");
			}
		}
		
		// Always leaves multi-select afterwards, repeating the steps of pickVistor(false) so
		// checks and buttons are cleared.
		isAllChecked=!isAllChecked;
		fragmentMainTitle.getHandler().sendEmptyMessage(101);
		revertAllVistor();
		button_list.setVisibility(View.GONE);
		Main53kf.getHandle().sendEmptyMessage(3);
		
		
	}
	/***
	 * 多选模式下切换访客的选中状态
	 * */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Toggles only in multi-select mode and never for status 2. Outside that mode a click does
		// nothing here.
		if(isAllChecked){
			VistorsEntity entity = listData.get(position);
			if(entity.getStatus() != 2){
				if(entity.isChecked()){
					entity.setChecked(false);
				}else{
					entity.setChecked(true);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	/***
	 * 定时重新获取访客列表
	 * */
	class accTimerTask extends TimerTask{

		@Override
		public void run() {
			handler.sendEmptyMessage(TIMERACL);
		}
	}
	
	/**
	 * Receives TCP events directly. The list and leave events are handled the same way as in
	 * handleMessage, and a list reply also closes loadDialog if it is open.
	 */
	class TcpMinaIoCallBack implements Tcp53AccMinaIoDisposeHandler.CallBackTcpLinstener{
		@Override
		public void handleCallBack(int Handler_CMD, Object message) {
			switch (Handler_CMD) {
			case Tcp53AccMinaIoDisposeHandler.Handler_LGI:
				//设置是否唤醒访客列表---- 方便进行登录
				ConfigManger.getInstance(activity).setBool("isLgi", false);
				// index limits the automatic list request on Handler_LGI to once per fragment
				// instance.
				if(index < 1){
					getTcpACL(isLoad);
					index++;
				}
				break;
			case Tcp53AccMinaIoDisposeHandler.Handler_ACL:
				changeVistorsData(message.toString());
				if(loadDialog!=null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				break;
			case Tcp53AccMinaIoDisposeHandler.Handler_LEV:
				changeLEVDate(message.toString());
				break;
			}

		}
	}
		
}
