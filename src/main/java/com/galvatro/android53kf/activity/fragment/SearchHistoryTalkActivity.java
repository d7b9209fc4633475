/*
 * Lists the text messages that one guest sent to the logged-in user containing a search keyword,
 * and opens a chat with that guest when a row is tapped. onCreate reads the intent extras, queries
 * the local Message table joined with User, turns each row into a TalkFriendEntity for the list
 * adapter, and then wires item clicks. A tap marks the guest's messages read, refreshes the main
 * screen's total, sends and clears any value stored under the guest id, and starts ChatFriend at
 * that message. A TCP callback recounts unread messages in the background and updates the title
 * counter.
 */
package com.galvatro.android53kf.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.SearchHistoryEntity;
import com.galvatro.android53kf.SqlliteDB.Entities.TalkFriendEntity;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Response.Tcp53SQSTResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoChatDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.adapter.SearchRecordAdapter;
import com.galvatro.android53kf.unit.ConfigManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 几次聊天记录
 *
 */

public class SearchHistoryTalkActivity extends MainFramentActivity {

    private ListView hostList;
    private static final String TAG = "SHistoryTalkActivity";

    private SearchRecordAdapter searchRecordAdapter;

    private List<TalkFriendEntity> talkList;

    private String target, name,geustid;
    private int count;
    private SqlDbMethod dbMethod;
    private TextView textView;


    private int unReadNum = 0;// 未阅读消息条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history_talk);

