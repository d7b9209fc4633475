/*
 * Shows evaluation comments and sends the current user's unsent ones. getView builds each row once
 * per position, loads the head image asynchronously and renders expression codes in the text. For
 * an unsent message by this user, it shows a progress bar, ensures a mark id, saves the entity
 * through SqlDbMessage and sends it through MessageManager. That row's holder is kept in
 * viewTempMap under its mark id, and both caches are exposed to callers.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.SqlDbMessage;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTevaluationResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.ExpressionUtil;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ResGetHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EvaluateAdapter extends BaseAdapter {
	private static final String TAG = "EvaluateAdapter";
	private Context context;

	private List<Tcp53VDTevaluationResponse> mDataList;
	private LayoutInflater mInflater;
	private ConfigManger configManger;
	/**
	 * Rows keyed by position. While a position stays here, getView neither rebuilds nor resends
	 * it.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	/**
	 * Holders of rows whose send is in progress, keyed by mark id, so callers can find a row by
	 * its mark through getViewTempMap.
	 */
	private Map<String, ViewHolder> viewTempMap = new HashMap<String, ViewHolder>();
	private String myid;
	private String compand_id;

	public EvaluateAdapter(Context context,
			List<Tcp53VDTevaluationResponse> dataList, String compand_id) {
		this.context = context;
		mDataList = dataList;
		configManger = ConfigManger.getInstance(context);
		mInflater = LayoutInflater.from(context);
		// Read once here, so the own-message check uses the user id that was current when the
		// adapter was made.
		myid = ConfigManger.getInstance(context).getString("UserId");
		this.compand_id = compand_id;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Tcp53VDTevaluationResponse entity = mDataList.get(position);
		View fview;
		if (viewMap.containsKey(position)) {

			fview = viewMap.get(position);

		} else {
			ViewHolder viewHolder = new ViewHolder();
			fview = mInflater.inflate(R.layout.item_dynamic_product_evaluate,
					null);
			viewHolder.item_evaluateheadimg_imgv = (ImageView) fview
					.findViewById(R.id.item_evaluateheadimg_imgv);
			viewHolder.item_evaluatemsg_textv = (TextView) fview
					.findViewById(R.id.item_evaluatemsg_textv);
			viewHolder.item_evaluate_relayout = (RelativeLayout) fview
					.findViewById(R.id.item_evaluate_relayout);
			viewHolder.item_evaluate_bar = (ProgressBar) fview
					.findViewById(R.id.item_evaluate_bar);

			if(!TextUtils.isEmpty(entity.getHeadimg())){
				ResGetHelper resGetHelper = new ResGetHelper(context);

				viewHolder.item_evaluateheadimg_imgv.setTag("myhead");
				resGetHelper.getAsynHeadimg(entity.getHeadimg(),
						viewHolder.item_evaluateheadimg_imgv,
						new ResGetHeadimgCallback());
			}

			SpannableString sp = null;
			sp = ExpressionUtil.getExpressionString(context,
					entity.getEvaluation(),
					"\\{53b\\#[1-7][0-9]\\#\\}|\\{53b\\#[1-9]\\#\\}|\\{53b\\#73\\#\\}");
			viewHolder.item_evaluatemsg_textv.setText(sp);

			// Only this user's unsent evaluations are saved and sent. Other people's entries and
			// already sent ones are only displayed.
			if (entity.getIssend() == 0 && myid.equals(entity.getUserid())) {
				viewHolder.item_evaluate_bar.setVisibility(View.VISIBLE);
				String mark = "";
				// A missing mark id gets a fresh UUID written onto the entity before saving. The
				// database row, the outgoing message and the viewTempMap key then share one mark.
				if (entity.getMarkid() == null || "".equals(entity.getMarkid())) {
					mark = UUID.randomUUID().toString();
					entity.setMarkid(mark);
					sendOnlineMessageToTcp(entity);
				} else {
					mark = entity.getMarkid();
					sendOnlineMessageToTcp(entity);
				}
				// The entity rides on the progress bar, so whoever finds the holder by mark can
				// also reach the entity.
				viewHolder.item_evaluate_bar.setTag(
						R.string.KeyEvaluation_tag_entity, entity);
				viewTempMap.put(mark.toString(), viewHolder);
			}
			// The head image view is tagged on the row so it can be reached from the row view
			// alone.
			fview.setTag(R.string.KeyEvaluation_tag_headimgview,
					viewHolder.item_evaluateheadimg_imgv);

			viewMap.put(position, fview);
		}
		return fview;
	}
	
	private void sendOnlineMessageToTcp(Tcp53VDTevaluationResponse entity) {
		int setID = SqlDbMessage.getInstance(context).insert(entity);

		// An insert result of 0 counts as a failed save. The message is then logged and not sent.
		if (setID != 0) {
			sendMessage(entity);
		} else {
			Log.e(TAG, "保存数据异常");
		}
	}

	private void sendMessage(Tcp53VDTevaluationResponse entity) {
		MessageManager.SendMessage(
				context,
				MessageManager.getMessage(context,
						configManger.getString("TCP_localAdress"),
						configManger.getString("TCP_ServiceAdress"),
						MessageManager.getEDTbody(context, entity.getDtid(), "2", compand_id,
								entity.getEvaluation(), entity.getMarkid(),entity.getTitle()),
						10));
	}

	public Map<String, ViewHolder> getViewTempMap() {
		return viewTempMap;
	}

	public Map<Integer, View> getViewMap() {
		return viewMap;
	}

	public static class ViewHolder {
		public ProgressBar item_evaluate_bar;
		public ImageView item_evaluateheadimg_imgv;
		public TextView item_evaluatemsg_textv;
		public RelativeLayout item_evaluate_relayout;
	}

	/**
	 * Rounds the downloaded head image and sets it on the view. Unlike the other adapters, it
	 * keeps no bitmap cache.
	 */
	class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening {

		@Override
		public void ResCallback(Object object, ImageView headImg) {
			if (object != null && headImg != null) {
				try {
					Bitmap bitmap = Filestool
							.getRoundedCornerBitmap((Bitmap) object);
					headImg.setImageBitmap(bitmap);
				} catch (Exception ex) {
					Log.e(TAG, "ResGetHeadimgCallback " + ex.toString());
				}
			}
		};
	}

}
