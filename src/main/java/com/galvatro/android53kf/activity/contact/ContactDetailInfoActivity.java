/*
 * Shows one contact's profile and lets the user add them as a friend, open a chat, or toggle a
 * star mark. The profile fields come from intent extras, or, when the account extra is empty, from
 * a server query by userid whose reply reaches TcpAUSRCallback. FindView must run before
 * showItems, isMyFriend and isMyStartFriend, because those use the views it looks up. Friend and
 * star state are read from the local Relation table for the current user, whose id comes from the
 * config key "UserId". A successful add-friend reply stores a User row and a Relation row locally.
 */
package com.galvatro.android53kf.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SQL;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.SqlliteDB.SqlDbRelation;
import com.galvatro.android53kf.SqlliteDB.SqlDbUser;
import com.galvatro.android53kf.Tcp53Response.Tcp53QUSRDetailResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53QUSRResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ResGetHelper;
import com.galvatro.android53kf.widget.ImageViewBychuanshao;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailInfoActivity extends MainFramentActivity {
    private static final String TAG = "ContactDetailInfoActivity";
    /**
     * 左边的文字
     */
    private final static String BeginName = "beginName";
    /**
     * 右边的文字
     */
    private final static String SomeThingsIn = "someThingsIn";
    /**
     * Extra keys shared with callers; ContactSearchResultActivity fills every key here except
     * companyid, so companyid is null on that path.
     */
    public final static String intent_nickname = "nickname";
    public final static String intent_note = "note";
    public final static String intent_headimg = "headimg";
    public final static String intent_sex = "sex";
    public final static String intent_area = "area";
    public final static String intent_mobile = "mobile";
    public final static String intent_userid = "userid";
    public final static String intent_companyid = "companyid";
    public final static String intent_account = "account";
    public final static String intent_email = "email";
    public final static String intent_role = "role";

    private ListViewBychuanshao contactDetailInfo_list;
    private TextView contact_head_name_tv;
    private TextView contact_head_note_tv;
    private LinearLayout contactDetailInfo_addfriend_layout;
    private LinearLayout contactDetailInfo_ismyfriend_layout;
    private Button contactDetailInfo_addfriend_btn;
    private Button contactDetailInfo_sendmessage_btn;
    private ImageViewBychuanshao contact_head_imv;
    private ImageView contact_head_star_imv;
    private SimpleAdapter adapter;
    private Button contactDetailInfo_addstart_btn;

    /**
     * Receives the server replies; its listener is set in onStart.
     */
    private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
    private ResGetHelper resGetHelper;
    private ConfigManger configManger;
    private SqlDbMethod dbMethod;
    /**
     * Profile fields, first filled by GetData and overwritten by a Handler_QUSR reply; after
     * either step sex holds display text, not the raw code.
     */
    private String nickname;
    private String note;
    private String headimg;
    private String sex;
    private String area;
    private String mobile;
    private String userid;
    private String account;
    private String email;
    private String role;
    private String companyid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_detail_info);
        dbMethod = SqlDbMethod.getInstance(this);
        configManger = ConfigManger.getInstance(this);
        resGetHelper = new ResGetHelper(this);
        tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(this);
        // Any exception here is only logged, so the screen can stay open with no views filled.
        try {
            GetData();

            // An empty account means the intent data is incomplete. FindView and showItems are then
            // deferred to the Handler_QUSR reply. With no userid either, nothing can be looked up,
            // so the screen closes.
            if (TextUtils.isEmpty(account)) {
                if (!TextUtils.isEmpty(this.userid)) {
                    SearchFrind(this.userid);
                } else {
                    Filestool.ShowToast(this, "无法获取用户详细信息");
                    this.finish();
                }
            } else {
                FindView();
                showItems();

            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate:" + e.toString());
        }
    }

    @Override
    protected void onStart() {
        // A new callback is set each time the activity starts, so replies are routed to this
        // screen while it is visible.
        super.onStart();
        tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpAUSRCallback());
    }

    /**
     * Copies every extra into the fields; a missing extra leaves null. Sex maps "M" to 男 and any
     * other non-empty value, e.g. "F", to 女, while null or "" is kept as is.
     */
    private void GetData() {
        try {
            Intent intent = getIntent();

            this.nickname = intent.getStringExtra(intent_nickname);

            this.note = intent.getStringExtra(intent_note);

            this.headimg = intent.getStringExtra(intent_headimg);

            this.sex = intent.getStringExtra(intent_sex);
            if (!"".equals(this.sex) && this.sex != null) {
                this.sex = "M".equals(this.sex) ? "男" : "女";
            }

            this.area = intent.getStringExtra(intent_area);

            this.mobile = intent.getStringExtra(intent_mobile);

            this.userid = intent.getStringExtra(intent_userid);

            this.companyid = intent.getStringExtra(intent_companyid);

            this.account = intent.getStringExtra(intent_account);

            this.email = intent.getStringExtra(intent_email);

            this.role = intent.getStringExtra(intent_role);

        } catch (Exception e) {
            Log.e(TAG, "GetData "+e.toString());
        }
    }

    /**
     * userid must be non-null here, or the equals call below throws and only the caller's catch
     * sees it.
     */
    private void FindView() {
        // 得到listview的对象
        contactDetailInfo_list = (ListViewBychuanshao) findViewById(R.id.contactDetailInfo_list);

        contact_head_name_tv = (TextView) findViewById(R.id.contact_head_name_tv);
        contact_head_note_tv = (TextView) findViewById(R.id.contact_head_note_tv);
        contact_head_imv = (ImageViewBychuanshao) findViewById(R.id.contact_head_imv);
        contact_head_star_imv = (ImageView) findViewById(R.id.contact_head_star_imv);

        contact_head_name_tv.setText(nickname);
        contact_head_note_tv.setText(note);
        // The avatar is fetched only when headimg is non-empty, and the bitmap arrives later in
        // ResGetHeadimgCallback.
        if (!TextUtils.isEmpty(headimg)) {
            resGetHelper.setListening(new ResGetHeadimgCallback());
            resGetHelper.getHeadimg(headimg, contact_head_imv);
        }

        contactDetailInfo_addfriend_layout = (LinearLayout) findViewById(R.id.contactDetailInfo_addfriend_layout);
        contactDetailInfo_ismyfriend_layout = (LinearLayout) findViewById(R.id.contactDetailInfo_ismyfriend_layout);

        // On one's own profile both action layouts are hidden and the buttons below are never
        // wired up.
        if (this.userid.equals(configManger.getString("UserId"))) {// 是自己
            contactDetailInfo_ismyfriend_layout.setVisibility(View.GONE);
            contactDetailInfo_addfriend_layout.setVisibility(View.GONE);
        } else {
            // Looks for an enabled relation from the current user to this contact.
            List<Relation> Listfriends = dbMethod.SelectSQL("select * from Relation r where r.myid =? and  r.userid =?  and r.isAble =? ",
                    new String[]{configManger.getString("UserId"), this.userid, SQL.IsAble.True.getValue()},
                    new Relation());
            // Counts as a friend only if a row exists and the first row's userid matches.
            if (Listfriends != null && !Listfriends.isEmpty() && this.userid.equals(Listfriends.get(0).getUserid())) {//已经是好友
                isMyFriend(true);
            } else {// 还不是好友
                isMyFriend(false);
            }

            contactDetailInfo_sendmessage_btn = (Button) findViewById(R.id.contactDetailInfo_sendmessage_btn);
            contactDetailInfo_sendmessage_btn.setOnClickListener(new BtnClickListener());

            contactDetailInfo_addfriend_btn = (Button) findViewById(R.id.contactDetailInfo_addfriend_btn);
            contactDetailInfo_addfriend_btn.setOnClickListener(new BtnClickListener());

            contactDetailInfo_addstart_btn = (Button) findViewById(R.id.contactDetailInfo_addstart_btn);
            contactDetailInfo_addstart_btn.setOnClickListener(new BtnClickListener());

            // Star state comes from the first row. With no row, the tag "1" makes the first press
            // star the contact.
            if (Listfriends != null && Listfriends.size() > 0) {
                Relation relation = Listfriends.get(0);
                isMyStartFriend(relation.getIsStartFriend(), false);
            } else {
                contactDetailInfo_addstart_btn.setTag("1");
            }
        }
    }

    /**
     * 是不是星标好友
     *
     * @param state    0 不是星标好友，1 是星标好友
     * @param isUpdate 是否同时更新数据库
     */
    private void isMyStartFriend(int state, boolean isUpdate) {
        // The button tag always holds the opposite of the shown state, so each click toggles. For
        // example, state 0 shows "好友加星" with tag 1, and a click calls this with 1 and true, which
        // writes 1 and shows the star. A state other than 0 or 1 changes nothing on screen.
        if (isUpdate) {
            // Updates every Relation row for this pair, whatever its isAble value.
            dbMethod.execSQL("update  Relation set isStartFriend =? where myid =? and  userid =? ",
                    new String[]{String.valueOf(state), configManger.getString("UserId"), this.userid}
            );
        }

        switch (state) {
            case 0:
                contactDetailInfo_addstart_btn.setText("好友加星");
                contactDetailInfo_addstart_btn.setTag(1);
                contact_head_star_imv.setVisibility(View.GONE);
                break;
            case 1:
                contactDetailInfo_addstart_btn.setText("取消加星");
                contactDetailInfo_addstart_btn.setTag(0);
                contact_head_star_imv.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * 是不是好友
     *
     * @param b 是否已经是好友
     */
    private void isMyFriend(boolean b) {
        // Exactly one of the two layouts is visible afterwards.
        if (b) {// 已经是好友
            contactDetailInfo_ismyfriend_layout.setVisibility(View.VISIBLE);
            contactDetailInfo_addfriend_layout.setVisibility(View.GONE);
        } else {// 还不是好友
            contactDetailInfo_ismyfriend_layout.setVisibility(View.GONE);
            contactDetailInfo_addfriend_layout.setVisibility(View.VISIBLE);
        }
    }

    // 显示列表
    private void showItems() {
        // Maps the label and value keys of each row map onto the two TextViews of the item layout.
        adapter = new SimpleAdapter(this, getData(),
                R.layout.item_list_contactdetailinfo, new String[]{
                BeginName, SomeThingsIn},
                new int[]{R.id.item_list_before_tv,
                        R.id.item_list_tv});

        contactDetailInfo_list.setAdapter(adapter);

        // Sizes the list from its children after the adapter is set, so it must follow setAdapter.
        Filestool.setListViewHeightBasedOnChildren(contactDetailInfo_list);
    }

    private List<Map<String, Object>> getData() {

        // Pairs the i-th label from the resource array with the i-th value from getDetailData. The
        // array must not have more than four entries, or listvalue[i] throws.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // 左边文字
        String[] listName = getResources().getStringArray(
                R.array.contact_detailinfo_list_array);
        // 右边文字
        String[] listvalue = getDetailData();
        Map<String, Object> map;

        for (int i = 0; i < listName.length; i++) {
            map = new HashMap<String, Object>();
            map.put(BeginName, listName[i]);
            // A null value array leaves only the labels; a null element gives an empty right
            // column.
            if (listvalue != null) {
                map.put(SomeThingsIn, listvalue[i]);
            }
            list.add(map);
        }
        return list;
    }

    /**
     * 返回用户的详细信息，用于列表显示
     *
     * @return 昵称、性别、地区、手机
     */
    private String[] getDetailData() {

        String rest[] = null;
        try {

            // This order must match the label order in contact_detailinfo_list_array.
            rest = new String[]{nickname, sex, area, mobile};

        } catch (Exception e) {
            Log.e(TAG, "getDetailData: " + e.toString());
        }
        return rest;
    }

    /**
     * 启动发送数据界面
     */
    private void StartChatFriendActivity() {
        // Opens the chat with this contact's nickname, userid and companyid.
        Intent intent = new Intent();
        intent.setClass(ContactDetailInfoActivity.this, ChatFriend.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("userid",
                userid);
        intent.putExtra("companyid",companyid);
        // If ChatFriend is already in the task, the activities above it are cleared and it comes
        // to the front instead of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 搜索好友
     */
    private void SearchFrind(String id) {

        // The reply comes back through TcpAUSRCallback as command Handler_QUSR.
        MessageManager
                .SendMessage(
                        this,
                        MessageManager.getMessage(
                                this,
                                configManger.getString("TCP_localAdress"),
                                configManger
                                        .getString("TCP_ServiceAdress"),
                                MessageManager.getQUSRbody(this, id),
                                10));
    }

    /**
     * 申请加为好友
     */
    private void AddFriend() {

        // The reply comes back as command Handler_AUSR with "5101" or "5102".
        MessageManager
                .SendMessage(
                        this,
                        MessageManager.getMessage(
                                this,
                                configManger.getString("TCP_localAdress"),
                                configManger
                                        .getString("TCP_ServiceAdress"),
                                MessageManager.getAUSRbody(this, userid),
                                10));
    }

    /**
     * Routes clicks by view id. One instance is made per button, which works because it holds no
     * state.
     */
    class BtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.contactDetailInfo_addfriend_btn:
                        AddFriend();
                        break;
                    case R.id.contactDetailInfo_sendmessage_btn:
                        StartChatFriendActivity();
                        break;
                    case R.id.contactDetailInfo_addstart_btn:
                        // The tag is parsed through toString so that both the String "1" and
                        // Integer tags work; a missing tag throws and is only logged.
                        isMyStartFriend(Integer.valueOf(view.getTag().toString()), true);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "BtnClickListener:" + e.toString());
            }
        }

    }

    // 回调获得头像
    class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening {

        @Override
        public void ResCallback(Object res, ImageView imageView) {
            // A null result leaves the image view as it was; a non-null result must be a Bitmap,
            // which is shown with rounded corners.
            if (res != null) {
                try {
                    imageView.setImageBitmap(Filestool.getRoundedCornerBitmap((Bitmap) res));
                } catch (Exception e) {
                    Log.e(TAG, "ResGetHeadimgCallback " + e.toString());
                }
            }
        }
    }

    /**
     * 响应个人信息
     */
    class TcpAUSRCallback implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener {
        @Override
        public void handleCallBack(int Handler_CMD, Object object) {
            try {

                switch (Handler_CMD) {

                    case Tcp53MinaIoDisposeHandler.Handler_QUSR:
                        if (object != null) {

                            // A "fail" reply to the lookup closes the screen.
                            if ("fail".equals(object)) {
                                ContactDetailInfoActivity.this.finish();
                                return;
                            }

                            Tcp53QUSRResponse tcp53qusrResponse = (Tcp53QUSRResponse) object;
                            // Only the first match is used. An empty detail array leaves the
                            // screen with no views filled.
                            if (tcp53qusrResponse.getDetail().length > 0) {
                                Tcp53QUSRDetailResponse Qusrdetail = tcp53qusrResponse.getDetail()[0];

                                ContactDetailInfoActivity.this.nickname = Qusrdetail.getNickname();

                                ContactDetailInfoActivity.this.headimg = Qusrdetail.getHeadimg();

                                ContactDetailInfoActivity.this.sex = Qusrdetail.getSex();
                                if (!"".equals(ContactDetailInfoActivity.this.sex) && ContactDetailInfoActivity.this.sex != null) {
                                    ContactDetailInfoActivity.this.sex = "M".equals(ContactDetailInfoActivity.this.sex) ? "男" : "女";
                                }

                                ContactDetailInfoActivity.this.area = Qusrdetail.getArea();

                                ContactDetailInfoActivity.this.mobile = Qusrdetail.getMobile();

                                // companyid is cleared here, so a later friend add stores "0" as
                                // the relation's companyid.
                                ContactDetailInfoActivity.this.companyid = "";

                                ContactDetailInfoActivity.this.account = Qusrdetail.getAccount();

                                ContactDetailInfoActivity.this.email = Qusrdetail.getEmail();

                                ContactDetailInfoActivity.this.role = Qusrdetail.getRole();

                                // On the lookup path the views are only built now, after the
                                // fields are set.
                                FindView();
                                showItems();
                            }
                        }
                        break;
                    case Tcp53MinaIoDisposeHandler.Handler_AUSR:
                        // Shows the friend layout at once, before the local writes, and keeps it
                        // even if they fail.
                        if ("5101".equals(object)) {// 成功

                            isMyFriend(true);

                            // Built from the current fields, so sex is stored as 男 or 女 text
                            // rather than the raw code.
                            User mUser = new User();
                            mUser.setAccount(account);
                            mUser.setArea(area);
                            mUser.setCompanyid(companyid);
                            mUser.setEmail(email);
                            mUser.setHeadimg(headimg);
                            mUser.setMobile(mobile);
                            mUser.setNickname(nickname);
                            mUser.setNote(note);
                            mUser.setRole(role);
                            mUser.setSex(sex);
                            mUser.setUserid(userid);

                            // 关系
                            Relation relation = new Relation();
                            // An empty or null companyid falls back to "0"; for example, the ""
                            // set by a lookup reply becomes "0".
                            relation.setCompanyid((mUser.getCompanyid() != null && !TextUtils.isEmpty(mUser.getCompanyid())) ? mUser
                                    .getCompanyid() : "0");
                            relation.setMyid(configManger.getString("UserId"));
                            relation.setUserid(mUser.getUserid());
                            relation.setIsAble("1");

                            boolean bu = SqlDbUser.getInstance(
                                    getApplicationContext()).insert(mUser);

                            boolean br = SqlDbRelation.getInstance(
                                    getApplicationContext()).insert(relation);
                            System.out.println(bu + " " + br);

                            // Reports success only when both inserts return true.
                            if (bu && br) {
                                Filestool.ShowToast(
                                        ContactDetailInfoActivity.this, "好友添加成功");
                            } else {
                                Filestool.ShowToast(
                                        ContactDetailInfoActivity.this, "好友添加失败");
                            }
                        } else if ("5102".equals(object)) {// 失败
                            Filestool.ShowToast(ContactDetailInfoActivity.this, "好友添加失败");
                        }
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                Log.e(TAG, "TcpAUSRCallback:" + e.toString());
            }

        }

    }

}
