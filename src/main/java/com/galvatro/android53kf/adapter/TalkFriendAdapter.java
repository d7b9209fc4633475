package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.TalkFriendEntity;
import com.galvatro.android53kf.unit.ResGetHelper;

import java.util.List;

/**
 * The conversation list: a SearchRecordAdapter row without highlighting, plus the unread badge,
 * the star of a starred friend and the partner's own head image (when there is one).
 */
public class TalkFriendAdapter extends SearchRecordAdapter {

	public TalkFriendAdapter(Context context, List<TalkFriendEntity> talkFriendEntityList) {
		super(context, talkFriendEntityList, null);
	}

	/**
	 * The head image is cached in getBitmaps() under the partner's userid. Its tag
	 * KeyUserHeadimg_tag also lets getView reuse the row while the head image is unchanged.
	 */
	@Override
	protected void InitDataView(TalkFriendEntity entity, ViewHolder viewHolder) {
		super.InitDataView(entity, viewHolder);
		caleNotReadNum(entity, viewHolder.item_list_talk_newmessagenum_imv);
		isMyStartFriend(entity, viewHolder.item_list_talk_name_tv.getRootView().findViewById(R.id.item_list_talk_star_imv));
		ImageView head = viewHolder.item_list_talk_headimg_imv;
		if (!TextUtils.isEmpty(entity.getHeadimg())) {
			head.setTag(entity.getUserid());
			head.setTag(R.string.KeyUserHeadimg_tag, entity.getHeadimg());
			new ResGetHelper(head.getContext()).getAsynHeadimg(entity.getHeadimg(), head, new ResGetHeadimgCallback());
		}
	}
}
