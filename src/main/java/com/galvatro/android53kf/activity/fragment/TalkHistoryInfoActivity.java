/*
 * Loads one guest's chat history from the server page by page and shows it in a list that asks for
 * more when scrolled to the end. onCreate starts the first initData task. That task posts the
 * stored search parameters plus page and guestid, then turns the JSON reply, keyed by talk id,
 * into one String map per message. onPostExecute appends those rows to listDt, the adapter's list,
 * and moves pageNum on. loadNextList starts the next page only while no task is running (isLoad)
 * and fewer messages have been parsed than the server's reported total (list_sum).
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.adapter.TalkHistoryNewAdapter;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ShowLoad;
import com.galvatro.android53kf.widget.ListViewCanRefresh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天记录的详细页面查询
 */
public class TalkHistoryInfoActivity extends MainFramentActivity {
	
	/**
	 * Keys under which each message's fields are stored in the per-message maps placed in the
	 * list.
	 */
	public static String TalkName = "talkName";
	public static String TalkTime = "talkTime";
	public static String TalkContent = "talkContent";
	public static String TalkRole = "talkRole";
	public static String TalkId = "talkId";
	public static String Id = "id";
	
	private ListViewCanRefresh talkList;
	private TalkHistoryNewAdapter adapter;
	/**
	 * listData gets every parsed message, including ones with empty content, and its size is what
	 * is compared with list_sum; listDt holds only rows with content and is the adapter's list, so
	 * it is only ever appended to in place.
	 */
	private List<Map<String, String>> listData,listDt;
	private Map<String, String> map;
	/**
	 * pageNum is the next page to request and rises only after a successful load; list_sum is the
	 * message total from the server's "count" field.
	 */
	private int pageNum = 1,list_sum = 0;
	/**
	 * False while a page task is running, so scrolling cannot start a second request for the same
	 * page.
	 */
	private boolean isLoad = true;
	private LinearLayout loadLyout;
	private ConfigManger configManger;
	private Dialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_history_info);
		configManger = ConfigManger.getInstance(this);
		findView();
		// pageNum is 1 here, so onPreExecute shows the full-screen dialog instead of the inline
		// loading row.
		new initData().execute(pageNum);
	}
	
	private void findView(){
		talkList = (ListViewCanRefresh) findViewById(R.id.talk_history_list);
		loadLyout = (LinearLayout) findViewById(R.id.show_load_info);
		
		listData = new ArrayList<Map<String,String>>();
		listDt = new ArrayList<Map<String,String>>();
		
		adapter = new TalkHistoryNewAdapter(this, listDt);
		talkList.setAdapter(adapter);
		talkList.setOnLastItemVisibleListener(new loadNextList());
		map = new HashMap<String, String>();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		fragmentTitle.setText(getIntent().getStringExtra("guestName"));
	}

	@Override
	protected void onDestroy() {
		// Dismisses the loading dialog so its window does not outlive the destroyed activity.
		if(loadDialog != null && loadDialog.isShowing()){
			loadDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/***
	 * 使map按照内部的key为time的值排序
	 *
	 */
	private class LinkedCompatator implements Comparator<Map<String, String>>
	{
		/**
		 * Orders maps by comparing their msg_time strings as text; a map missing the time key
		 * throws NullPointerException.
		 */
		@Override
		public int compare(Map<String, String> object1,
				Map<String, String> object2)
		{
			String time1 = object1.get(TalkTime);
			String time2 = object2.get(TalkTime);
			int flag = time1.compareTo(time2);
			return flag;
		}
	}
	
	class initData extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before any network work; it is set back in onPostExecute whether or not the
			// load succeeded.
			isLoad = false;
			if(loadDialog == null){
				loadDialog = ShowLoad.createLoadingDialog(TalkHistoryInfoActivity.this, "玩命加载中,请稍候....", false);
			}
			
			// The first page blocks with a dialog; later pages only show the inline loading row at
			// the list foot.
			if(pageNum == 1){
				loadDialog.show();
			}else{
				if(!loadLyout.isShown()){
					loadLyout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			List<Map<String, String>> list = new ArrayList<Map<String,String>>();
			Map<String, String> searchParamMap = Filestool.getSearchParameters(TalkHistoryInfoActivity.this);
			searchParamMap.put("page", params[0].toString());
			searchParamMap.put("guestid", getIntent().getStringExtra("guestid"));
			// The host is the "alias" value held in ConfigManger.
			String result = new Http53PostClient().httpBeginPost("http://"+ ConfigManger.getInstance(TalkHistoryInfoActivity.this).getString("alias")+"/impl/mobile_chat_gmsg.php", searchParamMap);
			try {
				JSONObject jSONObject = new JSONObject(result.toString());
				String guest_name;
				//获取游客名字
				if(jSONObject.getString("curname").length() == 0|| "null".equals(jSONObject.getString("curname"))){
					guest_name = getIntent().getStringExtra("guestName");
				}else{
					guest_name = jSONObject.getString("curname");
				}
				//获取聊天记录条数
				list_sum = Integer.valueOf(jSONObject.getString("count").toString());
				//移除无用的内容
				jSONObject.remove("curname");
				// After these two removals every remaining top-level key is expected to be a
				// numeric talk id; a non-numeric key makes Long.valueOf throw, and the outer catch
				// turns the whole page into a null result.
				jSONObject.remove("count");
				
				//获取聊天记录id的集合信息
				JSONArray idJA = jSONObject.names();
				long[] idArray = new long[idJA.length()];
				//进行类型转换
				for(int i=0;i<idArray.length;i++){
					idArray[i] = Long.valueOf(idJA.getString(i));
				}
				//进行升序排序
				Arrays.sort(idArray);
				
				//遍历取值
				for(int j = idArray.length-1;j>=0;j--){
					// Ids are sorted as numbers and read from the largest down, so with keys "12",
					// "105", "7" the talks are read as 105, 12, 7 rather than in string order.
					String temp_talkId = idArray[j]+"";
					try {
						Long.parseLong(temp_talkId);
						JSONObject talkInfoArr = jSONObject.getJSONObject(temp_talkId);
						JSONArray contentArr = talkInfoArr.getJSONArray("list");
						for(int k=0;k<contentArr.length();k++){
							Map<String, String> map = new HashMap<String, String>();
							JSONObject content = contentArr.getJSONObject(k);
							String msg = content.getString("msg");
							// Type "g" is labelled as the visitor; "p" and every other type are
							// labelled as staff, using wname or, when it is empty or "null",
							// worker_id.
							if("g".equals(content.getString("type"))){
								//游客的信息
								map.put(TalkName, "[访客]"+ Filestool.replaceChar(guest_name,false));
							}else if("p".equals(content.getString("type"))){
								String wname;
								if("null".equals(content.getString("wname")) || content.getString("wname").length()==0){
									wname = content.getString("worker_id");
								}else{
									wname = content.getString("wname");
								}
								map.put(TalkName, "[客服]"+ Filestool.replaceChar(wname,false));
							}else{
								String wname;
								if("null".equals(content.getString("wname")) || content.getString("wname").length()==0){
									wname = content.getString("worker_id");
								}else{
									wname = content.getString("wname");
								}
								map.put(TalkName, "[客服]"+Filestool.replaceChar(wname,false));
							}
							map.put(TalkId,content.getString("talk_id"));
							map.put(TalkTime, content.getString("msg_time"));
							// Replaces face-image tag openings and their trailing border
							// attributes with spaces, then does the same for any 3–6 letter tag
							// with a src attribute, before replaceChar runs on the text.
							map.put(TalkContent, Filestool.replaceChar(msg.replaceAll("(<img+[\\s]{0,10}+src=\"../img/face/53b/)|(\"+[\\s]{0,10}+border=\"\\d\"+[\\s]{0,10}/>)", " ").replaceAll("(<[\\w]{3,6}+[\\s]{0,10}+src=\")|(\"+[\\s]{0,10}+border=\"\\d\"+[\\s]{0,10}>)", " "),true));
							map.put(TalkRole, content.getString("type"));
							// Drops the first four characters of the id; an id shorter than four
							// characters throws, which the outer catch handles by discarding the
							// page.
							map.put(Id, content.getString("id").substring(4));
							// Messages left empty after cleanup are not displayed but are still
							// counted in listData.
							if(!"".equals(map.get(TalkContent))){
								list.add(map);
							}
							listData.add(map);
						}
					} catch (NumberFormatException e) {
						
					}
				}
				System.out.println(listDt.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// A null result leaves pageNum unchanged, so the next scroll to the end asks for
				// the same page again.
				return null;
			}
			
			return list;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			
			if(loadLyout.isShown()){
				loadLyout.setVisibility(View.GONE);
			}
			
			isLoad = true;
			if(result != null){
				pageNum+=1;
				listDt.addAll((List<Map<String, String>>) result);
			}
			// Called even after a failure; the list then simply shows what it already had.
			adapter.notifyDataSetChanged();
		}
		
	}
	
	class loadNextList implements ListViewCanRefresh.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// With list_sum 45 and 20 messages parsed, a request is made only if no task is
			// running; once 45 are parsed, scrolling does nothing.
			if(listData.size()<list_sum && isLoad){
					new initData().execute(pageNum);
			}
		}
		
	}

}
