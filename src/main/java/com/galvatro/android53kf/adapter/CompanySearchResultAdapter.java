package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.Tcp53Response.Tcp53QCOMDetailResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Company search results. Rows are cached by company id rather than by position.
 */
public class CompanySearchResultAdapter extends BaseAdapter {

	private static final String TAG = "CompanyContactSearchResult";

	private Context context;

	private List<Tcp53QCOMDetailResponse> mDataList;

	private LayoutInflater mInflater;

	private Map<String, View> viewMap = new HashMap<String, View>();

	public CompanySearchResultAdapter(Context context,
			List<Tcp53QCOMDetailResponse> dataList) {
		this.context = context;
		mDataList = dataList;

		mInflater = LayoutInflater.from(context);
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
		Tcp53QCOMDetailResponse response = mDataList.get(position);
		View v;
		// Because rows are keyed by company id, a row follows its company when results reorder.
		// A cached row is reused only while it is not attached to a parent. A cached row keeps the
		// name set when it was first built.
		if (viewMap.containsKey(response.getCompany_id())
				&& viewMap.get(response.getCompany_id()).getParent() == null) {
			v = viewMap.get(response.getCompany_id());
		} else {
			v = mInflater.inflate(R.layout.item_list_searchcompany_result, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.item_list_contactcompany_name_tv = (TextView) v
					.findViewById(R.id.item_list_contactcompany_name_tv);
			viewHolder.item_list_contactcompany_name_tv.setText(response
					.getCompany_name());
			viewMap.put(response.getCompany_id(), v);
		}

		return v;
	}

	static class ViewHolder {
		public TextView item_list_contactcompany_name_tv;
	}
}
