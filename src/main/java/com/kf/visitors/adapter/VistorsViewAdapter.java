/*
 * Binds a list of VistorsEntity rows to a list view. Each row shows the visitor name, a head icon
 * picked from the entity's search type, a status label with a matching show or hide of the force
 * and invite row, and a check mark. Rows are inflated once and then recycled through a ViewHolder
 * kept in the view's tag, so every bind resets each field it touches. The force, invite and
 * head-image clicks do no work here: each posts a Message carrying the row's entity to the static
 * handler from fragmentMain_vistors.
 */
package com.kf.visitors.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kf.visitors.entity.VistorsEntity;
import com.kf959kf.kefu.R;
import com.galvatro.android53kf.activity.fragment.fragmentMain_vistors;

import java.util.List;

public class VistorsViewAdapter extends BaseAdapter {

    // 填充进集合的泛型
    private List<VistorsEntity> listDate;
    /**
     * Used for the layout inflater, the resources and the Glide requests, and held for the
     * adapter's whole life.
     */
    private Context context;

    // 构造方法
    public VistorsViewAdapter(List<VistorsEntity> listDate, Context context) {
        this.listDate = listDate;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Sizes the list from the backing list on each call, so a null list passed to the
        // constructor would throw here.
        return listDate.size();
    }

    @Override
    public Object getItem(int position) {
        return listDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids follow position and change if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle: inflate a new one, look each child
        // view up once and store them in a holder attached as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vistor_item_layout,
                    null);
            holder.itemVistorsHeadImage = (ImageView) convertView
                    .findViewById(R.id.vistor_icon);
            holder.itemVistorsName = (TextView) convertView
                    .findViewById(R.id.vistor_name);
            holder.itemCheck = (ImageView) convertView.findViewById(R.id.check);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.invite_and_force);
            holder.itemVistorForce = (TextView) convertView.findViewById(R.id.force_to_talk);
            holder.itemVistorInvite = (TextView) convertView.findViewById(R.id.invite_to_talk);
            holder.itemVistorStatus = (TextView) convertView.findViewById(R.id.vistor_status);

            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the holder stored when it was first inflated, so no findViewById
            // calls repeat.
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null) {
            // The entity is final so the click listeners below capture this row's entity; the
            // listeners are replaced on every bind, so a recycled row never sends the entity it
            // held before.
            final VistorsEntity entity = listDate.get(position);
            holder.itemVistorsName.setText(entity.getVistorsName());
            setHeadImage(holder, listDate.get(position).getSearchType());

            entity.getStatus();
            // Status 5 hides the force and invite row, and statuses 1, 2, 3, 4 and 6 show it. Any
            // other value clears the label and shows the row, so a recycled view keeps neither.
            if (entity.getStatus() == 6) {
                holder.itemVistorStatus.setText("对话已结束");
                if (View.GONE == holder.itemLayout.getVisibility()) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                }
            } else if (entity.getStatus() == 4) {
                holder.itemVistorStatus.setText("已拒绝");
                if (View.GONE == holder.itemLayout.getVisibility()) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                }
            } else if (entity.getStatus() == 5) {
                holder.itemVistorStatus.setText("对话中");
                holder.itemLayout.setVisibility(View.GONE);
            } else if (entity.getStatus() == 3) {
                holder.itemVistorStatus.setText("已邀请");
                if (View.GONE == holder.itemLayout.getVisibility()) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                }
            } else if (entity.getStatus() == 1) {
                if (View.GONE == holder.itemLayout.getVisibility()) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                }
                holder.itemVistorStatus.setText("浏览中");
            } else if (entity.getStatus() == 2) {
                if (View.GONE == holder.itemLayout.getVisibility()) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                }
                holder.itemVistorStatus.setText("排队中");
            } else {
                holder.itemVistorStatus.setText("");
                holder.itemLayout.setVisibility(View.VISIBLE);
            }
            // Both branches set visibility explicitly because a recycled row may still show the
            // mark from its earlier entity; for example, a row that showed a checked entity and is
            // reused for an unchecked one gets its mark hidden.
            if (entity.isChecked()) {
                holder.itemCheck.setVisibility(View.VISIBLE);
            } else {
                holder.itemCheck.setVisibility(View.GONE);
            }
            holder.itemVistorForce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = fragmentMain_vistors.forceToTalk;
                    msg.obj = entity;
                    // Force sends forceToTalk, invite sends inviteToTalk and the head image sends
                    // vistorInfo, each with the entity as obj.
                    fragmentMain_vistors.getHandler().sendMessage(msg);
                }
            });
            holder.itemVistorInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = fragmentMain_vistors.inviteToTalk;
                    msg.obj = entity;
                    fragmentMain_vistors.getHandler().sendMessage(msg);
                }
            });
            holder.itemVistorsHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the two listeners above, which build a new Message, this one takes a
                    // message from the handler's pool with the handler already set as its target.
                    Message message = fragmentMain_vistors.getHandler().obtainMessage();
                    message.what = fragmentMain_vistors.vistorInfo;
                    message.obj = entity;
                    fragmentMain_vistors.getHandler().sendMessage(message);
                }
            });
        }
        // Returns the inflated or recycled row, now bound to the entity at this position.
        return convertView;
    }

    @SuppressLint("NewApi")
    private void setHeadImage(ViewHolder holder, String searchType) {
        int dr;
        if ("Google".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_google;
            context.getResources().getDrawable(R.drawable.icon_google);
        } else if ("Yahoo".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_yahoo;
            context.getResources().getDrawable(R.drawable.icon_yahoo);
        } else if ("Sina".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_sina;
            context.getResources().getDrawable(R.drawable.icon_sina);
        } else if ("Sogou".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_sogou;
            context.getResources().getDrawable(R.drawable.icon_sogou);
        } else if ("163".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_163;
            context.getResources().getDrawable(R.drawable.icon_163);
        } else if ("Lycos".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("Aol".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("3721".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("Search".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("Soso".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_sogou;
            context.getResources().getDrawable(R.drawable.icon_sogou);
        } else if ("Zhongsou".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("Alexa".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("Bing".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_bing;
            context.getResources().getDrawable(R.drawable.icon_bing);
        } else if ("Yisou".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("Baidu".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_baidu;
            context.getResources().getDrawable(R.drawable.icon_baidu);
        } else if ("MSN".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("Tom".equalsIgnoreCase(searchType)) {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        } else if ("360".equalsIgnoreCase(searchType)) {
            dr = R.drawable.icon_360;
            context.getResources().getDrawable(R.drawable.icon_360);
        } else {
            dr = R.drawable.kf_head_icon;
            context.getResources().getDrawable(R.drawable.kf_head_icon);
        }
        // Loads the chosen resource through Glide, cropped to fill the image view; Glide replaces
        // any earlier load on the same view, so a recycled row shows the icon for its new entity.
        Glide.with(context).load(dr)
                .centerCrop().into(holder.itemVistorsHeadImage);
    }

    /**
     * Caches one row's child views so binding needs no view lookups; one instance lives in each
     * inflated row's tag.
     */
    private static class ViewHolder {
        private ImageView itemVistorsHeadImage;
        private TextView itemVistorsName;
        private ImageView itemCheck;
        private RelativeLayout itemLayout;
        private TextView itemVistorForce;
        private TextView itemVistorInvite;
        private TextView itemVistorStatus;
    }
}
