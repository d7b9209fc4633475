/*
 * Shows the signed-in user's contacts as an expandable list read from the local SQLite tables:
 * group 0 holds companies and, unless the user's role is "kefu", group 1 holds friends. onStart
 * registers a TcpCotCallback and calls UpdateUI, which builds the adapter once through InitData's
 * AsyncTask and afterwards reloads users and companies in place before notifying the adapter.
 * Clicks and long clicks send QCD or DELR requests through MessageManager after registering a
 * TcpCotCallback that carries the ids the reply needs. The replies write to the local tables and
 * rerun UpdateUI under the shared lock object. The fields users, companies, Fatherlists and
 * childlists are shared by all of these paths.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.kf.companycontact.activity.CompanyContactActivity;
import com.kf.companycontact.widget.ModeButtonByGao;
import com.kf.visitors.activity.WebVistorsActivity;
import com.kf.visitors.service.ConnVistorsService;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.Company;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SQL;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.SqlliteDB.SqlDbRelation;
import com.galvatro.android53kf.SqlliteDB.SqlDbUser;
import com.galvatro.android53kf.Tcp53Response.Tcp53LGNResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.contact.AddContactActivity;
import com.galvatro.android53kf.activity.contact.ContactCompanyActivity;
import com.galvatro.android53kf.adapter.ExpandableListBaseAdapter;
import com.galvatro.android53kf.adapter.HeadimgBitmap;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.widget.AlertDialogBychuanshao;
import com.galvatro.android53kf.widget.AlertDialogItemMessage;
import com.galvatro.android53kf.widget.EdittextCanClear;
import com.galvatro.android53kf.widget.ExpandableListViewByChuanshao;
import com.galvatro.android53kf.widget.ListOnScrollListener;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class fragmentMain_people_temp extends Fragment {
	private static final String TAG = "fragmentMain_people";
	private Activity activity;
	private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
	/**
	 * Both dialog items use type 4, which is the only type onAlertDialogItemListener acts on, so
	 * either one leads to the same DELR request.
	 */
	AlertDialogItemMessage DeleteCompany = new AlertDialogItemMessage("删除公司",
			4);
	AlertDialogItemMessage DeleteUser = new AlertDialogItemMessage("删除好友", 4);
	/**
	 * Reused for every long click: it is cleared and refilled with exactly one item before each
	 * dialog is built.
	 */
	List<AlertDialogItemMessage> alertDialogItemMessagelist = new ArrayList<AlertDialogItemMessage>();

	// 适配器所需集合
	private List<Map<String, String>> Fatherlists = new ArrayList<Map<String, String>>();
	/**
	 * Index 0 holds the company rows and index 1 the friend rows, which exists only for non-"kefu"
	 * roles; the click listeners switch on this same group order.
	 */
	private List<List<Map<String, String>>> childlists = new ArrayList<List<Map<String, String>>>();

	// 数据库所需集合
	private List<Company> companies;
	/**
	 * Loaded by InitData or UpdateUI; findCompany and findUser scan these lists by id, so they
	 * must be non-null before any row is clicked.
	 */
	private List<User> users;

	/**
	 * Row map key that holds the company id on company rows and the user id on friend rows.
	 */
	public static final String KEY_userid = "KEY_userid";
	public static final String KEY_isStartFriend = "KEY_isStartFriend";
	/** ListView子项的控件--网络头像 */
	public static final String KEY_childHeadimg = "Key_childHeadimg";
	/** ListView子项的控件--name */
	public static final String KEY_childName = "Key_childName";
	/**
	 * Set only on friend rows, from User.getNote.
	 */
	public static final String KEY_childNote = "Key_chileNote";
	/** ListView父项的name */
	public static final String KEY_fatherName = "key_fatherName";

	/** 公司id关键字 */
	public static final String KEY_intent_companyid = "Key_intent_Companyid";
	/**
	 * Extras read by ContactCompanyActivity, filled both from the avatar click and from the QCD
	 * reply.
	 */
	public static final String KEY_intent_companyname = "Key_intent_Companyname";
	public static final String KEY_intent_uid = "Key_intent_uid";

	/** 主列表 */
	private ExpandableListView contact_exList;
	// 实现自动隐藏的区域
	private FrameLayout contact_exList_topGroup;
	private ExpandableListBaseAdapter expandableListBaseAdapter;

	/** 联系人搜索结果列表 */
	private ListView search_contact_list;
	/** 通讯录顶部搜索框 */
	private EdittextCanClear search_contact_edt;
	/** 自定义的模块按钮:网站访客 */
	private ModeButtonByGao web_vistors;
	/** 企业联系人 */
	private ModeButtonByGao companyContact;
	private ModeButtonByGao unconnect_client;
	private ListViewBychuanshao mode_app_list;

	/**
	 * Both singletons are fetched in onCreate from the application context, so they are null
	 * before onCreate runs.
	 */
	private ConfigManger configManger;
	private SqlDbMethod dbMethod;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every later step uses this reference as its Context, and onCreate needs it to reach the
		// application context.
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.logD(TAG, "onCreate");
		// 初始化数据
		dbMethod = SqlDbMethod.getInstance(activity.getApplicationContext());
		configManger = ConfigManger.getInstance(activity
				.getApplicationContext());
		// Each fragment instance owns its own handler, and every request below registers a new
		// callback on it.
		tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(
				activity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.logD(TAG, "onCreateView");
		return inflater
				.inflate(R.layout.fragment_people_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.logD(TAG, "onActivityCreated");

		// Errors are logged and not rethrown; a failed lookup leaves the later view fields null.
		try {
			// 初始化view
			FindView();

		} catch (Exception e) {
			android.util.Log.e(TAG, "onActivityCreated:" + e.toString());
		}

	}

	/**
	 * The casts require the layout to declare the custom ExpandableListViewByChuanshao,
	 * EdittextCanClear and ModeButtonByGao widgets; the pull-to-refresh listener sends a COT
	 * request.
	 */
	private void FindView() {
		contact_exList = (ExpandableListView) getView().findViewById(
				R.id.contact_exList);
		((ExpandableListViewByChuanshao) contact_exList)
				.setonRefreshListener(new onRefreshListener());
		// 需要隐藏父项的顶部元素
		contact_exList_topGroup = (FrameLayout) getView().findViewById(
				R.id.contact_exList_topGroup);
		search_contact_list = (ListView) getView().findViewById(
				R.id.search_contact_list);
		search_contact_edt = (EdittextCanClear) getView().findViewById(
				R.id.search_contact_edt);
		// Each keystroke filters the child rows by name through the adapter.
		search_contact_edt.addTextChangedListener(new filterTextWatcher());

		web_vistors = (ModeButtonByGao) getView()
				.findViewById(R.id.web_vistors);
		web_vistors.setInfo(R.drawable.kf, "网站访客");
		// All three mode buttons share one openActivity listener, which picks its target by view
		// id.
		web_vistors.setOnClickListener(new openActivity());

		companyContact = (ModeButtonByGao) getView().findViewById(
				R.id.company_contact);
		companyContact.setInfo(R.drawable.kf, "企业联系人");
		companyContact.setOnClickListener(new openActivity());

		ModeButtonByGao addContact = (ModeButtonByGao) getView().findViewById(
				R.id.add_contact);
		addContact.setInfo(R.drawable.kf, "添加联系人");
		addContact.setOnClickListener(new openActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.logD(TAG, "onStart");

		tcp53MinaIoDisposeHandler
				.setCallBackTcpLinstener(new TcpCotCallback());
		// While no local row matches the account, the list stays empty until a Handler_LGN reply
		// sets myUser and calls UpdateUI.
		if (getMyUserInfo() != null)
			UpdateUI();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Recycles each head bitmap that is present and not yet recycled; any failure is only
			// logged.
			if (expandableListBaseAdapter != null) {
				for (HeadimgBitmap bitmap : expandableListBaseAdapter
						.getBitmaps().values()) {
					if (bitmap != null) {
						if (bitmap.getBitmap() != null) {
							if (!bitmap.getBitmap().isRecycled()) {
								bitmap.getBitmap().recycle();
								Log.v(TAG, "onDestroy bitmaps");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "" + e.toString());
		}
	}

	/**
	 * The lock is held only while the task is created and started. The queries run later on the
	 * AsyncTask's thread, and the adapter is built in onPostExecute on the UI thread.
	 */
	private void InitData() {
		Log.logD(TAG, "InitData");
		synchronized (object) {
			final String myid = configManger.getString("UserId"); // 获取当前id
			Log.v(TAG, "myid:" + myid);
			new AsyncTask<String, Integer, Map<String, Object>>() {

				@Override
				protected Map<String, Object> doInBackground(String... params) {
					// UpdateUI sets this flag to true just before calling InitData, so a first
					// load runs the queries.
					if (isFirstLoad) {
						final String uid = configManger
								.getString("UserId"); // 获取当前id
						// With no stored UserId, both lists are set to empty below.
						if (!TextUtils.isEmpty(uid)) {
							// 获取自己的联系人
							if (!"kefu".equals(getMyUserInfo().getRole()))
								users = dbMethod
										.SelectSQL(
												"select *  from User u,Relation r where u.[userid] in (select r.userid from Relation r where r.myid=? and r.[isable]= ? ) and u.role = ? and u.[userid] = r.[userid] group by u.userid",
												new String[] { uid, SQL.IsAble.True
														.getValue(),
														SQL.Role.putong.toString() },
												new User());

							// For "kefu" roles users is never queried, so it ends up as an empty
							// list or whatever an earlier load left there.
							if (users == null)
								users = new ArrayList<User>();

							// 获取自己的公司
							if ("kefu".equals(getMyUserInfo().getRole())) {

								// The own company gets seq 0, and every other linked company gets
								// its _id as seq; the inner condition companyid<>? keeps the own
								// company out of that part. Example: own company A, plus B with
								// _id 7 and C with _id 3, gives the order A, C, B.
								companies = dbMethod
										.SelectSQL(
												"select * from (select *,0 seq  from Company where company_id =? union select * ,_id from Company c where c.[company_id] in (select companyid from Relation where myid =? and isAble =? and companyid<>? ) )order by seq;",
												new String[] {
														getMyUserInfo()
																.getCompanyid(),
														uid, SQL.IsAble.True
																.getValue(),
														getMyUserInfo()
																.getCompanyid() },
												new Company());

							} else {
								// Non-"kefu" roles get every company reached through an enabled
								// relation, one row per company_id.
								companies = dbMethod
										.SelectSQL(
												"select * from Company c where c.[company_id] in (select companyid from Relation where myid =? and isAble =? ) group by c.[company_id]",
												new String[] { uid,
														SQL.IsAble.True.getValue() },
												new Company());
							}
							// A null query result is turned into an empty list, so later loops and
							// getBaseChildData can iterate without null checks.
							if (companies == null) {
								companies = new ArrayList<Company>();
							}

						} else {
							// An empty uid gives empty lists; myid is then empty as well, so
							// onPostExecute builds no adapter.
							users = new ArrayList<User>();
							companies = new ArrayList<Company>();
						}
					}

					return null;
				}

				@Override
				protected void onPostExecute(Map<String, Object> result) {
					super.onPostExecute(result);
					// The adapter is built only once: when none is set and myid was non-empty when
					// the task started.
					if (contact_exList.getAdapter() == null
							&& !TextUtils.isEmpty(myid)) {
						// Father and child data come from the same getMyUserInfo role check, so
						// the group count matches the child list count.
						expandableListBaseAdapter = new ExpandableListBaseAdapter(
								activity, getBaseFatherData(),
								getBaseChildData(users, companies),
								new onBtnClickListener());
						contact_exList.setAdapter(expandableListBaseAdapter);
						contact_exList
								.setOnScrollListener(new ListOnScrollListener(
										activity, contact_exList_topGroup,
										expandableListBaseAdapter));
						contact_exList.setGroupIndicator(null);
						contact_exList
								.setOnChildClickListener(new ChildClickListener_list());
						contact_exList
								.setOnItemLongClickListener(new ChildOnLongClickListener_list());
						// With no group expanded yet, the flat count equals the group count; 2
						// groups for a non-"kefu" role expands index 1 (friends), and 1 group for
						// "kefu" expands index 0 (companies).
						final int groupCount = contact_exList.getCount();
						// 展开最后一组
						contact_exList.expandGroup(groupCount - 1);
					}
				};
			}.execute("");
		}

	}

	/**
	 * Read on the AsyncTask thread and written by UpdateUI; false means the adapter already
	 * exists.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Lock shared by InitData and the TCP reply handlers around UpdateUI.
	 */
	private Object object = new Object();

	/**
	 * The first call, or any call while no adapter is set, goes through InitData asynchronously.
	 * Later calls rerun the same queries on the caller's thread and refresh the existing adapter.
	 */
	private void UpdateUI() {
		Log.v(TAG, "UpdateUI");

		if (contact_exList.getAdapter() == null) {
			isFirstLoad = true;
			InitData();

		} else {
			isFirstLoad = false;
			// The queries below are the same ones InitData runs, so both paths fill users and
			// companies the same way.
			final String uid = configManger.getString("UserId"); // 获取当前id
			if (!TextUtils.isEmpty(uid)) {
				// 获取自己的联系人
				if (!"kefu".equals(getMyUserInfo().getRole()))
					users = dbMethod
							.SelectSQL(
									"select *  from User u,Relation r where u.[userid] in (select r.userid from Relation r where r.myid=? and r.[isable]= ? ) and u.role = ? and u.[userid] = r.[userid] group by u.userid",
									new String[] { uid,
											SQL.IsAble.True.getValue(),
											SQL.Role.putong.toString() },
									new User());

				if (users == null)
					users = new ArrayList<User>();

				// 获取自己的公司

				if ("kefu".equals(getMyUserInfo().getRole())) {

					companies = dbMethod
							.SelectSQL(
									"select * from (select *,0 seq  from Company where company_id =? union select * ,_id from Company c where c.[company_id] in (select companyid from Relation where myid =? and isAble =? and companyid<>? ) )order by seq;",

									new String[] { getMyUserInfo()
											.getCompanyid(), uid,
											SQL.IsAble.True.getValue(),
											getMyUserInfo().getCompanyid() },
									new Company());

				} else {
					companies = dbMethod
							.SelectSQL(
									"select * from Company c where c.[company_id] in (select companyid from Relation where myid =? and isAble =? ) group by c.[company_id]",
									new String[] { uid, SQL.IsAble.True.getValue() },
									new Company());
				}
				if (companies == null) {
					companies = new ArrayList<Company>();
				}

				// The return value is ignored: childlists is cleared and refilled in place, and
				// the adapter is then told that its data changed.
				getBaseChildData(users, companies);
				expandableListBaseAdapter.notifyDataSetChanged();
			}
		}

	}

	// 获取自己的用户信息
	private User myUser;

	/**
	 * The result is cached after the first lookup by account. A Handler_LGN reply overwrites it
	 * with the server's user detail. The method returns null while no matching row exists.
	 */
	private User getMyUserInfo() {
		// Later calls return the cached user without querying the database again.
		if (myUser == null) {
			String myAccount = configManger.getString("Account");

			List<User> my = dbMethod.SelectSQL(
					"select * from User u where u.account =? group by u.account",
					new String[] { myAccount }, new User());
			if (my != null) {

				// The first row for the account is taken.
				myUser = my.get(0);

				Log.v(TAG, "my:" + myUser.getAccount());
			}
		}

		return myUser;
	}

	/*
	 * 适配器useage 顶级列表内容
	 */
	// 自定义的list数据
	private List<Map<String, String>> getBaseFatherData() {
		// Rebuilt from scratch on each call, so repeated calls never duplicate groups.
		Fatherlists.clear();
		Map<String, String> map;
		map = new HashMap<String, String>();
		map.put(KEY_fatherName, "企业收藏");
		Fatherlists.add(map);

		// The friend group is added only for non-"kefu" roles, matching getBaseChildData.
		if (!"kefu".equals(getMyUserInfo().getRole())) {
			map = new HashMap<String, String>();
			map.put(KEY_fatherName, "我的好友");
			Fatherlists.add(map);
		}
		return Fatherlists;
	}

	/*
	 * 子列表内容
	 */
	// 自定义的list数据
	private List<List<Map<String, String>>> getBaseChildData(
			List<User> usersList, List<Company> companiesList) {
		Map<String, String> map;
		try {
			// Cleared first, so UpdateUI can refill the same list object.
			childlists.clear();

			// A null company list adds no group at all, so the friend rows would then sit at index
			// 0.
			if (companiesList != null) {
				List<Map<String, String>> childOne = new ArrayList<Map<String, String>>();
				for (Company company : companiesList) {
					map = new HashMap<String, String>();
					map.put(KEY_childName, company.getCompany_name());
					map.put(KEY_childHeadimg, company.getCompanyHeadImg());
					// The company id is stored under KEY_userid, which ChildClickListener_list and
					// onBtnClickListener read back from the row tag.
					map.put(KEY_userid, company.getCompany_id());

					childOne.add(map);
				}
				childlists.add(childOne);
			}

			if (usersList != null) {
				if (!"kefu".equals(getMyUserInfo().getRole())) {
					List<Map<String, String>> childTwo = new ArrayList<Map<String, String>>();
					for (User user : usersList) {
						map = new HashMap<String, String>();
						map.put(KEY_childName, user.getNickname());
						map.put(KEY_childNote, user.getNote());
						map.put(KEY_childHeadimg, user.getHeadimg());
						map.put(KEY_userid, user.getUserid());
						// The flag is stored as text, for example "true" or "false", because the
						// row maps hold only strings.
						map.put(KEY_isStartFriend,
								String.valueOf(user.getIsStartFriend()));
						childTwo.add(map);
					}
					childlists.add(childTwo);
				}
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "" + e.toString());
			return null;
		}

		return childlists;
	}

	// 数据删除
	private boolean deleteRelation(String userId, String companyId) {
		try {
			// "0" marks the unused side: a company row passes userId "0" and a friend row passes
			// companyId "0". If neither id is "0", nothing is deleted and false is returned.
			if ("0".equals(companyId)) {
				return SqlDbRelation.getInstance(activity).delete_userRelation(
						userId);
			} else if ("0".equals(userId)) {
				return SqlDbRelation.getInstance(activity)
						.delete_companyRelation(companyId);
			}
		} catch (Exception e) {
			// Failures are logged and reported as false, so the DELR reply skips the UI refresh.
			android.util.Log.e(TAG, "deleteRelation:" + e.toString());
		}
		return false;
	}

	// 请求企业联系人数据
	private void sendQCD(String companyid) {
		// The request is built from the local and server addresses stored in ConfigManger; the
		// reply arrives as Handler_QCD on the registered callback.
		MessageManager.SendMessage(activity, MessageManager.getMessage(
				activity,
				configManger.getString("TCP_localAdress"),
				configManger.getString("TCP_ServiceAdress"),
				MessageManager.getQCDbody(companyid),
				10));
	}

	// 删除弹出框dialog
	private AlertDialogBychuanshao dialogBychuanshao;

	// 删除弹出框
	protected AlertDialogBychuanshao getAlertDialog(String title,
			String userId, String companyId,
			List<AlertDialogItemMessage> alertDialogItemMessagelist) {

		// A new dialog is built only when none exists or the current one is hidden. While one is
		// showing, the existing dialog is returned with the ids it was built with.
		if (dialogBychuanshao == null
				|| !dialogBychuanshao.isShowing()) {
			dialogBychuanshao = new AlertDialogBychuanshao(activity,
					title, alertDialogItemMessagelist,
					new onAlertDialogItemListener(userId, companyId));
		}

		return dialogBychuanshao;
	}

	// 企业联系人数据处理
	private void event_qcd(List<User> users, String companyid) {
		SqlDbUser dbUser = SqlDbUser.getInstance(activity);
		List<Relation> relations = new ArrayList<Relation>();

		Iterator<User> it = users.iterator();
		while (it.hasNext()) {
			User user = it.next();
			user.setCompanyid(companyid);
			Relation relation = new Relation();
			relation.setCompanyid(user.getCompanyid());
			relation.setMyid(configManger.getString("UserId"));
			relation.setUserid(user.getUserid());
			relation.setIsAble("1");
			relations.add(relation);
		}

		boolean bu = dbUser.insert(users);
		boolean br = SqlDbRelation.getInstance(activity).insert(relations);

		System.out.println(bu + " " + br);
	}

	/*
	 * 查找Company
	 * 
	 * companies
	 */
	private Company findCompany(String companyid) {
		// Linear scan that returns the first company with an equal id, or null when none matches;
		// an empty id matches nothing.
		Iterator<Company> it = companies.iterator();
		while (it.hasNext()) {
			Company company = it.next();
			if (company.getCompany_id().equals(companyid)) {
				return company;
			}
		}
		return null;
	}

	/*
	 * 查找user
	 */
	private User findUser(String userid) {
		// Same scan over users; returns null when the id is not found.
		Iterator<User> it = users.iterator();
		while (it.hasNext()) {
			User user = it.next();
			if (user.getUserid().equals(userid)) {
				return user;
			}
		}
		return null;
	}

	/*
	 * 设置模块列表
	 */
	private void setModeListDate() {
		// Holds a single entry, the web visitors item, which openAppListener maps to position 0.
		List<Map<String, Object>> mode_list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("app_img", R.drawable.icon);
		map.put("app_name", getResources().getString(R.string.web_vistors));
		mode_list.add(map);

		SimpleAdapter adapter = new SimpleAdapter(activity, mode_list,
				R.layout.item_mode_view, new String[] { "app_img", "app_name" },
				new int[] { R.id.item_mode_app_image, R.id.item_mode_app_name });

		mode_app_list.setAdapter(adapter);
	}

	/**
	 * The activity is started after the switch, with whatever target the matched case set.
	 */
	class openActivity implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.company_contact:
				intent.setClass(activity, CompanyContactActivity.class);
				break;

			case R.id.add_contact:
				intent.setClass(activity, AddContactActivity.class);
				break;

			case R.id.unconnect_client:
				// This case opens the hosting activity's own class again.
				intent.setClass(activity, activity.getClass());
				break;

			case R.id.web_vistors:
				// The visitors service is started before its activity opens.
				activity.startService(new Intent(activity,
						ConnVistorsService.class));
				intent.setClass(activity, WebVistorsActivity.class);
				break;

			default:
				break;
			}
			activity.startActivity(intent);

		}

	}

	/**
	 * 搜索功能
	 */
	class filterTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Before the adapter exists, typing has no effect.
			if (expandableListBaseAdapter != null)
				expandableListBaseAdapter.getFilter(KEY_childName).filter(s);
		}

	}

	class openAppListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Position 0 is the single web visitors entry built by setModeListDate.
			switch (position) {
			case 0:
				intent.setClass(activity, WebVistorsActivity.class);
				activity.startService(new Intent(activity,
						ConnVistorsService.class));
				activity.startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	class ChildClickListener_list implements
			ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView view, View v,
				int groupPosition, int childPosition, long id) {

			try {

				// The group positions follow getBaseChildData: 0 for companies and 1 for friends.
				switch (groupPosition) {
				// 企业好友
				case 0:
					// The id comes from the row view's Key_userid tag; a missing tag becomes "",
					// which findCompany never matches.
					Company company = findCompany(v.getTag(R.string.Key_userid) != null ? v
							.getTag(R.string.Key_userid).toString() : "");

					// The callback carrying this company id must be registered before the QCD
					// request is sent. The Handler_QCD reply uses it to decide between the company
					// page and a chat.
					tcp53MinaIoDisposeHandler
							.setCallBackTcpLinstener(new TcpCotCallback(company
									.getCompany_id()));
					// The chat or company page opens only after the QCD reply arrives, in
					// TcpCotCallback.
					sendQCD(company.getCompany_id());

					break;

				// 个人好友
				case 1:

					User user = findUser(v.getTag(R.string.Key_userid) != null ? v
							.getTag(R.string.Key_userid).toString() : "");

					// An unknown id is ignored and no page opens.
					if (user != null) {
						Intent intent = new Intent();
						intent.putExtra("nickname", user.getNickname()); // 传送昵称
						intent.putExtra("userid", user.getUserid());
						intent.putExtra("companyid", user.getCompanyid());
						// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
						// ChatFriend in the task and reuses that one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(activity, ChatFriend.class);// 跳转聊天页面

						activity.startActivity(intent);
					}
					break;
				}
			} catch (Exception e) {
				android.util.Log.e(TAG, "ChildClickListener_list:" + e.toString());
			}
			// Returning true marks every child click as handled, even when nothing opened or an
			// exception was logged.
			return true;

		}

	}

	// 借点击事件来获取list的子父标题 groupPosition childPosition
	class ChildOnLongClickListener_list implements
			AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// Group and child positions are read from tags on the row view, because the
				// long-click callback only gives a flat position.
				int groupPosition = Integer.valueOf(view.getTag(
						R.string.Key_groupPosition).toString());
				int childPosition = Integer.valueOf(view.getTag(
						R.string.Key_childPosition).toString());
				String userId;
				String companyId;
				switch (groupPosition) {

				case 0:
					userId = "0";
					companyId = (String) view.getTag(R.string.Key_userid);
					Company company = findCompany(companyId);

					String myCompanyId = getMyUserInfo().getCompanyid();

					// The user's own company cannot be deleted; a toast is shown and the event is
					// still consumed.
					if (myCompanyId.equals(companyId)) {
						Filestool.ShowToast(activity, "不能对本公司操作");

						return true;
					}
					// The row's own id finds the company, also in a filtered list.
					if (companyId.equals(company.getCompany_id())) {
						// 消息封装
						Log.v(TAG, "delete company:" + companyId + " "
								+ company.getCompany_name());
						alertDialogItemMessagelist.clear();
						alertDialogItemMessagelist.add(DeleteCompany);
						// This call may reuse a dialog that is already showing, so show() is
						// called only when the dialog is hidden.
						getAlertDialog(company.getCompany_name(), userId,
								companyId, alertDialogItemMessagelist);
						if (!dialogBychuanshao.isShowing())
							dialogBychuanshao.show();
					} else {
						android.util.Log.e(TAG, "companyId不相等");
					}
					// Returning true consumes the long click, so no child click follows it.
					return true;
				case 1:
					userId = (String) view.getTag(R.string.Key_userid);
					companyId = "0";
					// The friend row's id is matched against the loaded users, just as the company
					// branch does.
					User user = findUser(userId);
					if (userId.equals(user.getUserid())) {
						// 消息封装
						Log.v(TAG, "delete user:" + userId + " "
								+ user.getNickname());
						alertDialogItemMessagelist.clear();
						alertDialogItemMessagelist.add(DeleteUser);
						getAlertDialog(user.getNickname(), userId, companyId,
								alertDialogItemMessagelist);
						if (!dialogBychuanshao.isShowing())
							dialogBychuanshao.show();
					} else {
						android.util.Log.e(TAG, "userid不相等");

					}
					return true;
				default:
					break;
				}

			} catch (Exception e) {
				android.util.Log.e(TAG, "ChildOnLongClickListener_list:" + e.toString());
			}

			// False is returned for unknown groups and after a logged exception, which leaves the
			// long click unconsumed.
			return false;
		}

	}

	/*
	 * 删除对话框
	 */
	class onAlertDialogItemListener implements AdapterView.OnItemClickListener {
		/**
		 * The ids are captured when the dialog is built; they are later handed to TcpCotCallback
		 * for the DELR reply.
		 */
		private String userId;
		private String companyId;

		public onAlertDialogItemListener(String userId, String companyId) {
			super();
			this.userId = userId;
			this.companyId = companyId;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View convertView,
				int position, long id) {

			// The clicked row's tag holds its AlertDialogItemMessage, whose type picks the action.
			AlertDialogItemMessage msg = (AlertDialogItemMessage) convertView
					.getTag();

			switch (msg.getType()) {
			case 4: {
				android.util.Log.e(TAG, userId + " " + companyId);

				// The callback keeps both ids, so the Handler_DELR reply deletes the same local
				// relation the server was asked to remove.
				tcp53MinaIoDisposeHandler
						.setCallBackTcpLinstener(new TcpCotCallback(userId,
								companyId));
				// The DELR body carries both ids, one of which is "0", following the convention
				// used by deleteRelation.
				MessageManager.SendMessage(
						activity,
						MessageManager.getMessage(activity, configManger
								.getString("TCP_localAdress"),
								configManger
										.getString("TCP_ServiceAdress"),
								MessageManager.getDELRbody(activity, userId,
										companyId),
								10));
				break;
			}
			default:
				break;
			}

			// The dialog is dismissed after any item click, whatever its type.
			if (dialogBychuanshao != null) {
				if (dialogBychuanshao.isShowing()) {
					dialogBychuanshao.dismiss();
				}
			}
		}

	}

	/*
	 * 列表项按钮点击
	 */
	class onBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			try {
				switch (v.getId()) {
				// 点击公司头像，进入公司信息页面
				case R.id.item_list_company_imgv:
					Intent intent = new Intent();

					Company company = findCompany(v
							.getTag(R.string.Key_userid) != null ? v.getTag(
							R.string.Key_userid).toString() : "");

					intent.setClass(activity, ContactCompanyActivity.class);
					// An unmatched id leaves company null, and the resulting exception is logged
					// by the catch below.
					intent.putExtra(KEY_intent_companyid, company.getCompany_id());
					intent.putExtra(KEY_intent_companyname, company.getCompany_name());
					intent.putExtra(KEY_intent_uid, configManger.getString("UserId"));
					activity.startActivity(intent);
					break;
				}
			} catch (Exception e) {
				android.util.Log.e(TAG, "onBtnClickListener:" + e.toString());
			}
		}
	}

	/*
	 * tcp请求返回 实现接口
	 */
	class TcpCotCallback implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener {
		/**
		 * These ids stay null for the no-argument constructor, so the QCD and DELR branches need
		 * the constructors that set them.
		 */
		private String userId;
		private String companyId;

		/**
		 * Used for the LGN and COT replies, which need no ids.
		 */
		public TcpCotCallback() {
			super();
		}

		/**
		 * Used before a QCD request, so the reply knows which company was asked about.
		 */
		public TcpCotCallback(String companyId) {
			super();
			this.companyId = companyId;
		}

		/**
		 * Used before a DELR request, so deleteRelation removes the same relation.
		 */
		public TcpCotCallback(String userId, String companyId) {
			super();
			this.userId = userId;
			this.companyId = companyId;
		}

		@Override
		public void handleCallBack(int Handler_CMD, Object message) {
			switch (Handler_CMD) {
			case Tcp53MinaIoDisposeHandler.Handler_LGN:
				if (message == null) {
					return;
				}
				try {
					Tcp53LGNResponse tcp53lgnResponse = (Tcp53LGNResponse) message;
					// Replaces the cached user with the server's detail before UpdateUI, so the
					// role and company id checks use the reply's values.
					myUser = tcp53lgnResponse.getUserDtail();

					synchronized (object) {
						UpdateUI();
					}
				} catch (Exception e) {
					android.util.Log.e(TAG, "TcpCotCallback:" + e.toString());
				}

				break;
			// A COT reply, for example after a pull to refresh, reloads both lists from the local
			// database.
			case Tcp53MinaIoDisposeHandler.Handler_COT: {
				try {
					synchronized (object) {
						UpdateUI();
					}
				} catch (Exception e) {
					android.util.Log.e(TAG, "TcpCotCallback:" + e.toString());
				}
				break;
			}
			case Tcp53MinaIoDisposeHandler.Handler_QCD:
				try {

					Log.v(TAG, "Handler_QCD");
					// 企业联系人返回 (the staff: the friends in users stay as they are)
					List<User> users = (List<User>) message;

					// Each returned user is marked with the result of select_relation for its id,
					// before event_qcd stores the users.
					Iterator<User> it = users.iterator();
					while (it.hasNext()) {
						User user = it.next();
						user.setIsStartFriend(SqlDbRelation.getInstance(
								activity).select_relation(user.getUserid()));
					}

					event_qcd(users, companyId);
					if (users != null && users.size() > 0) {
						User user = users.get(0);
						// For the user's own company, the company page opens; for any other
						// company, a chat opens with the first returned user.
						if (companyId.equals(getMyUserInfo().getCompanyid())) {

							Intent intent = new Intent();

							// The own company is part of companies for both role queries, so
							// findCompany can locate it here.
							Company company = findCompany(companyId);

							intent.setClass(activity,
									ContactCompanyActivity.class);
							intent.putExtra(KEY_intent_companyid,
									company.getCompany_id());
							intent.putExtra(KEY_intent_companyname,
									company.getCompany_name());
							intent.putExtra(KEY_intent_uid, configManger
									.getString("UserId"));
							activity.startActivity(intent);
						} else {

							Intent intent = new Intent();
							intent.setClass(activity, ChatFriend.class);
							intent.putExtra("nickname", user.getNickname());
							intent.putExtra("userid", user.getUserid());
							intent.putExtra("companyid", user.getCompanyid());
							// This starts the chat through the fragment itself, while the other
							// branch starts through the activity.
							startActivity(intent);
						}
					} else {
						// An empty reply shows a toast instead of opening a page.
						Filestool.ShowToast(activity, "此公司暂无客服接待");

					}
				} catch (Exception e) {
					android.util.Log.e(TAG, "TcpCotCallback:" + e.toString());
				}
				break;
			case Tcp53MinaIoDisposeHandler.Handler_DELR:

				try {
					// The list is refreshed only when the local relation delete succeeds.
					if (deleteRelation(userId, companyId)) {
						synchronized (object) {
							UpdateUI();
						}
					}
				} catch (Exception e) {
					android.util.Log.e(TAG, "TcpCotCallback:" + e.toString());
				}

				break;
			default:
				break;

			}

		}
	}

	class onRefreshListener implements
			ExpandableListViewByChuanshao.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Sends a COT request built from the stored addresses; its reply reaches Handler_COT,
			// which reruns UpdateUI.
			MessageManager.SendMessage(activity, MessageManager.getMessage(
					activity,
					configManger.getString("TCP_localAdress"),
					configManger.getString("TCP_ServiceAdress"),
					MessageManager.getCOTbody(activity),
					10));
		}

	}

}
