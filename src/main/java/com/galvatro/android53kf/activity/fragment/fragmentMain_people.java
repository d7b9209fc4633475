/*
 * Fetches the visitor chat history from the server page by page with an HTTP POST in an AsyncTask.
 * It parses the JSON reply into string maps appended to talkList, which a SimpleAdapter shows in a
 * pull-to-refresh ListView. Pulling down resets to page 1 and starts a new fetch; reaching the
 * last row fetches the next page while fewer rows than the server's count are loaded. The static
 * handler lets other code push a ready JSON reply (what 0) or ask for a reload (what 1).
 * ChangeDateToShow skips a reply identical to the last one parsed, and tapping a row opens
 * TalkHistoryInfoActivity.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.ShowLoad;
import com.galvatro.android53kf.widget.ListViewCanRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @DESCRIPTION 显示从服务器获取的历史对话记录
 * 
 */
public class fragmentMain_people extends Fragment implements Handler.Callback{
	private static final String TAG = "fragmentMain_people";
	private Activity activity;
	private ConfigManger configManger;

	private SimpleAdapter adapter;
	List<Map<String, String>> talkList = new ArrayList<Map<String, String>>();
	private ListViewCanRefresh talkHistoryListView;

	private Dialog loadDialog;

	/**
	 * The total number of records reported by the last parsed reply; loadNextList compares it with
	 * talkList's size.
	 */
	private int count = 0;
	private boolean isShowDialog = false;

	public static Handler handler;

	/**
	 * The last raw reply that was parsed. A repeat is skipped so its rows aren't appended twice.
	 * It is cleared on refresh, on a what-0 message and after a parse failure so the same text can
	 * be parsed again.
	 */
	private String resultStrTemp = "";

	/**
	 * A page number starting at 1, sent as the "page" parameter.
	 */
	private int pageNum = 1;

	public static final String KEY_childHeadimg = "Key_childHeadimg";
	public static final String KEY_childName = "Key_childName";
	public static final String KEY_fatherName = "key_fatherName";
	public static final String KEY_userid = "KEY_userid";
	public static final String KEY_childNote = "Key_chileNote";
	public static final String KEY_isStartFriend = "KEY_isStartFriend";

	// intent 传递的值
	public static final String KEY_intent_uid = "Key_intent_uid";
	public static final String KEY_intent_companyid = "Key_intent_Companyid";
	public static final String KEY_intent_companyname = "Key_intent_Companyname";

