/*
 * Shows the signed-in user's dynamic messages, read from the local SQLite Product table, in a
 * list, and reloads them in onStart and whenever a Tab_Dynamic message reaches the static handler.
 * Tapping a row marks it read and opens a screen chosen by its type. Long-pressing a row opens a
 * dialog whose handler soft-deletes that row or all of the user's rows by setting isread to 2.
 * MarketMessageEntities is the list given to the adapter, and every path changes it in place
 * before calling notifyDataSetChanged. Calls must run in lifecycle order: onAttach creates the
 * handler, onCreate gets the database and config helpers, and onActivityCreated binds the list and
 * adapter before onStart queries.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.MarketMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.dynamic.DynamicProduct;
import com.galvatro.android53kf.activity.dynamic.DynamicSysMessage;
import com.galvatro.android53kf.adapter.DynamicAdapter;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.Notification53Manager;
import com.galvatro.android53kf.widget.AlertDialogBychuanshao;
import com.galvatro.android53kf.widget.AlertDialogItemMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * @descripetion 动态消息列表碎片
 */
public class fragmentMain_dynamic extends Fragment implements Handler.Callback {
	private static final String TAG = "fragmentMain_dynamic";
	public static final int Tab_Dynamic = 1011;
	/**
	 * Static, so other code can reach the fragment through getHandler. It is null until the first
	 * onAttach and is replaced by each later attach.
	 */
	private static Handler handler = null;
	private Activity activity;
	private SqlDbMethod dbMethod;
	private ConfigManger configManger;
	private ListView dynamic_list;
	private DynamicAdapter dynamicAdapter;
	private AlertDialogBychuanshao dialogBychuanshao;
	private String myid;
	//弹出对话框的选项列表
	List<AlertDialogItemMessage> alertDialogItemMessagelist = new ArrayList<AlertDialogItemMessage>();
	/**
	 * The delete listener acts on the clicked dialog position, not on these ids, so the order in
	 * which DeleteDynamic and DeleteAllDynamic are added decides which action runs.
	 */
	AlertDialogItemMessage DeleteDynamic = new AlertDialogItemMessage("删除动态", 1);
	AlertDialogItemMessage DeleteAllDynamic = new AlertDialogItemMessage("删除所有动态", 3);
	/**
	 * 动态列表的数据
	 */
	private List<MarketMessage> MarketMessageEntities = new ArrayList<MarketMessage>();

