/*
 * Shows one company's staff as a single expandable group and opens a chat when a staff member is
 * tapped. onCreate reads the company from the Intent, registers TcpQCDCallback and then sends a
 * QCD request; the reply arrives in handleCallBack, which fills the shared users field, stores the
 * users and their relations locally through event_qcd, and builds or refreshes the adapter in
 * InitData. getChildData rebuilds the shared lists field that backs the adapter's rows. onStart
 * re-reads each user's friend flag once the adapter exists, the search box filters rows by
 * nickname, and onDestroy recycles the cached head images.
 */
package com.galvatro.android53kf.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.SqlliteDB.SqlDbRelation;
import com.galvatro.android53kf.SqlliteDB.SqlDbUser;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.adapter.HeadimgBitmap;
import com.galvatro.android53kf.adapter.SimpleExpandableListAdapter;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.EdittextCanClear;
import com.galvatro.android53kf.widget.ListOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业的员工界面
 *
 */
public class ContactCompanyActivity extends MainFramentActivity {

    /**
     * Stores the user id in each row map so it travels with the row alongside the displayed
     * fields.
     */
    private static final String KEY_userid = "KEY_userid";//仅用于Ｋｅｙ值

    /**
     * 对Intent传递过来的数据是否在该客服的好友数据中，的Key
     */
    public static final String KEY_isStartFriend = "KEY_isStartFriend";//仅用于Ｋｅｙ值

    /**
     * Key of the single group's title in the group map.
     */
    private static final String KEY_fatherName = "key_fatherName";//仅用于Ｋｅｙ值

    private static final String KEY_childName = "Key_childName";         //用户名//仅用于Ｋｅｙ值
    private static final String KEY_chileNote = "Key_chileNote";       //备注//仅用于Ｋｅｙ值

    private static final String KEY_childHeadimg = "Key_childHeadimg";   //头像//仅用于Ｋｅｙ值

    private static final String TAG = "ContactCompanyActivity";

    /**
     * Fetched once in onCreate, before anything that might use it.
     */
    private SqlDbMethod dbMethod;
    private ConfigManger configManger;
    private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;

    /**
     * companyid and companyname come from the Intent extras in InitIntent; companyid is also
     * handed to TcpQCDCallback and sent in the QCD request.
     */
    private String companyname, companyid, uid;

    private ExpandableListView contact_company_exList;
    private FrameLayout contact_company_exList_topGroup;
    private EdittextCanClear search_contact_company_edt;

    private SimpleExpandableListAdapter company_expandableListAdapter;

    /**
     * Child data for the adapter: one inner list, because there is one group. getChildData clears
     * and refills this same object on every call instead of creating a new one.
     */
    private List<List<Map<String, String>>> lists = new ArrayList<List<Map<String, String>>>();

