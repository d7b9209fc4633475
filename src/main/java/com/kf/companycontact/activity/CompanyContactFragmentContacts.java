/*
 * Shows the company's departments and their workers in an expandable list with a nickname search
 * box, and opens a chat when a worker is tapped. Lifecycle order matters here. onAttach keeps the
 * activity, and onCreate builds the database, config and TCP handler objects from its application
 * context. onStart registers a callback on that handler, and onActivityCreated finds the views and
 * fills the adapter. The two builders clear and refill the father and child list fields, and those
 * same instances are handed to the adapter. The TCP callback only stores the received group array,
 * which findMember searches.
 */
package com.kf.companycontact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.kf.companycontact.entity.CompanyInfo;
import com.kf.companycontact.entity.GroupInfo;
import com.kf.companycontact.entity.Group_Member;
import com.kf.companycontact.entity.LGCBodyEntity;
import com.kf.companycontact.entity.WorkerInfo;
import com.kf.companycontact.widget.ContactExpandablelistAdapter;
import com.kf959kf.kefu.R;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.adapter.HeadimgBitmap;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.widget.EdittextCanClear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyContactFragmentContacts extends Fragment implements Handler.Callback {

	private static final String TAG = "CompanyContactFragmentContacts";
	public static final String KEY_fatherName = "key_fatherName";
	// 子condition
	public static final String KEY_childHeadimg = "Key_chileHeadimg";
	public static final String KEY_childCompany_id = "Key_chileCompany_id";
	public static final String KEY_childUser_id = "Key_childUser_id";

	public static final String KEY_childAccount = "Key_childAccount";
	public static final String KEY_childImg = "KEY_childImg";
	public static final String KEY_childNickName = "Key_childNickName";

	public static final String KEY_intent_uid = "Key_intent_uid";
	public static final String KEY_intent_groupid = "Key_intent_groupid";
	public static final String KEY_intent_groupname = "Key_intent_groupname";

	private Activity activity;
	private Context context;
	private ExpandableListView contact_exList;
	private FrameLayout contact_exList_topGroup;
	private EdittextCanClear search_contact_edt;
	private ListView search_contact_list;
	private SqlDbMethod dbMethod;
	private ContactExpandablelistAdapter contact_ExpandableListAdapter;
	private List<Map<String, String>> fatherList = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childList = new ArrayList<List<Map<String, String>>>();
	private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;

	private LGCBodyEntity lgcBodyEntity;
	private List<Group_Member> groupMembers;
	private GroupInfo[] group;
	private Group_Member[] groupMember;
	private ConfigManger configManger;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the activity saved in onAttach, which the fragment lifecycle runs before onCreate.
		dbMethod = SqlDbMethod.getInstance(activity.getApplicationContext());
		configManger = ConfigManger.getInstance(activity
				.getApplicationContext());
		tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(
				activity.getApplicationContext());
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the memory of each head image bitmap the adapter has cached, skipping null entries
		// and ones already recycled. Any exception is only logged, so destruction goes on.
		try {
			if (contact_ExpandableListAdapter != null) {
				for (HeadimgBitmap headimgBitmap : contact_ExpandableListAdapter
						.getBitmaps().values()) {
					if (headimgBitmap != null
							&& headimgBitmap.getBitmap() != null
							&& !headimgBitmap.getBitmap().isRecycled()) {
						headimgBitmap.getBitmap().recycle();
						com.galvatro.android53kf.unit.Log.v(TAG,
								"onDestroy bitmaps");
					}
				}
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "" + e.toString());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new callback object is set on every start; it writes into this fragment's
		// lgcBodyEntity and group fields.
		tcp53MinaIoDisposeHandler
				.setCallBackTcpLinstener(new TcpCotCallback());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		com.galvatro.android53kf.unit.Log.logD(TAG, "onActivityCreated");
		// FindView must run before InitData, which reads contact_exList. If either throws, the
		// error is only logged.
		try {
			FindView();
			InitData();
		} catch (Exception e) {
			android.util.Log.e(TAG, "onActivityCreated:" + e.toString());
		}
	}

	private void FindView() {
		contact_exList = (ExpandableListView) getView().findViewById(
				R.id.contact_contact_list);
		contact_exList_topGroup = (FrameLayout) getView().findViewById(
				R.id.contact_topGroup);
		search_contact_edt = (EdittextCanClear) getView().findViewById(
				R.id.search_contacts);
		search_contact_edt.addTextChangedListener(new filterTextWatcher());
	}

	private void InitData() {
		com.galvatro.android53kf.unit.Log.logD(TAG, "InitData");

		// The first call builds the adapter from freshly built father and child lists. A later
		// call, with an adapter already set, rebuilds only the child lists in place and notifies,
		// leaving the department names as they were.
		if (contact_exList.getAdapter() == null) {
			contact_ExpandableListAdapter = new ContactExpandablelistAdapter(
					activity, getFatherData(), getChildDate());
			contact_exList.setAdapter(contact_ExpandableListAdapter);
			contact_exList.setGroupIndicator(null);// 去掉原始树形目录左侧的小三角，不去的话会出现两个箭头
			contact_exList.setOnChildClickListener(new ChildClickListener_list());
			contact_exList.getCount();
		} else {
			if (groupMembers == null) {
				groupMembers = new ArrayList<Group_Member>();
			}
			getChildDate();
			contact_ExpandableListAdapter.notifyDataSetChanged();
		}
	}

	class TcpCotCallback implements
			Tcp53MinaIoDisposeHandler.CallBackTcpLinstener {
		@Override
		public void handleCallBack(int Handler_CMD, Object message) {
			// The message is cast to LGCBodyEntity, so this callback expects that type. Only the
			// group array is kept; the list on screen is not changed.
			lgcBodyEntity = (LGCBodyEntity) message;
			group = lgcBodyEntity.getGroup_info();
		}

	}

	class filterTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The null check covers typing before InitData has created the adapter. Each change
			// passes the whole current text, which filters rows by the nickname key.
			if (contact_ExpandableListAdapter != null) {
				contact_ExpandableListAdapter.getFilter(KEY_childNickName)
						.filter(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Linear search over every member of every received group, returning the first whose user id
	 * equals memberId, or null if none does. It needs group to have been set by the TCP callback
	 * first. With 2 groups of 3 members, a miss costs 6 comparisons.
	 */
	private Group_Member findMember(String memberId) {
		for (GroupInfo g : group) {
			Group_Member[] gMember = g.getGroup_members();

			for (Group_Member member : gMember) {
				if (member.getUser_id().equals(memberId)) {
					return member;
				}
			}
		}
		return null;
	}

	/**
	 * 得到父节点数据
	 */
	private List<Map<String, String>> getFatherData() {
		// Cleared first so a rebuild does not append a second copy of each department. The list
		// object itself is kept because it is the one given to the adapter.
		fatherList.clear();
		List<com.galvatro.android53kf.SqlliteDB.Entities.GroupInfo> Grouplist = CompanyInfo.getCompany()
				.getGroupList();

		// One map per department, holding only its name under KEY_fatherName. Departments Sales
		// and Support give two single-entry maps.
		for (com.galvatro.android53kf.SqlliteDB.Entities.GroupInfo g : Grouplist) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_fatherName, g.getGroup_name());
			fatherList.add(map);
		}

		Log.logD(TAG, "fatherList.size==" + fatherList.size());
		return fatherList;

	}

	/**
	 * 得到子节点数据
	 */
	private List<List<Map<String, String>>> getChildDate() {
		// Each inner list of the company worker map becomes one list of rows. Each row carries the
		// worker's name, group id and id6d under the child keys. A worker map of [[a, b], [c]]
		// gives lists of 2 and 1 rows.
		childList.clear();

		List<List<WorkerInfo>> workInfo = CompanyInfo.getCompany()
				.getWorkerMap();
		for (List<WorkerInfo> g : workInfo) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (WorkerInfo member : g) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(KEY_childNickName, member.getWname());
				map.put(KEY_childCompany_id, member.getGroup_id());
				map.put(KEY_childUser_id, member.getId6d());
				list.add(map);
			}
			childList.add(list); // 一个父亲，多个孩子
			Log.logD(TAG, "ChildList.size==" + childList.size());
		}
		return childList;
	}

	class ChildClickListener_list implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			try {
				// The row as shown: while a search is on, the adapter holds the filtered lists.
				Map<String, String> worker = (Map<String, String>) contact_ExpandableListAdapter
						.getChild(groupPosition, childPosition);
				if (worker != null) {
					Intent intent = new Intent();
					// ChatFriend gets the nickname and user id under the literal extra keys
					// nickname and userid, not under the KEY_intent constants.
					intent.putExtra("nickname", worker.get(KEY_childNickName));
					intent.putExtra("userid", worker.get(KEY_childUser_id));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(activity, ChatFriend.class);
					activity.startActivity(intent);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returning true marks the click handled, even when the row was null or starting the
			// chat failed.
			return true;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