	public static Handler getHandler() {
		return handler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configManger = ConfigManger.getInstance(activity.getApplicationContext());
		handler=new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.logD(TAG, "onCreateView");
		return inflater.inflate(R.layout.fragment_vistors_view_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.logD(TAG, "onActivityCreated");
		try {
			FindView();
			InitData();
		} catch (Exception e) {
			android.util.Log.e(TAG, "onActivityCreated:" + e.toString());
		}
	}

	private void FindView() {
		// Looked up through the activity rather than getView, so it depends on this layout being
		// in the activity's view hierarchy by onActivityCreated.
		talkHistoryListView = (ListViewCanRefresh) activity
				.findViewById(R.id.web_vistors_listview);
		talkHistoryListView.setOnItemClickListener(new itemClick());

		talkList.clear();
		// The four keys fill the row views in matching order. guest_id and talk_id are stored in
		// the same maps for the item click but aren't displayed.
		adapter = new SimpleAdapter(activity, talkList,
				R.layout.item_talk_history_view, new String[] { "talkName",
						"talkDate", "talkType", "talkTime" },
				new int[] { R.id.talk_history_vistors_name,
						R.id.talk_history_vistors_date,
						R.id.talk_history_vistors_type,
						R.id.talk_history_vistors_time });
		talkHistoryListView.setAdapter(adapter);

		talkHistoryListView.setonRefreshListener(new refreshList());
		talkHistoryListView.setOnLastItemVisibleListener(new loadNextList());

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void InitData() {
		android.util.Log.i(TAG, "initData");
		new AsyncTask<Object, Void, Object>() {
			protected void onPreExecute() {
				android.util.Log.i(TAG, "AsyncTask");
				// 创建加载对话框
				if (loadDialog == null)
					loadDialog = ShowLoad.createLoadingDialog(activity,
							"玩命加载中,请稍候....", false);
				if (isShowDialog)
					loadDialog.show();
				talkHistoryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			};

			protected Object doInBackground(Object... params) {
				talkHistoryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// The request parameters come from Filestool's search parameters, with the current
				// page added.
				Map<String, String> param = Filestool.getSearchParameters(activity);
				param.put("page", "" + pageNum);
				Http53PostClient client = new Http53PostClient();
				String reslutStr = client.httpBeginPost(
						"http://" + ConfigManger.getInstance(activity).getString("alias")
								+ "/impl/mobile_chat_msg.php", param);
				return reslutStr;
			};

			@Override
			protected void onPostExecute(Object result) {
				talkHistoryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				talkHistoryListView.onRefreshComplete();
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				// A null reply undoes the increment made by loadNextList, so the next scroll asks
				// for the same page again: for example, a failed request for page 3 sets pageNum
				// back to 2. The list is hidden if nothing has been loaded.
				if (result == null) {
					if (pageNum > 1)
						pageNum--;
					if (talkList.isEmpty())
						talkHistoryListView.setVisibility(View.GONE);
				} else {
					ChangeDateToShow(result.toString());
				}

			};

		}.execute("");
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Replaces the contents with the text in msg.obj. Clearing resultStrTemp first keeps the
		// text from being skipped as a duplicate.
		case 0:
			talkList.clear();
			adapter.notifyDataSetChanged();
			resultStrTemp = "";
			String resut = msg.obj.toString();
			ChangeDateToShow(resut);
			break;
		case 1:
			// Reloads page 1 only when nothing is listed, so a list that already has rows is left
			// alone.
			if (talkList.size() == 0) {
				pageNum = 1;
				InitData();
			}
			break;
		default:
			break;
		}
		// Always false, so the Handler's own handleMessage also runs.
		return false;
	}

	private void ChangeDateToShow(String result) {
		Map<String, String> map;
		JSONArray jsonArray;
		try {
			if (result != null && !resultStrTemp.equals(result)) {
				resultStrTemp = result;
				JSONObject json = new JSONObject(result.toString());
				// The count arrives as a string; a non-numeric value throws and ends in the catch
				// below.
				count = Integer.valueOf(json.getString("count"));
				jsonArray = json.getJSONArray("list");
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					map = new HashMap<String, String>();
					// Falls back to guest_id when guest_name is empty or the literal text "null".
					map.put(
							"talkName",
							("" + jsonArray.getJSONObject(i).getString(
									"guest_name")).length() == 0
									|| "null".equals(jsonArray.getJSONObject(i)
											.getString("guest_name")) ? jsonArray
									.getJSONObject(i).getString("guest_id")
									: jsonArray.getJSONObject(i).getString(
											"guest_name"));
					map.put("talkDate", jsonArray.getJSONObject(i).getString(
							"talk_time"));
					// Uses the fixed label "直接访问" when se is empty or the literal text "null".
					map.put("talkType",
							("" + jsonArray.getJSONObject(i).getString(
									"se")).length() == 0
									|| "null".equals(jsonArray.getJSONObject(i)
											.getString("se")) ? "直接访问"
									: jsonArray.getJSONObject(i).getString("se"));
					map.put("talkTime", jsonArray.getJSONObject(i).getString(
							"chat_time"));
					map.put("guest_id", jsonArray.getJSONObject(i).getString(
							"guest_id"));
					// 添加talk_id
					map.put("talk_id", jsonArray.getJSONObject(i).getString(
							"thid"));
					talkList.add(map);
				}
				adapter.notifyDataSetChanged();
				// Reports the total count to Main53kf's handler as message code 1.
				Main53kf.getHandle().sendMessage(Message.obtain(null, 1, Integer.valueOf(count)));
				// A count of zero hides the list; any other count makes it visible again.
				if (count == 0) {
					com.galvatro.android53kf.log.Log.d(TAG, result);
					talkHistoryListView.setVisibility(View.GONE);
				} else {
					if (!talkHistoryListView.isShown())
						talkHistoryListView.setVisibility(View.VISIBLE);
				}

			}
		} catch (Exception e) {
			resultStrTemp = "";
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}

	class onBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				}
			} catch (Exception e) {
				android.util.Log.e(TAG, "onBtnClickListener:" + e.toString());
			}
		}
	}

	/**
	 * ListView下拉刷新监听
	 */
	class refreshList implements ListViewCanRefresh.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Clears the rows and the duplicate check and goes back to page 1 before fetching, so
			// the reply replaces the list instead of appending to it.
			talkList.clear();
			adapter.notifyDataSetChanged();
			pageNum = 1;
			resultStrTemp = "";
			InitData();
		}
	}

	/**
	 * ListView加载下一页监听
	 */
	class loadNextList implements ListViewCanRefresh.OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			// For example, with count 45 and 20 rows loaded, pageNum goes from 1 to 2 and that
			// page is fetched.
			if (talkList.size() < count) {
				pageNum++;
				InitData();
			}
		}
	}

	/**
	 * 点击一条历史记录，打开对话详情界面
	 */
	class itemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(activity, TalkHistoryInfoActivity.class);
			/** 将对话姓名传给下一个界面Activity，显示访客姓名 */
			intent.putExtra("guestName", talkList.get(arg2 - 1).get("talkName"));
			intent.putExtra("guestid", talkList.get(arg2 - 1).get("guest_id"));
			intent.putExtra("talk_id", talkList.get(arg2 - 1).get("talk_id"));
			activity.startActivity(intent);
		}
	}

}
