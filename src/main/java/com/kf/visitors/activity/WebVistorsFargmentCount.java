/*
 * Shows web visitors in a pull-to-refresh list and keeps it sorted through messages posted to a
 * static Handler. onAttach creates that handler and onActivityCreated builds the list, its backing
 * ArrayList and the adapter. handleMessage then loads, merges, removes or re-sorts entries on the
 * main thread. The last sort type is kept so merged entries are re-sorted the same way. Pulling to
 * refresh checks a stored permission and, if allowed, posts a request to fragmentMain_vistors's
 * handler; tapping a row opens ShowViestorsInfoActivity with that entity.
 */
package com.kf.visitors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kf.visitors.adapter.VistorsViewAdapter;
import com.kf.visitors.entity.VistorsEntity;
import com.kf.visitors.util.VistorsEntityCompartor;
import com.kf959kf.kefu.R;
import com.galvatro.android53kf.activity.fragment.fragmentMain_vistors;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.ListViewCanRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 网页访客列表，按访问次数排序
 */
public class WebVistorsFargmentCount extends Fragment implements Handler.Callback{
	private List<VistorsEntity> listDate;
	private ListViewCanRefresh listview;
	private VistorsViewAdapter adapter;	//访客列表用的adapter
	private Activity activity;
	/**
	 * Static so other classes can post here through getHandler; each onAttach overwrites it, so it
	 * belongs to the instance attached last.
	 */
	private static Handler handler;	//异步线程中通信的handler
	/**
	 * Sort type from the last sortByCount call, reused when case 2 re-sorts after a merge; starts
	 * at 0.
	 */
	private int sortType = 0;

	public static Handler getHandler() {
		return handler;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	   	this.activity = activity;
        // Built on the main thread that runs onAttach, so handleMessage may touch the list and
        // adapter. Messages must not arrive before onActivityCreated has run findView, because
        // listDate and adapter are null until then.
        handler = new Handler(this);
	}

    @Override
    public void onInflate(Activity activity, AttributeSet attrs,
    		Bundle savedInstanceState) {
    	super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_vistors_view_layout, container, false);
    }

    //加载组件
	private void findView(){
		listview = (ListViewCanRefresh) getView().findViewById(
				R.id.web_vistors_listview);
		listview.setOnItemClickListener(new openVistorsInfo());
		listview.setonRefreshListener(new refreshList());
		listDate = new ArrayList<VistorsEntity>();
		adapter = new VistorsViewAdapter(listDate, activity);
		listview.setAdapter(adapter);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	findView();
    }

    //根据次数排序
    public void sortByCount(int sortType){
    	this.sortType = sortType;
    	// The first comparator argument is 1 here and 0 in the time-sorted fragment; sortType is
    	// passed through unchanged.
    	VistorsEntityCompartor comparator = 
    			new VistorsEntityCompartor(1,
    					sortType);
    	Collections.sort(listDate, comparator);
    	adapter.notifyDataSetChanged();
    	// Position 1 is the first visitor row, because the refresh header takes position 0.
    	listview.setSelection(1);
    }

	@Override
	public boolean handleMessage(Message msg) {
		// what 0 carries a sort type as text, 1 a full List<VistorsEntity>, 2 one VistorsEntity
		// and 3 a khid string; other values are ignored.
		switch (msg.what) {
		case 0://点击按钮检索指定条件的用户
			// msg.obj.toString() must parse as an int, such as "1", or parseInt throws
			// NumberFormatException on the main thread.
			sortByCount(Integer.parseInt(msg.obj.toString()));
			break;
		case 1://初始化数据
			if(listDate!=null){
				listDate.clear();
			}
			listDate.addAll((List<VistorsEntity>) msg.obj);
			adapter.notifyDataSetChanged();
			// A fresh load is always sorted with type 0, which also resets sortType.
			sortByCount(0);
			break;
		case 2:	//手机端发送过来数据
			VistorsEntity entity = 
						(VistorsEntity) msg.obj;
			if (entity == null) {
				return false;
			}
			int len = listDate.size();
			// Replaces an entry with the same khid: for A,B,C and a new B, index 1 is removed and
			// B is appended, giving A,C,B before the re-sort. The break is needed because removal
			// shifts later indices and len is now one too large.
			for (int i = 0; i < len; i++) {
				if (entity.getKhid().equals(
						listDate.get(i).getKhid())) {
					listDate.remove(i);
					break;
				}
			}
			listDate.add(entity);
			sortByCount(sortType);
			break;
		case 3://去掉某个用户
			String khid = msg.obj.toString();
			int len3 = listDate.size();
			for (int i = 0; i < len3; i++) {
				if (khid.equals(listDate.get(i).getKhid())) {
					listDate.remove(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return false;
	}

	//点击按钮，显示用户信息
	class openVistorsInfo implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//启用用户信息界面（列表第一项是刷新头）
			Intent intent = new Intent(activity, ShowViestorsInfoActivity.class);
			// Subtracts 1 for the header row, so tapping position 3 opens listDate.get(2).
			intent.putExtra("entity", (Serializable)listDate.get(position-1));
			activity.startActivity(intent);
		}

	}

	//刷新数据的监听
		class refreshList implements ListViewCanRefresh.OnRefreshListener{
			@Override
			public void onRefresh() {
				//判断是否有网页访客查看权限
				String wzfkck = ConfigManger.getInstance(activity).getString("webvistorcheck_permission");
				// Only "admin" or "1" allow a refresh; otherwise a toast is shown and
				// onRefreshComplete is still called so the pull ends.
				if(!(wzfkck.equals("admin") || wzfkck.equals("1"))){
					Filestool.ShowToast(activity, activity.getResources().getString(
							R.string.not_set_wzfkck));
					listview.onRefreshComplete();
					return;
				}
				//判断是否有网页访客查看权限结束
				new AsyncTask<Void, Void, List<VistorsEntity>>() {
					@Override
					protected List<VistorsEntity> doInBackground(Void... params) {
						// Runs on a worker thread and only posts what 0 to fragmentMain_vistors's
						// handler. It returns null, so onPostExecute receives no data and the list
						// changes only through handleMessage.
						fragmentMain_vistors.getHandler().sendMessage(Message.obtain(null, 0));
						return null;
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The list is set to always-scroll while the request runs, and
						// onPostExecute sets it back to disabled.
						listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}

					@Override
					protected void onPostExecute(List<VistorsEntity> result) {
						super.onPostExecute(result);
						listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						listview.onRefreshComplete();
					}

				}.execute();
			}

		}
}
