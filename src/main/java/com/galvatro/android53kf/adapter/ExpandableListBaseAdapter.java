/*
 * Backs a two-level expandable contact list from a list of group maps and a parallel list of
 * child-map lists. When a child row is first built, group 0 gets a company layout and group 1 a
 * friend layout. Group and child views are built once and then cached, by group position and by
 * the child's "KEY_userid" value. Later calls return that same view object and only refresh the
 * positions, the header text and the star icon. Head images load asynchronously through
 * ResGetHelper, and the callback stores each rounded bitmap by path in bitmaps, which getHeadimg
 * checks first. The FriendsFilter from getFilter swaps mChildData for a filtered copy and calls
 * notifyDataSetChanged.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.PinYinHelper;
import com.galvatro.android53kf.unit.ResGetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListBaseAdapter extends BaseExpandableListAdapter{
	
	private final static String TAG="ExpandableListBaseAdapter";
	private Filter filter;//过滤搜索信息
	/**
	 * Group views cached by group position; getGroupView returns the cached view instead of the
	 * convertView it is handed, so each group keeps one view object for the adapter's lifetime.
	 */
	private Map<Integer,View> viewFatherMap=new HashMap<Integer,View>();//保存父层视图
	/**
	 * Child views cached by the child map's "KEY_userid" value; two children with the same id
	 * share one view, and a missing id is stored under the null key.
	 */
	private Map<String,View> viewChildMap=new HashMap<String,View>();//保存子层视图
	/**
	 * Filled only by ResGetHeadimgCallback, keyed by image path, and read by getHeadimg before any
	 * new load is started.
	 */
	private Map<String,HeadimgBitmap> bitmaps=new HashMap<String,HeadimgBitmap>();//保存已加载的头像
	private List<Map<String,String>> mFatherData;//父级
	/**
	 * Indexed in parallel with mFatherData: mChildData.get(i) holds the children of group i.
	 * FriendsFilter.publishResults replaces this reference, so after filtering the displayed list
	 * is no longer the one the caller passed in.
	 */
	private List<List<Map<String,String>>> mChildData;//子集
	private LayoutInflater mInflater;
	
	private Context context;
	public View.OnClickListener onClickListener;//自定义的监听器
	
	public ExpandableListBaseAdapter(Context context,List<Map<String,String>> mFatherData,List<List<Map<String,String>>> mChildData,View.OnClickListener onClickListener){
		this.context=context;
		this.mChildData=mChildData;
		this.mFatherData=mFatherData;
		this.onClickListener=onClickListener;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getGroupCount() {
		return mFatherData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Yields 0 when the outer list is empty, and also when groupPosition has no list (the
		// exception is logged), e.g. two groups but only one child list gives group 1 a count of
		// 0.
		int size=0;
		System.out.println("groupPosition: "+groupPosition);
		try{	
			size=mChildData.size()==0?0:mChildData.get(groupPosition)
				.size();
		}catch(Exception e){
			android.util.Log.e(TAG, e.toString());
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mFatherData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Only a recycled view whose tag is the string "debug_key" takes this path; views inflated
		// below carry a ViewHolderFather tag instead.
		if (null != convertView && convertView.getTag()!=null && "debug_key".equals(convertView.getTag())) {
			changeExpandedFatherOnScroll(groupPosition, isExpanded, convertView);
		}
		// A cached view wins over convertView, but its header text and arrow are still recomputed
		// because the child count and expanded state can change between calls.
		if(viewFatherMap.containsKey(groupPosition)){
			convertView=viewFatherMap.get(groupPosition);
			changeExpandedFather(groupPosition, isExpanded, convertView);
		}else{
			convertView = mInflater.inflate(R.layout.item_list_contact_father, null);
			ViewHolderFather viewHolderFather=new ViewHolderFather();
			viewHolderFather.father_imv=(ImageView) convertView.findViewById(R.id.item_list_contact_father_imv);
			viewHolderFather.father_tv=(TextView) convertView.findViewById(R.id.item_list_contact_father_tv);
			convertView.setTag(viewHolderFather);
			changeExpandedFather(groupPosition, isExpanded, convertView);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Cache hit by user id: only group 1 refreshes its star icon, while the name, note and
		// head image stay as they were first bound.
		if(viewChildMap.containsKey(mChildData.get(groupPosition).get(childPosition).get("KEY_userid"))){
			convertView=viewChildMap.get(mChildData.get(groupPosition).get(childPosition).get("KEY_userid"));
			switch(groupPosition){
				case 1:{
					// A missing "KEY_isStartFriend" counts as 0, which hides the star; the value
					// is parsed with Integer.valueOf, outside any try/catch here.
					isMyStartFriend(mChildData.get(groupPosition).get(childPosition).get("KEY_isStartFriend")!=null?Integer.valueOf(mChildData.get(groupPosition).get(childPosition).get("KEY_isStartFriend").toString()):0, ((ViewHolderFriendChild) convertView.getTag()).item_list_contact_star_imv);break;//处理朋友
				}
				default:break;
			}
			// Position tags are rewritten on every call so anything reading them from a cached
			// view gets the current group and child index.
			convertView.setTag(R.string.Key_groupPosition, groupPosition);
			convertView.setTag(R.string.Key_childPosition, childPosition);
		}else{
			// Only groups 0 and 1 build a view; any other group keeps whatever convertView was
			// passed in.
			switch(groupPosition){
				case 0:{
					try{
						// getCompanyView ignores the convertView it receives and always inflates a
						// fresh layout, as does getFriendView.
						convertView=getCompanyView(convertView);
						bindCompanyView(convertView, mChildData.get(groupPosition).get(childPosition),childPosition);
					}catch(Exception e){
						android.util.Log.e(TAG, e.toString());
					}
					break;//处理公司
				}
				case 1:{
					try{
						convertView=getFriendView(convertView);
						bindFriendView(convertView, mChildData.get(groupPosition).get(childPosition),childPosition);
					}catch(Exception e){
						android.util.Log.e(TAG, e.toString());
					}
					break;//处理朋友
				}
				default:break;
			}
			// Cached after binding, so the next request for the same user id skips both inflation
			// and binding.
			viewChildMap.put(mChildData.get(groupPosition).get(childPosition).get("KEY_userid"), convertView);
			convertView.setTag(R.string.Key_groupPosition, groupPosition);
			convertView.setTag(R.string.Key_childPosition, childPosition);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private void changeExpandedFather(int groupPosition,boolean isExpanded,View convertView){
		try{
			ViewHolderFather viewHolderFather=(ViewHolderFather) convertView.getTag();
			// Header text is the group's "key_fatherName" value plus the child count, e.g. name
			// "Friends" with 5 children shows "Friends(5)".
			viewHolderFather.father_tv.setText(((Map) getGroup(groupPosition)).get("key_fatherName") + "(" + getChildrenCount(groupPosition) + ")");
			if(isExpanded){//展开
				viewHolderFather.father_imv.setBackgroundResource(R.drawable.user_list_up);
			}else{//合并
				viewHolderFather.father_imv.setBackgroundResource(R.drawable.user_list_down);
			}
		}catch(Exception e){
			android.util.Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Same header refresh as changeExpandedFather, but looks the views up by id instead of through
	 * a holder, and has no try/catch.
	 */
	private void changeExpandedFatherOnScroll(int groupPosition,boolean isExpanded,View convertView){
		ImageView father_imv = (ImageView) convertView.findViewById(R.id.item_list_contact_father_imv);
		TextView father_tv = (TextView) convertView.findViewById(R.id.item_list_contact_father_tv);
		father_tv.setText(((Map) getGroup(groupPosition)).get("key_fatherName") + "("+ getChildrenCount(groupPosition) + ")");
		if(isExpanded){//展开
			father_imv.setBackgroundResource(R.drawable.user_list_up);
		}else{//合并
			father_imv.setBackgroundResource(R.drawable.user_list_down);
		}
	}
	
	/**
	 * 返回公司 布局
	 * @return
	 */
	private View getCompanyView(View convertView){
		convertView = mInflater.inflate(R.layout.item_list_company, null);
		ViewHolderFatherChild fatherChild=new ViewHolderFatherChild();
		fatherChild.item_list_company_imv=(ImageView) convertView.findViewById(R.id.item_list_company_imv);
		fatherChild.item_list_company_name_tv=(TextView) convertView.findViewById(R.id.item_list_company_name_tv);
		fatherChild.item_list_company_imgv=(ImageView) convertView.findViewById(R.id.item_list_company_imgv);
		convertView.setTag(fatherChild);
		return convertView;
	}
	
	/**
	 * 绑定公司视图
	 * @param convertView
	 * @param data
	 * @param childPosition
	 */
	private void bindCompanyView(View convertView,Map<String,?> data,int childPosition){
		try{
			ViewHolderFatherChild fatherChild=(ViewHolderFatherChild) convertView.getTag();
			String headPath=(String) data.get("Key_childHeadimg");
			
			getHeadimg(headPath, fatherChild.item_list_company_imv);
			
			String companyName=(String) data.get("Key_childName");
			// Null or empty name falls back to a placeholder so the row is never blank.
			if(TextUtils.isEmpty(companyName)){
				companyName="未命名公司";
			}
			fatherChild.item_list_company_name_tv.setText(companyName);
			com.galvatro.android53kf.unit.Log.v(TAG,"onClickListener:"+data.get("KEY_userid"));
			// The user id is put on the clickable image so the shared onClickListener can tell
			// which company row was tapped.
			fatherChild.item_list_company_imgv.setTag(R.string.Key_userid, data.get("KEY_userid"));
			fatherChild.item_list_company_imgv.setOnClickListener(onClickListener);
			
			convertView.setTag(R.string.Key_userid, data.get("KEY_userid"));
		}catch(Exception e){
			android.util.Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * 返回朋友布局
	 * @return
	 */
	private View getFriendView(View convertView){
		convertView = mInflater.inflate(R.layout.item_list_contact, null);
		ViewHolderFriendChild friendChild=new ViewHolderFriendChild();
		friendChild.item_list_contact_imv=(ImageView) convertView.findViewById(R.id.item_list_contact_imv);
		friendChild.item_list_contact_name_tv=(TextView) convertView.findViewById(R.id.item_list_contact_name_tv);
		friendChild.item_list_contact_star_imv=(ImageView) convertView.findViewById(R.id.item_list_contact_star_imv);
		friendChild.item_list_contact_note_tv=(TextView) convertView.findViewById(R.id.item_list_contact_note_tv);
		convertView.setTag(friendChild);
		return convertView;
	}
	
	private void bindFriendView(View convertView,Map<String,?> data,int childPosition){
		try{
			ViewHolderFriendChild friendChild=(ViewHolderFriendChild) convertView.getTag();
			String headPath=(String) data.get("Key_childHeadimg");
			
			getHeadimg(headPath, friendChild.item_list_contact_imv);
			
			String friendName=(String) data.get("Key_childName");
			if(TextUtils.isEmpty(friendName)){
				friendName="未命名";
			}
			friendChild.item_list_contact_name_tv.setText(friendName);
			// Read under the key "Key_chileNote" as spelled; the note view is set to GONE when
			// empty so it takes no space in the row.
			String friendNote=(String) data.get("Key_chileNote");
			if(TextUtils.isEmpty(friendNote)){
				friendChild.item_list_contact_note_tv.setVisibility(View.GONE);
			}else{
				friendChild.item_list_contact_note_tv.setVisibility(View.VISIBLE);
				friendChild.item_list_contact_note_tv.setText(friendNote);
			}
			
			// Stays 0 when the key is absent, which hides the star.
			int isStart=0;
			if(data.get("KEY_isStartFriend")!=null){
				isStart=Integer.valueOf(data.get("KEY_isStartFriend").toString());
			}
			isMyStartFriend(isStart, friendChild.item_list_contact_star_imv);
			
			convertView.setTag(R.string.Key_userid, data.get("KEY_userid"));
		}catch(Exception e){
			android.util.Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * 0 hides the star and 1 shows it; any other value leaves the current visibility as it is.
	 */
	private void isMyStartFriend(int isStartFriend,View v){
		switch(isStartFriend){
			case 0: 	v.setVisibility(View.GONE);break;
			case 1: 	v.setVisibility(View.VISIBLE);break;
			default: break;
		}
	}
	
	
	protected void getHeadimg(String headPath,ImageView imageView){
		//异步加载头像
		if(bitmaps.containsKey(headPath)){
			if(bitmaps.get(headPath).getHeadimg().equals(headPath)){
				imageView.setImageBitmap(bitmaps.get(headPath).getBitmap());//设置对应的头像
			}
		}else if(null!=imageView && !TextUtils.isEmpty(headPath)){
			ResGetHelper resGetHelper=new ResGetHelper(context);
			imageView.setTag(R.string.KeyUserHeadimg_tag,headPath);
			resGetHelper.getAsynHeadimg(headPath, imageView,new ResGetHeadimgCallback());
		}else{
			// Reached when the path is null or empty and not cached; the image is cleared so no
			// earlier picture remains.
			imageView.setImageBitmap(null);
		}
	}
	
	public static class ViewHolderFather{
		public ImageView father_imv;
		public TextView father_tv;
	}

	public static class ViewHolderFatherChild{
		public ImageView item_list_company_imv;
		public TextView item_list_company_name_tv;
		public ImageView item_list_company_imgv;
	}
	
	public static class ViewHolderFriendChild{
		public ImageView item_list_contact_imv;
		public TextView item_list_contact_name_tv;
		public ImageView item_list_contact_star_imv;
		public TextView item_list_contact_note_tv;
	}
	
	/**
	 * The filter is created once: the NameKey and child-list reference from the first call are
	 * kept, later keys are ignored, and every run filters that original list.
	 */
	public Filter getFilter(String NameKey){
		if(null==filter){
			filter=new FriendsFilter(mChildData,NameKey);
		}
		return filter;
	}
	
	class FriendsFilter extends Filter{
		
		private List<List<Map<String,String>>> mmChildData;
		private String NameKey;
		
		public FriendsFilter(List<List<Map<String,String>>> mChildData,String NameKey){
			mmChildData=mChildData;
			this.NameKey=NameKey;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {//默认是在子线程中过滤
			FilterResults results=new FilterResults();
			// An empty or null constraint restores the full original list.
			if (null == constraint || constraint.length() == 0 ) {
				results.values=mmChildData;
				results.count=mmChildData.size();
			}else{
				// One output list is added per input group, even when nothing matches, so group
				// indexes still line up with mFatherData.
				List<List<Map<String, String>>> mList = new ArrayList<List<Map<String, String>>>();
				for(List<Map<String,String>> listMap : mmChildData){
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for(Map<String,String> map : listMap){
						String value = map.get(NameKey);
						if(null==value){
							continue;
						}
						String con = constraint.toString();
						// If Filestool.isAllWordAndNum accepts the constraint, the value's
						// PinYinHelper initials and full spelling are both prefix-matched;
						// otherwise the raw value is searched for the constraint as a substring.
						if(Filestool.isAllWordAndNum(con)) {
							String strHead = PinYinHelper.getPinYinHeadChar(value);
							String strQuan = PinYinHelper.getPingYin(value);
							if(strHead.startsWith(con) || strQuan.startsWith(con)){
								list.add(map);
							}
						} else {
							if (value.indexOf(constraint.toString()) > -1) {
								list.add(map);
							}
						}
					}
					mList.add(list);
				}
				results.values= mList;
				// Count is the number of groups, not the number of matching children.
				results.count=mList.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {//执行完过滤后将结果通知ui更新 运行在UI线程
			// Runs on the UI thread; the view cache keyed by user id still returns the views built
			// before filtering.
			mChildData=(List<List<Map<String, String>>>) results.values;
			ExpandableListBaseAdapter.this.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Returns the live cache map itself, so changes made through it affect getHeadimg.
	 */
	public Map<String,HeadimgBitmap> getBitmaps(){
		return bitmaps;
	}
	
	/**
	 * 异步加载头像的回调
	 *
	 */
	class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening{

		@Override
		public void ResCallback(Object object,ImageView imageView) {
			if(null!=object && null!=imageView){
				try{
					// Rounded before display, so the cache holds the rounded bitmap.
					Bitmap bitmap=Filestool.getRoundedCornerBitmap((Bitmap) object);
					imageView.setImageBitmap(bitmap);
					// The key is read from the ImageView's tag at callback time, so if getHeadimg
					// re-tagged it for another path in between, the bitmap is stored under that
					// newer path.
					bitmaps.put(imageView.getTag(R.string.KeyUserHeadimg_tag).toString(), new HeadimgBitmap(imageView.getTag(R.string.KeyUserHeadimg_tag).toString(), bitmap));
				}catch(Exception e){
					android.util.Log.e(TAG, "ResGetHeadimgCallback "+e.toString());
				}
			}
		}
	}
}