        // The handler is registered before getdata runs, so command 105044 can refresh the counter
        // while this screen is alive.
        dbMethod = SqlDbMethod.getInstance(this);
        tcp53MinaIoChatDisposeHandler = Tcp53MinaIoChatDisposeHandler.getInstance(this);
        tcp53MinaIoChatDisposeHandler.setTcpChatLinstener(new TcpChatCallback());
        // getdata must run before initView, because initView hands talkList to the adapter and
        // reads count and name.
        getdata();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The unread count starts from the main activity's value when it exists; otherwise the
        // last value held here, initially 0, is shown.
        fragmentTitle.setText(name);
        if (Main53kf.getMain53Activity() != null) {
            unReadNum = Main53kf.getMain53Activity().getUnReadNum();
        }
        fragmentTitle.setFragmenttitle_left_tv("(" + unReadNum + ")");
    }

    /**
     * 获取上一界面数据
     */
    private void getdata() {
        target = getIntent().getStringExtra("target");
        name = getIntent().getStringExtra("name");
        count = getIntent().getIntExtra("count", 0);
        geustid = getIntent().getStringExtra("userid");
        // target is used as the search keyword, and geustid must already be set because the query
        // filters on it.
        talkList = getHistoryList(target);
    }

    private void initView() {
        textView = (TextView) findViewById(R.id.talk_history_title);
        // count comes from the intent (default 0), not from the size of talkList, so the header
        // can differ from the rows shown.
        String text = "共有" + count + "条与”" + name + "“的聊天记录";
        textView.setText(text);
        hostList = (ListView) findViewById(R.id.single_talk_history_list);
        searchRecordAdapter = new SearchRecordAdapter(this, talkList, target);
        hostList.setAdapter(searchRecordAdapter);

        hostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes talkList, which is the same list the adapter displays, so
                    // the tapped row and entity match.
                    StartChatFriendActivity(talkList.get(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询消息列表
     */
    private List<TalkFriendEntity> getHistoryList(String keyword) {
        // talkList is replaced here and the same list is returned, so the field and the return
        // value are one object.
        talkList = new ArrayList<TalkFriendEntity>();
        String userid = ConfigManger.getInstance(this).getString("UserId");

        List<SearchHistoryEntity> searchList = new ArrayList<SearchHistoryEntity>();
        // The keyword is wrapped as %keyword% for LIKE, so "price" matches "the price is". Rows
        // must be sent by the guest (sid) to the user (did), not deleted, of type text, with
        // isleave 0. The left join keeps messages that have no User row, leaving nickname, headimg
        // and companyid empty.
        String sql = "select aa._id,aa.sid,aa.msg,aa.time,aa.isleave,bb.nickname,bb.headimg, bb.companyid from Message aa left join User as bb on aa.sid = bb.userid where aa.msg like ? and aa.sid = ? and aa.did = ? and aa.isdelete = 0 and aa.type =  'text' and aa.isleave=0 ";
        searchList = dbMethod.SelectSQL(sql, new String[]{"%" + keyword + "%", geustid, userid},
                new SearchHistoryEntity());

        for (int i = 0; i < searchList.size(); i++) {
            TalkFriendEntity TaFriend = new TalkFriendEntity();

            TaFriend.setCompanyid(searchList.get(i).getCompanyid());
            TaFriend.setHeadimg(searchList.get(i).getHeadimg());
            TaFriend.setMsg(searchList.get(i).getMsg());
            // These fields are fixed rather than read from the row, because the query only returns
            // unread-independent text rows with isleave 0.
            TaFriend.setIsleave(0);
            TaFriend.setIsStartFriend(0);
            TaFriend.setNickname(searchList.get(i).getNickname());
            TaFriend.setNotread(0);
            TaFriend.setUserid(searchList.get(i).getSid());
            TaFriend.set_id(searchList.get(i).get_id());
            TaFriend.setType("text");
            TaFriend.setTime(searchList.get(i).getTime());
            talkList.add(TaFriend);
        }
        return talkList;
    }

    private void StartChatFriendActivity(TalkFriendEntity talkFriendEntity) throws JSONException {
        // Marking the messages read first lets the recount at the next step include this change.
        setUserMessageAllRead(talkFriendEntity.getUserid(),
                ConfigManger.getInstance(this).getString("UserId"));

        if(Main53kf.getMain53Activity()!=null){
            Main53kf.getMain53Activity().UiUpdataNumTotal();
        }

        String guest_id = talkFriendEntity.getUserid();
        String tdstring = ConfigManger.getInstance(this).getString(guest_id);
        // The stored value is flattened from a list form such as "[a, b]" into "a,b" before it
        // becomes the message body.
        tdstring = tdstring.replace("[", "");
        tdstring = tdstring.replace("]", "");
        tdstring = tdstring.replace(", ", ",");
        if (!TextUtils.isEmpty(tdstring)) {
            // The message goes from the stored local address to the service address, and its body
            // is built from the flattened value.
            MessageManager.SendMessage(this,
                    MessageManager.getMessage(this, ConfigManger.getInstance(this).getString("TCP_localAdress"),
                            ConfigManger.getInstance(this).getString("TCP_ServiceAdress"),
                            MessageManager.getCLMbody(this, tdstring), 10));

        }
        // Clearing the stored value after sending stops the same value from being sent again on a
        // later tap.
        if (!tdstring.isEmpty()) {
            ConfigManger.getInstance(this).setString(guest_id, "");
        }
        Intent intent = new Intent(this, ChatFriend.class);
        intent.putExtra("Search", "1");
        intent.putExtra("Search_Msg", talkFriendEntity.get_id());
        intent.putExtra("userid", talkFriendEntity.getUserid());
        intent.putExtra("nickname", talkFriendEntity.getNickname());
        intent.putExtra("companyid", talkFriendEntity.getCompanyid());
        // The chat opens in leave mode (2) only when the guest is in the handler's leave list;
        // otherwise it uses 0.
        if (Tcp53MinaIoChatDisposeHandler.getLeaveList().contains(talkFriendEntity.getUserid())) {
            intent.putExtra("isLeave", 2);
        } else {
            intent.putExtra("isLeave", 0);
        }
        startActivity(intent);
    }

    private Tcp53MinaIoChatDisposeHandler tcp53MinaIoChatDisposeHandler;

    /**
     * Only rows still marked '0' are updated, so repeated calls leave already-read messages
     * unchanged.
     */
    private void setUserMessageAllRead(String guestid, String userid) {
        String sql = "update Message set isread = '1' where sid=? and did = ? and isread ='0'";
        dbMethod.execSQL(sql, new String[]{guestid, userid});
    }


    class TcpChatCallback implements Tcp53MinaIoChatDisposeHandler.CallBackTcpChatLinstener {

        @SuppressLint("NewApi")
        @Override
        public void CallBackChat(int Handler_CMD, Object message) {
            switch (Handler_CMD) {
                // Only command 105044 is handled; other commands are ignored. Errors are logged so
                // a failed refresh does not escape the callback.
                case 105044:
                    try {
                        UiUpdataNumTotal();
                    } catch (Exception e) {
                        Log.e(TAG, "TcpChatCallback " + e.toString());
                    }
                    break;

                default:
                    break;

            }
        }

    }

    public static Map<String, Tcp53SQSTResponse> leaveMap = new HashMap<String, Tcp53SQSTResponse>();

    public void UiUpdataNumTotal() {
        // The count query runs in doInBackground off the UI thread. onPostExecute runs on the UI
        // thread and is the only place the title is touched.
        AsyncTask<String, Integer, Integer> asyncTask = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // 连接数据库
                SqlDbMethod sql = SqlDbMethod.getInstance(SearchHistoryTalkActivity.this);
                int p = sql.selectNotReadMessageNumTotal(params[0]);
                System.out.println(": 未阅读 " + p);
                return p;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                unReadNum = result;

                fragmentTitle.setFragmenttitle_left_tv("(" + unReadNum + ")");
            }
        };
        // The logged-in user's id is passed as params[0] to the unread-count query.
        asyncTask.execute(ConfigManger.getInstance(this).getString("UserId"));
    }
}