	public static Handler getHandler() {
		return handler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		handler = new Handler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.logD(TAG, "onCreate");
		dbMethod = SqlDbMethod.getInstance(activity);
		configManger = ConfigManger.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dynamic_layout, container,
				false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// FindView must run before InitData because InitData sets the adapter on dynamic_list. A
		// failure is only logged, which leaves dynamicAdapter null, so the later ShowDynamicItems
		// throws inside onStart's catch.
		try {
			FindView();
			InitData();
		} catch (Exception e) {
			android.util.Log.e(TAG, "onActivityCreated:" + e.toString());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Runs on every start, so coming back from a detail screen shows rows marked read or
			// deleted there.
			ShowDynamicItems();
		} catch (Exception e) {
			android.util.Log.e(TAG, "" + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Recycles each bitmap in the adapter's map, skipping null entries and bitmaps that
			// are already recycled.
			if (dynamicAdapter != null) {// 回收所有bitmap对象
				for (Bitmap bitmap : dynamicAdapter.getBitMaps().values()) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "onDestroy:" + e.toString());
		}
	}

	/**
	 * 初始化 控件
	 */
	private void FindView() {
		dynamic_list = (ListView) getView().findViewById(R.id.dynamic_list);
		dynamic_list.setOnItemClickListener(new OnListItemClickListener());
		dynamic_list.setOnItemLongClickListener(new DeleteItemListener());
	}

	/**
	 * 初始化数据
	 */
	private void InitData() {
		dynamicAdapter = new DynamicAdapter(activity, MarketMessageEntities);
		dynamic_list.setAdapter(dynamicAdapter);
	}

	protected AlertDialogBychuanshao getAlertDialog(
			String name,
			int position,
			String dtid,
			List<AlertDialogItemMessage> dialogItemMessages) {
		// A dialog that is showing is reused and keeps the delete_dynamic bound to its earlier
		// position and dtid. Otherwise a new dialog is built for the row just pressed.
		if (dialogBychuanshao == null || !dialogBychuanshao.isShowing())
			dialogBychuanshao = new AlertDialogBychuanshao(activity, name,
					dialogItemMessages, new delete_dynamic(position, dtid));
		return dialogBychuanshao;

	}

	/**
	 * 展示动态数据
	 */
	private void ShowDynamicItems() {
		// isread <> 2 leaves out soft-deleted rows, and grouping by dtid and type collapses
		// duplicates into one row per pair. A null result leaves the current list unchanged.
		myid = configManger.getString("UserId");
		// 在SqlLite数据库里查询未删除的动态
		List<MarketMessage> entities = dbMethod
				.SelectSQL(
						"select * from Product where userid = ? and isread <>2 group by dtid,type",
						new String[] { myid }, new MarketMessage());

		if (entities != null) {
			// 刷新动态列表
			MarketMessageEntities.clear();
			MarketMessageEntities.addAll(entities);
			dynamicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 启动不同类型的动态查看界面
	 * 
	 * @param entity
	 */
	private void StartSysDynamicActivity(MarketMessage entity) {
		// 将信息设置为已读
		setThisMessageisRead(entity.getUserid(), entity.getDtid(),
				entity.getType());
		// Type "1" opens DynamicSysMessage with the title and content. Type "0" opens
		// DynamicProduct with the type and dtid. Any other type is only marked read.
		if ("1".equals(entity.getType())) {
			Intent intent = new Intent(activity, DynamicSysMessage.class);
			intent.putExtra("KeyTitle", entity.getTitle());
			intent.putExtra("KeyContent", entity.getContent());
			activity.startActivity(intent);
		} else {
			if ("0".equals(entity.getType())) {
				Intent intent = new Intent(activity, DynamicProduct.class);
				intent.putExtra("Key_Type_Dynamic",
						entity.getType());
				intent.putExtra("Key_Dtid_Dynamic", entity.getDtid());
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 将这一条资讯设置为已读
	 */
	private void setThisMessageisRead(String userid, String dtid, String type) {
		// The notification id is the dtid as an integer. A non-numeric dtid skips the cancel, but
		// the row is still marked read.
		if (Filestool.isNum(dtid))
			Notification53Manager.getInstance(activity).cancel(
					Integer.valueOf(dtid));
		// 将该条信息设定为已读
		dbMethod.execSQL(
				"update Product set isread = '1' where userid=? and dtid=? and  type=? ",
				new String[] { userid, dtid, type });
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			// Returning false for other message codes lets the Handler's own handleMessage process
			// them.
			switch (msg.what) {
			case Tab_Dynamic:
				ShowDynamicItems();
				return true;
			default:
				return false;
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "" + e.toString());
			return false;
		}
	}

	/**
	 * @descripetion 点击一条动态，打开动态查看界面
	 */
	class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.dynamic_list:
				try {
					StartSysDynamicActivity(MarketMessageEntities.get(position));
				} catch (Exception e) {
					android.util.Log.e(TAG, "OnListItemClickListener: "+e.toString());
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 删除动态的事件监听
	 */
	class delete_dynamic implements AdapterView.OnItemClickListener {
		/**
		 * Fixed when the dialog is created. It picks both the row to remove and the type used in
		 * the update.
		 */
		private int item_position;
		private String dtid;

		public delete_dynamic(int position, String dtid) {
			this.item_position = position;
			this.dtid = dtid;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			myid = configManger.getString("UserId");
			if (position == 0) {// 如果点击了删除动态
				// The update matches dtid, user and the row's type. On success only the local row
				// at item_position is removed: for example, deleting at 1 turns [A,B,C] into [A,C]
				// without a new query.
				boolean flag = dbMethod.execSQL(
						"update Product set isread = 2 where dtid = ? and userid = ? and type = ?",
						new String[] { dtid, myid, MarketMessageEntities.get(item_position).getType() });
				if (flag) {
					MarketMessageEntities.remove(item_position);
					dynamicAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(activity, "删除动态失败", Toast.LENGTH_SHORT).show();
				}

			} else if (position == 1) {// 如果点击了删除所有动态
				// Marks every row of the user deleted, whatever its dtid or type.
				boolean flag = dbMethod.execSQL(
						"update Product set isread = 2 where userid = ?",
						new String[] { myid });
				if (flag) {
					MarketMessageEntities.clear();
					dynamicAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(activity, "删除动态失败", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs for any clicked position and whether or not the update succeeded.
			dialogBychuanshao.dismiss();
		}
	}

	/**
	 * 长按删除动态列表的监听
	 */
	class DeleteItemListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			MarketMessage ms = MarketMessageEntities.get(position);

			// The option list is a shared field, so it is cleared before refilling to avoid
			// duplicate entries on repeated long presses.
			alertDialogItemMessagelist.clear();
			alertDialogItemMessagelist.add(DeleteDynamic);
			alertDialogItemMessagelist.add(DeleteAllDynamic);

			getAlertDialog(ms.getTitle(), position, ms.getDtid(),
					alertDialogItemMessagelist);
			if (!dialogBychuanshao.isShowing())
				dialogBychuanshao.show();
			return true;
		}

	}
}