    /**
     * Null until the first QCD reply is handled; findUser and onStart only reach it after the
     * adapter has been built from it.
     */
    private List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_company);
        dbMethod = SqlDbMethod.getInstance(ContactCompanyActivity.this);
        configManger = ConfigManger.getInstance(ContactCompanyActivity.this);
        try {
            InitIntent();
            FindView();

            // The listener is set before sendQCD so that a handler for the reply is in place when
            // the request goes out.
            tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(
                    ContactCompanyActivity.this);
            tcp53MinaIoDisposeHandler
                    .setCallBackTcpLinstener(new TcpQCDCallback(companyid));
            sendQCD(companyid);
        } catch (Exception e) {
            Log.e(TAG, "onCreate:" + e.toString());

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentTitle.setText(companyname);
        // A non-null adapter means a QCD reply has already been shown, so users is loaded and the
        // rows can be rebuilt from it.
        if (contact_company_exList.getAdapter() != null
                && company_expandableListAdapter != null) {
            for (User user : users) {//更新用户与客服的联系（存储取出）
                user.setIsStartFriend(SqlDbRelation
                        .getInstance(getApplicationContext()).select_relation(
                                user.getUserid()));
            }
            // The return value is ignored; the call refills lists in place and the notify below
            // redraws the rows.
            getChildData(users);
            company_expandableListAdapter.notifyDataSetChanged();
        }

    }

    private void InitIntent() {
        companyid = getIntent().getStringExtra("Key_intent_Companyid");
        companyname = getIntent().getStringExtra("Key_intent_Companyname");
        uid = getIntent().getStringExtra("Key_intent_uid");
    }

    private void FindView() {
        contact_company_exList = (ExpandableListView) findViewById(R.id.contact_company_exList);
        contact_company_exList_topGroup = (FrameLayout) findViewById(R.id.contact_company_exList_topGroup);
        search_contact_company_edt = (EdittextCanClear) findViewById(R.id.search_contact_company_edt);
        search_contact_company_edt.addTextChangedListener(new filterTextWatcher());
    }

    /**
     * 发送QCD请求
     *
     * @param companyid
     */
    private void sendQCD(String companyid) {
        MessageManager.SendMessage(
                ContactCompanyActivity.this,
                MessageManager.getMessage(ContactCompanyActivity.this,
                        configManger.getString("TCP_localAdress"),
                        configManger.getString("TCP_ServiceAdress"),
                        MessageManager
                                .getQCDbody(companyid),
                        10));// QCD消息类型
    }

    /**
     * 填充ExpandableListView
     *
     * @param users
     */
    private void InitData(List<User> users) {

        // The first reply creates the adapter; later replies go to the else branch and only swap
        // the row data.
        if (contact_company_exList.getAdapter() == null) {
            company_expandableListAdapter = new SimpleExpandableListAdapter(
                    ContactCompanyActivity.this, getFatherData(),
                    R.layout.item_list_contact_father,
                    new String[]{KEY_fatherName},
                    new int[]{R.id.item_list_contact_father_tv},
                    getChildData(users),
                    R.layout.item_list_contact, new String[]{KEY_childName,
                    KEY_chileNote, KEY_childHeadimg}, new int[]{
                    R.id.item_list_contact_name_tv,
                    R.id.item_list_contact_note_tv,
                    R.id.item_list_contact_imv});

            contact_company_exList.setAdapter(company_expandableListAdapter);
            contact_company_exList.setGroupIndicator(null);
            contact_company_exList.setOnScrollListener(new ListOnScrollListener(
                    ContactCompanyActivity.this, contact_company_exList_topGroup,
                    company_expandableListAdapter));//设置滑动滚动条的监视、ListView滑动
            contact_company_exList.setOnChildClickListener(new ChildClickListener_list());

            // Right after setAdapter every group is collapsed, so getCount equals the group count,
            // which is one here. The loop therefore expands the single staff group.
            int groupCount = contact_company_exList.getCount();
            for (int i = 0; i < groupCount; i++) {
                contact_company_exList.expandGroup(i);
            }
        } else {

            // A null list is replaced by an empty one so the loop in getChildData cannot fail and
            // the group is simply shown empty.
            getChildData(users == null ? new ArrayList<User>() : users);
            company_expandableListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds the one fixed group whose title is the literal shown to the user.
     */
    private List<Map<String, String>> getFatherData() {
        List<Map<String, String>> group = new ArrayList<Map<String, String>>();

        Map<String, String> curGroupMap = new HashMap<String, String>();
        curGroupMap.put(KEY_fatherName, "客服");

        group.add(curGroupMap);

        return group;
    }

    /**
     * Turns each User into a map holding the three displayed fields plus the id and friend flag,
     * and wraps them as the children of the single group. With two users the result is one inner
     * list of two maps.
     */
    private List<List<Map<String, String>>> getChildData(List<User> users) {

        lists.clear();
        List<Map<String, String>> child = new ArrayList<Map<String, String>>();
        Map<String, String> curChildMap;

        for (User user : users) {
            curChildMap = new HashMap<String, String>();
            curChildMap.put(KEY_childName, user.getNickname());
            curChildMap.put(KEY_chileNote, user.getNote());
            curChildMap.put(KEY_childHeadimg, user.getHeadimg());
            curChildMap.put(KEY_userid, user.getUserid());
            curChildMap.put(KEY_isStartFriend, String.valueOf(user.getIsStartFriend()));
            child.add(curChildMap);
        }
        lists.add(child);
        return lists;

    }

    /**
     * Linear search over the loaded users by id; returns null when nothing matches.
     */
    private User findUser(String userid) {

        for (User user : users) {
            if (user.getUserid().equals(userid)) {

                return user;
            }
        }
        return null;
    }

    class TcpQCDCallback implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener {
        private String companyid;

        /**
         * Keeps the company id the request was sent for, so replies are stamped with that company
         * even if the field changes.
         */
        public TcpQCDCallback(String companyid) {
            this.companyid = companyid;
        }

        @Override
        public void handleCallBack(int Handler_CMD, Object message) {
            switch (Handler_CMD) {
                case Tcp53MinaIoDisposeHandler.Handler_QCD:// 请求QCD数据库的返回

                    try {
                        Log.v(TAG, "CallBackTcpLinstener");
                        // The message is cast without a check; anything other than a List of User
                        // throws here and is logged by the catch below.
                        users = (List<User>) message;
                        for (User user : users) {//更新用户与客服的联系（存储取出）
                            user.setIsStartFriend(SqlDbRelation
                                    .getInstance(getApplicationContext()).select_relation(
                                            user.getUserid()));
                        }
                        // event_qcd runs before InitData because it sets each user's companyid,
                        // which the click handler later passes to the chat screen.
                        event_qcd(users, companyid);
                        InitData(users);// 让ExpandableListView获取到QCD数据

                    } catch (Exception e) {
                        Log.e(TAG, "" + e.toString());
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 对QCD返回的数据进行处理：存储到本地
     *
     * @param users
     */
    private void event_qcd(List<User> users, String companyid) {

        // Builds one Relation per user, linking the logged-in account from the config's UserId to
        // that staff member.
        List<Relation> relations = new ArrayList<Relation>();

        for (User user : users) {

            user.setCompanyid(companyid);
            Relation relation = new Relation();
            relation.setCompanyid(user.getCompanyid());
            relation.setMyid(configManger.getString("UserId"));
            relation.setUserid(user.getUserid());
            // Every relation created from a QCD reply is stored as enabled.
            relation.setIsAble("1");
            relations.add(relation);

        }
        // Users and relations are written in two separate inserts; their boolean results are only
        // printed and do not affect the screen.
        boolean bu = SqlDbUser.getInstance(getApplicationContext()).insert(users);
        boolean br = SqlDbRelation.getInstance(getApplicationContext()).insert(
                relations);
        System.out.println(bu + " " + br);

    }

    /**
     * 子控件单击事件
     *
     */
    class ChildClickListener_list implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // Stays false when a chat is opened or no user matches, and becomes true only when the
            // click is refused.
            boolean isRun = false;
            switch (parent.getId()) {
                case R.id.contact_company_exList:// 根据条目的id来响应事件

                    // Reads the user id from the row view's tag, falling back to an empty id when
                    // there is no tag; findUser then looks it up among the loaded users.
                    String userid = (v.getTag(R.string.Key_userid) != null ? v
                            .getTag(R.string.Key_userid).toString() : "");
                    User user = findUser(userid);
                    if (user != null) {
                        // Compares against the logged-in account id, so tapping your own row shows
                        // a toast instead of opening a chat.
                        if (user.getUserid().equals(ConfigManger.getInstance(ContactCompanyActivity.this).getString("UserId"))) {
                            Filestool.ShowToast(ContactCompanyActivity.this, "客服不能和自己聊天");
                            isRun = true;
                            break;
                        }
                        // Passes the nickname, id and company id that ChatFriend reads as extras.
                        Intent intent = new Intent();
                        intent.setClass(ContactCompanyActivity.this, ChatFriend.class);
                        intent.putExtra("nickname", user.getNickname());
                        intent.putExtra("userid", user.getUserid());
                        intent.putExtra("companyid", user.getCompanyid());
                        startActivity(intent);
                    }

                    break;
                default:
                    break;
            }

            return isRun;
        }

    }

    class filterTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 数据未返回前适配器尚未创建
            if (company_expandableListAdapter == null) {
                return;
            }
            // Filters rows on the nickname key, using the current text as the filter input.
            company_expandableListAdapter.getFilter(KEY_childName).filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The adapter is null if no reply ever arrived, so there are no bitmaps to free.
            if (company_expandableListAdapter != null) {
                for (HeadimgBitmap bitmap : company_expandableListAdapter.getBitmaps().values()) {
                    // Skips empty entries and bitmaps that are already recycled, so calling
                    // recycle twice is avoided.
                    if (bitmap != null && bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled()) {
                        bitmap.getBitmap().recycle();
                        com.galvatro.android53kf.unit.Log.v(TAG, "company_expandableListAdapter-recycle");
                    }

                }
            }
        } catch (Exception e) {
            // A failure while freeing images is logged so that leaving the screen still completes.
            Log.e(TAG, "" + e.toString());
        }

    }
}
