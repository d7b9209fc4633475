/*
 * Shows the signed-in user's chat conversations as a list, with one row for each counterpart,
 * loaded from the local Message, User and Relation tables on a background task. Conversations with
 * unread messages come first, and tapping a row opens ChatFriend. A static Handler created in
 * onAttach lets other components ask this fragment to reload, to show the clear-all dialog or to
 * reattach its adapter. A search dialog filters the in-memory list by nickname plus userid and
 * also queries message text in the database. Long press and swipe menus delete, mark as read or
 * rename conversations through the database and the TCP MessageManager. All of these handlers
 * index the static talkFriendEntities list by row position.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.SearchHistoryEntity;
import com.galvatro.android53kf.SqlliteDB.Entities.TalkFriendEntity;
import com.galvatro.android53kf.SqlliteDB.SqlDbMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoChatDisposeHandler;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.adapter.HeadimgBitmap;
import com.galvatro.android53kf.adapter.SearchContactAdapter;
import com.galvatro.android53kf.adapter.SearchRecordAdapter;
import com.galvatro.android53kf.adapter.TalkFriendAdapter;
import com.galvatro.android53kf.revision.pulltorefersh.OnRefreshListener;
import com.galvatro.android53kf.revision.pulltorefersh.PullToRefreshLayout;
import com.galvatro.android53kf.revision.swipeview.SwipeMenu;
import com.galvatro.android53kf.revision.swipeview.SwipeMenuCreator;
import com.galvatro.android53kf.revision.swipeview.SwipeMenuItem;
import com.galvatro.android53kf.revision.swipeview.SwipeMenuListView;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.Notification53Manager;
import com.galvatro.android53kf.unit.TimerHelper;
import com.galvatro.android53kf.widget.AlertDialogBychuanshao;
import com.galvatro.android53kf.widget.AlertDialogItemMessage;
import com.galvatro.android53kf.widget.DialogBychuanshao;
import com.galvatro.android53kf.widget.DialogNotice;
import com.galvatro.android53kf.widget.DialogSearch;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class fragmentMain_talk extends Fragment implements Handler.Callback, View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener,OnRefreshListener{

    private static final String TAG = "fragmentMain_talk";
    /**
     * Message codes read by handleMessage: Tab_Talk reloads the list from the database, Talk_Menu
     * shows the clear-all dialog, and Talk_Refresh reattaches the current adapter.
     */
    public static final int Tab_Talk = 1010;
    public static final int Talk_Menu = 1011;
    public static final int Talk_Refresh = 10111;
    public static final int Talk_SEARCH = 1012;

    /**
     * Static, so the reference is fetched once when the class loads. StartChatFriendActivity and
     * HistoryChatFriendActivity check it for the row's userid and pass isLeave 2 when it is
     * present and 0 when it is not.
     */
    public static ArrayList<String> leaveList = Tcp53MinaIoChatDisposeHandler.getLeaveList();
    /**
     * Static, so it is shared by every instance of this fragment. ShowTalkFriendsItems clears and
     * refills it in place, the adapters are built over it, and the item-click, swipe-menu and
     * long-press handlers index it by list position. Its order must therefore match the rows on
     * screen.
     */
    private static List<TalkFriendEntity> talkFriendEntities = new ArrayList<TalkFriendEntity>();
    private Activity activity;
    private ConfigManger configManger;
    private SqlDbMethod dbMethod;

    private SearchView searchView;
    private EditText searchEdit;
    private ImageView editSearch;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private PullToRefreshLayout refreshLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View view;
    /**
     * Static and replaced in each onAttach with a Handler whose callback is the most recently
     * attached fragment. getHandler returns null until some instance has been attached.
     */
    private static Handler handler;
    private SwipeMenuListView TalkWithFriends_list;
    private TextView cancelBtn;
    private ListView contactListView,talkHisListview;
    private ScrollView listLayout;

    private ImageView no_talk;
    private TalkFriendAdapter talkFriendAdapter;
    private SearchContactAdapter sContactAdapter;
    private PopupWindow popupWindow;
    private Dialog dialog;
    private LinearLayout setLayout;
    private LinearLayout deleteLayout;
    private TextView loadTextView;
    private View loading;
    private RotateAnimation loadingAnimation;
    private DialogSearch dialogSearch;
    private DialogNotice ClearChatDialog;
    private static final String key = "nickname";
    private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
    private DialogBychuanshao cleardialogBychuanshao;
    private AlertDialogBychuanshao dialogBychuanshao;
    /**
     * Refilled by deleteTalk with the three long-press actions in a fixed order. delete_talk
     * relies on that order: clicked position 0 deletes one conversation, 1 deletes all, and 2
     * renames.
     */
    List<AlertDialogItemMessage> alertDialogItemMessagelist = new ArrayList<AlertDialogItemMessage>();
    AlertDialogItemMessage DeleteTalk = new AlertDialogItemMessage("删除会话", 1);
    AlertDialogItemMessage DeleteAllTalk = new AlertDialogItemMessage("删除所有人会话", 3);
    AlertDialogItemMessage ChangeVistorsName = new AlertDialogItemMessage("修改名称", 5);
    protected static final String FromAddress = null;

    private EditText newNameText;
    /**
     * Together with vistorId, holds the name and userid from the last accepted rename.
     * TcpNickNameCallback writes them to the User table when the Handler_UORI callback arrives.
     */
    private String newName = "";
    private String vistorId = "";
    private String myid;
    private float y;
    /**
     * Replaced by getContactEntities on every search keystroke. The contact item click and the
     * expand toggle in CancelClick read it by position.
     */
    private List<TalkFriendEntity> contachList = new ArrayList<TalkFriendEntity>();
    /**
     * Replaced by showSearchTalkHistory on every keystroke. It holds one entity per matching
     * sender, built from the message-text query.
     */
    private List<TalkFriendEntity> historyList = new ArrayList<TalkFriendEntity>();
    /**
     * Latest search text, kept so CancelClick can rebuild the contact adapter with the same term
     * when the list is expanded or collapsed.
     */
    private String taregt = "";
    /**
     * True while all contact matches are shown and false while only the first three are. Any new
     * search that finds more than three matches resets it to false.
     */
    private boolean isExpand = false;
    /**
     * Formatted time of the last pull gesture, shown in the pull header. It is empty until the
     * first pull.
     */
    private String refreshTime = "";
    private boolean isLoading = false;

    public static Handler getHandler() {
        return handler;
    }

    public fragmentMain_talk() {

    }

    /**
     * Keeps the activity, which is used as the Context everywhere, and binds the static handler to
     * this fragment. Messages posted to it run handleMessage on the main thread.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        handler= new Handler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the database and config singletons and a TCP handler whose listener receives
        // rename results. onActivityCreated and onStart both rely on these already existing.
        super.onCreate(savedInstanceState);
        Log.logD(TAG,"onCreate");
        dbMethod = SqlDbMethod.getInstance(activity);
        configManger = ConfigManger.getInstance(activity);
        tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(activity);
        tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpNickNameCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_talk_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
         // FindView must come before InitData, because InitData sets the adapter on the list view
         // that FindView looks up. Both depend on the view inflated in onCreateView.
         super.onActivityCreated(savedInstanceState);
        FindView();
        InitData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is registered each time the fragment starts, and then the list is
        // reloaded from the database without blocking the UI thread.
        tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpNickNameCallback());
        ShowTalkFriendsItems();
    }

    /**
     * Recycles every head-image bitmap the adapter still holds and then empties the shared static
     * list, so the next instance starts with no rows. Any exception is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if(talkFriendAdapter != null){
                for(HeadimgBitmap headimgBitmap : talkFriendAdapter.getBitmaps().values()){
                    if(headimgBitmap != null && headimgBitmap.getBitmap() != null && !headimgBitmap.getBitmap().isRecycled()){
                        headimgBitmap.getBitmap().recycle();
                    }
                }
                Log.v(TAG, "onDestroy");
                talkFriendEntities.clear();
                talkFriendAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            android.util.Log.e(TAG, "" + e.toString());
        }
    }

    /**
     * Implements the OnRefreshListener from the revision package. When a connection exists it
     * sends RQST, waits two seconds on the calling thread and then ends the scroll view's refresh.
     * When there is none it shows the network toast and ends the refresh at once.
     */
    @Override
    public void onRefresh() {
        if(Filestool.isConnect(activity)) {
            try {
                sendRqst();
                Thread.sleep(2000);
                pullToRefreshScrollView.onRefreshComplete();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else {
            Filestool.ShowToast(activity,"网络不可用,请检查您的网络!");
            pullToRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Looks up the views, sets the pull header labels and start-only pull mode, and registers the
     * tap, long-press, swipe-menu and search-icon handlers on them.
     */
    private void FindView(){

        no_talk = (ImageView)view.findViewById(R.id.no_talk_image);
        pullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_to_refresh);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:"+refreshTime);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(activity.getResources().getDrawable(R.drawable.scroll_fresh_icon1));
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新");
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Each pull stamps refreshTime and updates the label before the network check. Online,
        // GetDataTask.onPostExecute ends the refresh; offline, this method ends it, so the header
        // stops spinning in both branches.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshTime = TimerHelper.getInstance(activity).setTimeViewdate(System.currentTimeMillis());
                pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:"+refreshTime);
                if(Filestool.isConnect(activity)) {
                    new GetDataTask().execute();
                }else{
                    Filestool.ShowToast(activity,"网络不可用,请检查您的网络!");
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        });
        TalkWithFriends_list = (SwipeMenuListView)view.findViewById(R.id.talkWithFriends_list);
        TalkWithFriends_list.setOnItemClickListener(new OnListItemClickListener());
        TalkWithFriends_list.setOnItemLongClickListener(new deleteTalk());
        // Every row gets the same two swipe items. The order they are added sets the index that
        // onMenuItemClick receives: 0 for mark as read and 1 for delete.
        SwipeMenuCreator creator=new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //create "open" item
                SwipeMenuItem openItem=new SwipeMenuItem(activity);
                //set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xA0,0xD4,0x63)));
                //set item width
                openItem.setWidth(dp2px(90));
                //set item title
                openItem.setTitle("标为已读");
                //set item title fontsize
                openItem.setTitleSize(18);
                //set item title font color
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
                //create "delete" item
                SwipeMenuItem deleteItem=new SwipeMenuItem(activity);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x5B,0x56,0x8D)));
                // Both widths go through dp2px, so the buttons keep the same physical size across
                // screen densities.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        //set creator
        TalkWithFriends_list.setMenuCreator(creator);
        //set closeInterpolator
        TalkWithFriends_list.setCloseInterpolator(new BounceInterpolator());
        TalkWithFriends_list.setOnMenuItemClickListener(this);
        editSearch = (ImageView) view.findViewById(R.id.etSearch);
        editSearch.setOnClickListener(this);
    }

    /**
     * Builds the body {"userid": <UserId>, "cmd": "RQST"} and sends it with the local and service
     * addresses stored in ConfigManger and the value 10. A JSONException is only printed.
     */
    private void sendRqst(){
        JSONObject jsonObject = new JSONObject();
        String body = null;
        try {
            jsonObject.put("userid",ConfigManger.getInstance(activity).getString("UserId"));
            jsonObject.put("cmd","RQST");
            body = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageManager.SendMessage(activity,MessageManager.getMessage(activity, ConfigManger.getInstance(activity).getString("TCP_localAdress"),ConfigManger.getInstance(activity).getString("TCP_ServiceAdress"),body,10));
    }

    /**
     * 将dp值转换为px值，保证尺寸大小不变
     *
     * */
    private int dp2px(int dp) {
        // applyDimension multiplies by the display density, and the cast truncates. For example,
        // 90 dp gives 180 px at density 2.0, and 135 px at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Binds an adapter over the shared list and then sets the list height to the sum of its rows
     * through setListViewHeight.
     */
    private void InitData(){
        talkFriendAdapter = new TalkFriendAdapter(activity, talkFriendEntities);
        TalkWithFriends_list.setAdapter(talkFriendAdapter);
        setListViewHeight(TalkWithFriends_list);
    }

    /**
     * The field is initialised once and never reassigned, so this returns the shared list itself
     * rather than a copy. Callers see every later clear or refill.
     */
    public List<TalkFriendEntity> getAllTalkFriendEntity(){
        if(talkFriendEntities != null){
            return talkFriendEntities;
        }else {
            return null;
        }
    }

    /**
     * Creates the search dialog only once and reuses it for the life of the fragment. The cancel
     * button, the back key and CancelClick each clear the search text around dismissing the
     * dialog. Clearing the text runs the text watcher again.
     */
    private DialogSearch getDialogSearch(){
        if (dialogSearch == null) {
            dialogSearch = new DialogSearch(activity, R.style.dialog, true);
        }
        // Listeners and adapters are bound again on every call, even when the dialog already
        // exists. Each call also binds a fresh adapter over the history list.
        dialogSearch.getCancelBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSearch.getSearchEdit().setText("");
                dialogSearch.dismiss();
                Main53kf.getHandle().sendEmptyMessage(6);
            }
        });
        dialogSearch.getMoreContactLayout().setOnClickListener(new CancelClick());
        listLayout = dialogSearch.getListLayout();
        // The results area starts hidden. getContactEntities shows it once the query is non-empty.
        listLayout.setVisibility(View.GONE);
        contactListView = dialogSearch.getContactListView();
        sContactAdapter = new SearchContactAdapter(activity,contachList,"");
        contactListView.setAdapter(sContactAdapter);
        // Positions map straight into contachList. In the collapsed state the adapter shows
        // contachList's first three entries, so position and list index still agree.
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    StartChatFriendActivity(contachList.get(position));
                }catch(Exception e){
                    android.util.Log.e(TAG,"OnListItemClickListener: "+e.toString());
                }
            }
        });
        talkHisListview = dialogSearch.getTalkHisListview();
        TalkFriendAdapter historyAdapter = new TalkFriendAdapter(activity,historyList);
        talkHisListview.setAdapter(historyAdapter);
        searchEdit = dialogSearch.getSearchEdit();
        // Every edit runs both the in-memory contact filter and the message-text database query,
        // in that order, on the main thread. showSearchTalkHistory depends on this order, because
        // it checks the contact layout's visibility that getContactEntities has just set.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String aa = s.toString();
                taregt = aa;
                getContactEntities(taregt, dialogSearch);
                showSearchTalkHistory(taregt);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialogSearch.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key clears and dismisses the dialog and sends 6 to the Main53kf
                // handler, the same as the cancel button. Returning false leaves the key event to
                // the default handling as well.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    getDialogSearch().getSearchEdit().setText("");
                    getDialogSearch().dismiss();
                    Main53kf.getHandle().sendEmptyMessage(6);
                }
                return false;
            }
        });
        return dialogSearch;
    }

    /*定时器任务
		主要用来发送客服离开时的状态更改
	*/

    private void changeStatusTimeOut(){
        for(TalkFriendEntity tEntity : talkFriendEntities){
            // getTime is parsed as a millisecond count, so a non-numeric string makes Long.valueOf
            // throw NumberFormatException.
            Timestamp ts = new Timestamp(Long.valueOf(tEntity.getTime())+ Long.valueOf(1800000L));
            Date date = ts;
            final Timer timer = new Timer();
            TimerTask task = new TimerTask(){
                public void run(){
                    ArrayList<String> statusMap1 = Tcp53MinaIoChatDisposeHandler.getLeaveList();
                    statusMap1.remove(tEntity.getUserid());
                    //统计未读的消息数量 并且刷新UI数据
                    ShowTalkFriendsItems();
                    timer.cancel();
                }
            };
            timer.schedule(task, date);
        }
    };

    /**
     * 长按显示alertDialog
     */
    protected AlertDialogBychuanshao getAlertDialog(String name, int position, String sid, List<AlertDialogItemMessage> dialogItemMessages) {
        if (dialogBychuanshao == null||!dialogBychuanshao.isShowing()) {
            dialogBychuanshao = new AlertDialogBychuanshao(activity,name,dialogItemMessages,new delete_talk(position,sid,name));
        }
        return dialogBychuanshao;
    }

    /**
     * 修改名称
     */
    private void changVistorsName(final String sid, String name) {
        // Opens a dialog that cannot be cancelled, prefilled with the current name. On confirm,
        // the trimmed name is stored in newName and vistorId, and a name of 1 to 12 characters is
        // sent as a UORI body. For example, "  Amy " becomes "Amy" and is sent, while a
        // 13-character name is rejected with a toast. The local database changes only later, in
        // TcpNickNameCallback.
        View view = activity.getLayoutInflater().inflate(R.layout.item_changename_layout, null);
        newNameText = (EditText) view.findViewById(R.id.chang_name_dialog_text);
        newNameText.setText(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.vistors_item_title)
                .setView(view)
                .setPositiveButton(R.string.scanning_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String name = newNameText.getText().toString().trim();
                        newName = name;
                        vistorId = sid;
                        try {
                            // Sets the Dialog field mShowing by reflection: true when the name is
                            // sent and false when it is rejected. The dialog's automatic close
                            // after a button click therefore goes ahead only for an accepted name,
                            // and the dialog stays open for a correction otherwise. Any reflection
                            // exception is ignored.
                            Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            if(name.length()>0&&name.length()<=12) {
                                MessageManager.SendMessage(activity, MessageManager.getMessage(activity,configManger.getString("TCP_localAdress"),configManger.getString("TCP_ServiceAdress"),MessageManager.getUORIbody(activity, sid, name),10));
                                field.set(arg0, true);
                            }else if(name.length()>12){
                                Filestool.ShowToast(activity, "备注名不能超过12个字符");
                                field.set(arg0, false);
                            }else{
                                Filestool.ShowToast(activity, "请输入访客名");
                                field.set(arg0, false);
                            }
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(R.string.scanning_canle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // Sets mShowing back to true so that cancel closes the dialog, even
                            // after an earlier rejected attempt left the field false.
                            field.set(dialog, true);
                        } catch (Exception e) {
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * 刷新消息列表
     */
    private void ShowTalkFriendsItems(){
        // Reads UserId on the calling thread, runs the query on a background thread, and rebuilds
        // the list in onPostExecute on the main thread.
        myid = ConfigManger.getInstance(activity).getString("UserId");
        new AsyncTask<String, Integer, List<TalkFriendEntity>>(){
            @Override
            protected List<TalkFriendEntity> doInBackground(String... params) {
                List<TalkFriendEntity> entities = (List<TalkFriendEntity>) dbMethod.SelectSQL("select aa.userid,aa.msg,aa.time,aa.type,bb.nickname,bb.headimg,aa.isleave ,bb.companyid , bb._id ,cc.isStartFriend from " +
                                "(select did as userid,_id,msg,time,type ,isleave from Message m where sid=? and m.isdelete = 0 group by did " +
                                "UNION select sid as userid,_id,msg,time,type,isleave from Message m where did=?  and m.isdelete = 0 group by sid)" +
                                " as aa join User as bb on aa.userid=bb.userid join Relation as cc on aa.userid = cc.userid  group by aa.userid order by aa.time DESC ",
                        new String[]{myid,myid},
                        new TalkFriendEntity()
                );
                android.util.Log.e(TAG, "myid:"+myid);
                return entities;
            }
            @Override
            protected void onPostExecute(List<TalkFriendEntity> entities) {
                super.onPostExecute(entities);
                //全部清空数据
                talkFriendAdapter.clearViewMaps();
                talkFriendEntities.clear();
                List<TalkFriendEntity> entities1;
                //如果没有数据的话返回空的数据并置于数据列表中
                if(entities == null||entities.size() == 0){
                    entities1 = new ArrayList<TalkFriendEntity>();
                }else{
                    entities1 = sortEntitis(entities);
                }
                talkFriendEntities.addAll(entities1);
                Log.v(TAG,"ShowTalkFriendsItems");
                if(talkFriendEntities.size()>0){
                    no_talk.setVisibility(View.GONE);
                    TalkWithFriends_list.setVisibility(View.VISIBLE);
                    talkFriendAdapter = new TalkFriendAdapter(activity, talkFriendEntities);
                    TalkWithFriends_list.setAdapter(talkFriendAdapter);
                    setListViewHeight(TalkWithFriends_list);
                }else{
                    no_talk.setVisibility(View.VISIBLE);
                    TalkWithFriends_list.setVisibility(View.GONE);

                }
            }
        }.execute("");
    }

    @Override
    public void onResume() {
        // Reattaches the adapter and notifies it, so the rows reflect any change made to the
        // shared list while the fragment was paused.
        super.onResume();
        TalkWithFriends_list.setAdapter(talkFriendAdapter);
        talkFriendAdapter.notifyDataSetChanged();
    }

    //作弊 强行排序
    private List<TalkFriendEntity> sortEntitis(List<TalkFriendEntity> entitis){
        ArrayList<String> iconMap = new ArrayList<String>();
        Map<String, Integer> notreadMap = new HashMap<String, Integer>();
        //插入消息查询未读数量数据
        for (int i = 0;i<entitis.size();i++){
            int num = SqlDbMethod.getInstance(activity.getApplicationContext()).selectNotReadMessageNum(entitis.get(i).getUserid(),configManger.getString("UserId"));
            if(num > 0){
                notreadMap.put(entitis.get(i).getUserid(), num);
            }
        }
        List<TalkFriendEntity> all = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> front = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> behind = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> unreadfront = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> readfront = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> finalfront = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> unreadbehind = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> readbehind = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> finalbehind = new ArrayList<TalkFriendEntity>();

        //将原始数据分组
        for(int i = 0;i < entitis.size();i++){
            TalkFriendEntity entity = entitis.get(i);
            if(iconMap.contains(entity.getUserid())){
                front.add(entity);
            }else {
                behind.add(entity);
            }
        }

        //对分组数据进行排序
        for(TalkFriendEntity enFriendEntity : front){
            if(notreadMap.containsKey(enFriendEntity.getUserid())){
                unreadfront.add(enFriendEntity);
            }else{
                readfront.add(enFriendEntity);
            }
        }
        finalfront.addAll(unreadfront);
        finalfront.addAll(readfront);

        for(TalkFriendEntity enFriendEntity : behind){
            if(notreadMap.containsKey(enFriendEntity.getUserid())){
                unreadbehind.add(enFriendEntity);
            }else{
                readbehind.add(enFriendEntity);
            }
        }
        finalbehind.addAll(unreadbehind);
        finalbehind.addAll(readbehind);

        //分组数据相加
        all.addAll(finalfront);
        all.addAll(finalbehind);

        return all;
    }

    private void StartChatFriendActivity(TalkFriendEntity entity) throws JSONException {
        // Steps run in this order: mark the counterpart's messages as read, update the unread
        // total on Main53kf, send any ids stored under the guest's userid as a CLM body and clear
        // them, then open ChatFriend with the user, nickname, company, unread total and leave
        // flag.
        setUserMessageAllRead(entity.getUserid(),configManger.getString("UserId"));
        //在主界面更新未读消息总数据

        if(Main53kf.getMain53Activity() != null){
            Main53kf.getMain53Activity().UiUpdataNumTotal();
        }
        String guest_id = entity.getUserid();
        // The stored value is flattened before sending. For example, "[m1, m2]" becomes "m1,m2",
        // and an empty result skips both the send and the clear.
        String tdstring = ConfigManger.getInstance(activity).getString(guest_id).replace("[", "").replace("]", "").replace(", ",",");
        if(!TextUtils.isEmpty(tdstring)){
            MessageManager.SendMessage(activity, MessageManager.getMessage(activity,ConfigManger.getInstance(activity).getString("TCP_localAdress"), ConfigManger.getInstance(activity).getString("TCP_ServiceAdress"), MessageManager.getCLMbody(activity, tdstring),10));
            ConfigManger.getInstance(activity).setString(guest_id, "");
        }
        Intent intent = new Intent(activity, ChatFriend.class);
        intent.putExtra("userid", entity.getUserid());
        intent.putExtra("nickname", entity.getNickname());
        intent.putExtra("companyid", entity.getCompanyid());
        intent.putExtra("unread_num",Main53kf.getMain53Activity().getUnReadNum());
        //判断是否已经离开了
        if(leaveList.contains(entity.getUserid())){
            intent.putExtra("isLeave", 2);
        }else{
            intent.putExtra("isLeave", 0);
        }
        activity.startActivity(intent);
    }

    /**
     * Works like StartChatFriendActivity, but also passes Search "1" and Search_Msg, the matching
     * message's _id, so ChatFriend receives the message that the search hit. The stored ids are
     * cleared only after they have been sent.
     */
    private void HistoryChatFriendActivity(TalkFriendEntity entity) throws JSONException{
        setUserMessageAllRead(entity.getUserid(),configManger.getString("UserId"));
        //在主界面更新未读消息总数据
        if(Main53kf.getMain53Activity() != null){
            Main53kf.getMain53Activity().UiUpdataNumTotal();
        }
        String guest_id = entity.getUserid();
        String tdstring = ConfigManger.getInstance(activity).getString(guest_id).replace("[", "").replace("]", "").replace(", ",",");
        if(!TextUtils.isEmpty(tdstring)){
            MessageManager.SendMessage(activity, MessageManager.getMessage(activity,ConfigManger.getInstance(activity).getString("TCP_localAdress"), ConfigManger.getInstance(activity).getString("TCP_ServiceAdress"), MessageManager.getCLMbody(activity, tdstring),10));
        }
        if(!tdstring.isEmpty()){
            ConfigManger.getInstance(activity).setString(guest_id, "");
            //先发送了已读消息,然后在清空缓存的消息Fristmessage
        }
        Intent intent = new Intent(activity, ChatFriend.class);
        intent.putExtra("Search","1");
        intent.putExtra("Search_Msg",entity.get_id());
        intent.putExtra("userid", entity.getUserid());
        intent.putExtra("nickname", entity.getNickname());
        intent.putExtra("companyid", entity.getCompanyid());
        intent.putExtra("unread_num",Main53kf.getMain53Activity().getUnReadNum());
        //判断是否已经离开了
        if(leaveList.contains(entity.getUserid())){
            intent.putExtra("isLeave", 2);
        }else{
            intent.putExtra("isLeave", 0);
        }
        activity.startActivity(intent);
    }

    //聊天窗口一点进去之后就表示全部已读信息
    private void setUserMessageAllRead(String id, String userid){
        dbMethod.execSQL("update Message set isread = '1' where sid=? and did = ? and isread ='0'",
                new String[]{id,userid});
    }

    /**
     * Cancels the notification whose id equals the message _id, then soft-deletes and marks as
     * read that message, but only if its type is '4' and it is still unread.
     */
    private void setUnreadLeaveMessageDelete(int id){
        Notification53Manager.getInstance(activity).cancel(id);
        dbMethod.execSQL("update Message  set isdelete ='1', isread='1' where _id=? and type='4' and isread='0'",
                new String[]{String.valueOf(id)});
    }


    @Override
    public boolean handleMessage(Message msg) {
        try{
            switch(msg.what){
                case Tab_Talk:
                    ShowTalkFriendsItems();
                    break;
                case Talk_Menu:
                    if(!getClearChatRecordDialog().isShowing()){
                        getClearChatRecordDialog().show();
                    }
                    break;
                case Talk_Refresh:
                    TalkWithFriends_list.setAdapter(talkFriendAdapter);
                    talkFriendAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            android.util.Log.e(TAG, "handleMessage "+e.toString());
        }
        return false;
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // position indexes the shared list, so it must match the row that was swiped. Index 0
        // marks the conversation as read and reloads from the database. Index 1 deletes every
        // message between the two ids and, on success, removes the entity in memory and rebinds a
        // new adapter without a reload.
        TalkFriendEntity entity = talkFriendEntities.get(position);
        switch (index){
            case 0://标为已读
                setUserMessageAllRead(entity.getUserid(),configManger.getString("UserId"));
                //在主界面更新未读消息总数据
                if(Main53kf.getMain53Activity() != null){
                    Main53kf.getMain53Activity().UiUpdataNumTotal();
                }
                ShowTalkFriendsItems();
                break;
            case 1://删除会话
                String guestid = entity.getUserid();//删除该会话的userid
                String userid = configManger.getString("UserId");
                boolean isdelete = SqlDbMessage.getInstance(activity).delete_message_by_two_id(userid,guestid);
                if(isdelete){
                    Filestool.ShowToast(activity,"删除成功");
                    talkFriendEntities.remove(entity);
                    //判断数据列表是否有数据 然后重新刷新UI
                    if(talkFriendEntities.size()>0){
                        no_talk.setVisibility(View.GONE);
                        TalkWithFriends_list.setVisibility(View.VISIBLE);
                        talkFriendAdapter = new TalkFriendAdapter(activity, talkFriendEntities);
                        TalkWithFriends_list.setAdapter(talkFriendAdapter);
                        setListViewHeight(TalkWithFriends_list);
                    }else{
                        no_talk.setVisibility(View.VISIBLE);
                        TalkWithFriends_list.setVisibility(View.GONE);
                    }
                    //在主界面更新未读消息总数据
                    if(Main53kf.getMain53Activity() != null){
                        Main53kf.getMain53Activity().UiUpdataNumTotal();
                    }
                }else{
                    Filestool.ShowToast(activity,"删除失败,请重试");
                }
                break;
        }
    }

    /**
     * Inflates the popup only once, sized to wrap its content, and sends clicks on its set and
     * delete rows to this fragment's onClick.
     */
    private PopupWindow getPopupWindow() {
        if (popupWindow == null) {
            View popWindow = LayoutInflater.from(activity).inflate(R.layout.talk_top_popup_item, null, false);
            popupWindow = new PopupWindow(popWindow,
                    LinearLayout.LayoutParams.WRAP_CONTENT ,
                    LinearLayout.LayoutParams.WRAP_CONTENT );
            setLayout = (LinearLayout) popWindow.findViewById(R.id.set_layout);
            deleteLayout = (LinearLayout) popWindow.findViewById(R.id.delete_layout);
            setLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
        }
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        // head_layout and etSearch do the same thing: send 5 to the Main53kf handler, show the
        // search dialog if it is hidden, and toggle the keyboard after 100 ms. dialog_btn01 only
        // closes the clear dialog, while dialog_btn02 closes it and then starts clearRecord.
        switch (v.getId()) {

            case R.id.head_layout:
                Main53kf.getHandle().sendEmptyMessage(5);
                if(!getDialogSearch().isShowing()){
                    getDialogSearch().show();
                    openKeyboard(new Handler(),100);
                }
                break;
            case R.id.dialog_btn01:
                if(getClearChatRecordDialog().isShowing()){
                    getClearChatRecordDialog().dismiss();
                }
                break;
            case R.id.dialog_btn02:
                if(getClearChatRecordDialog().isShowing()){
                    getClearChatRecordDialog().dismiss();
                }
                clearRecord();
                break;
            case R.id.etSearch:
                Main53kf.getHandle().sendEmptyMessage(5);
                if(!getDialogSearch().isShowing()){
                    getDialogSearch().show();
                    openKeyboard(new Handler(),100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built only once. Both buttons send their clicks to onClick, which tells them apart by their
     * view ids.
     */
    private DialogNotice getClearChatRecordDialog(){
        if(ClearChatDialog == null){
            ClearChatDialog = new DialogNotice(activity, R.style.DialogWithTwoBtn,DialogNotice.DialogWithTwoBtn, true);
            ClearChatDialog.setTitlText("清空聊天记录");
            ClearChatDialog.setContentText("是否确认清空聊天记录？\n确认将清空所有好友聊天记录，且无法找回哟!");
            ClearChatDialog.getBtn02().setText("确认");
            ClearChatDialog.getBtn01().setText("取消");
            ClearChatDialog.getBtn02().setOnClickListener(this);
            ClearChatDialog.getBtn01().setOnClickListener(this);
        }
        return ClearChatDialog;
    }

    /**
     * Built only once and reused by clearRecord to cover the background delete.
     */
    private DialogBychuanshao getDialogProgress() {
        if (cleardialogBychuanshao == null) {
            cleardialogBychuanshao = new DialogBychuanshao(
                    activity, R.style.CustomProgressDialog, DialogBychuanshao.PROGRESSDIALOG, false);
        }
        return cleardialogBychuanshao;
    }

    private void clearRecord(){
        // Shows the progress dialog, then deletes with delete_message_by_guestid for the own
        // UserId on a background thread. doInBackground always returns 1, so onPostExecute takes
        // the success branch: it updates the unread total, reloads the list and shows the
        // completion toast.
        new AsyncTask<Boolean,Integer,Integer>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(!getDialogProgress().isShowing()){
                    getDialogProgress().show();
                }
            }

            @Override
            protected Integer doInBackground(Boolean... params) {
                String userid = configManger.getString("UserId");
                SqlDbMessage.getInstance(activity).delete_message_by_guestid(userid);
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if(getDialogProgress().isShowing()){
                    getDialogProgress().dismiss();
                }
                switch(result){
                    case 1:
                        //在主界面更新未读消息总数据
                        if(Main53kf.getMain53Activity() != null){
                            Main53kf.getMain53Activity().UiUpdataNumTotal();
                        }
                        ShowTalkFriendsItems();
                        Filestool.ShowToast(activity, "完成聊天记录清空");
                        break;
                    default:
                        Filestool.ShowToast(activity, "未完成聊天记录清空");
                        break;
                }
            }
        }.execute(true);
    }

    /**
     * Matches the query against nickname plus userid. For example, nickname "Amy" with userid
     * "1001" becomes "Amy1001", which matches "100"; a nickname already containing its userid is
     * not extended. An empty query hides the results. With more than three matches, only the first
     * three are bound, the more-contacts link appears and the collapsed state is restored.
     */
    public void getContactEntities(String s,DialogSearch dialog){
        List<TalkFriendEntity> listtalk = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> list_talk = new ArrayList<TalkFriendEntity>();
        contachList = new ArrayList<TalkFriendEntity>();
        List<TalkFriendEntity> talkList = getAllTalkFriendEntity();
        if(s.length()==0){
            listLayout.setVisibility(View.GONE);
            if(dialog.getNo_result_layout().getVisibility() == View.VISIBLE){
                dialog.getNo_result_layout().setVisibility(View.GONE);
            }
        }else{
            if(dialog.getNo_result_layout().getVisibility() == View.VISIBLE){
                dialog.getNo_result_layout().setVisibility(View.GONE);
            }
            for(int i = 0; i < talkList.size();i++){
                TalkFriendEntity pp = talkList.get(i);
                String name = pp.getNickname();
                String userid = pp.getUserid();
                if(!name.contains(userid)){
                    name = name+userid;
                }
                if(name.contains(s)){
                    listtalk.add(pp);
                }
            }
            if(View.GONE == listLayout.getVisibility()){
                listLayout.setVisibility(View.VISIBLE);
            }
            contachList = listtalk;
            if( contachList.size() == 0){
                dialogSearch.getContact_list_layout().setVisibility(View.GONE);
            }else {
                dialogSearch.getContact_list_layout().setVisibility(View.VISIBLE);
                // With 5 matches, the adapter gets subList(0, 3), which is a view over contachList
                // rather than a new list. CancelClick can later show all five.
                if(contachList.size()>3){
                    dialog.getMoreContactLayout().setVisibility(View.VISIBLE);
                    dialog.getDown_icon().setImageResource(R.drawable.down_icon);
                    dialog.getCheckAccount().setText("查看更多联系人");
                    isExpand = false;
                    listtalk = contachList.subList(0, 3);
                }else{
                    dialog.getMoreContactLayout().setVisibility(View.GONE);
                }
                sContactAdapter = new SearchContactAdapter(activity,listtalk,s);
                contactListView.setAdapter(sContactAdapter);
                setListViewHeight(contactListView);
            }
        }
    }

    /**
     * Counts, for each sender, the non-deleted text messages received from them (did is me,
     * isleave 0) whose msg contains s. For a sender with count above 1, the row shows the count
     * instead of a message, and a tap opens SearchHistoryTalkActivity. With count 1, a tap opens
     * the chat at that message. The notread field carries the count between these two steps.
     */
    public void showSearchTalkHistory(String s){
        final String target = s;
        List<TalkFriendEntity> talkList = new ArrayList<TalkFriendEntity>();
        List<SearchHistoryEntity> searchList = new ArrayList<SearchHistoryEntity>();
        historyList = new ArrayList<TalkFriendEntity>();
        String userid = configManger.getString("UserId");
        // The query text is wrapped in % wildcards, so "ok" becomes "%ok%". A % or _ typed by the
        // user also acts as a LIKE wildcard.
        searchList = dbMethod.SelectSQL("select count(*) as count,aa._id,aa.sid,aa.msg,aa.time,aa.isleave,bb.nickname,bb.headimg,bb.companyid from Message aa left join User as bb on aa.sid = bb.userid where aa.msg like ? and aa.did = ? and aa.isdelete = 0 and aa.type = 'text' and aa.isleave = 0 group by aa.sid", new String[]{"%"+s+"%",userid},new SearchHistoryEntity());
        if(searchList!=null&&searchList.size()!=0){
            dialogSearch.getHistory_record_layout().setVisibility(View.VISIBLE);
            for(int i=0;i<searchList.size();i++){
                TalkFriendEntity taFriendEntity = new TalkFriendEntity();
                taFriendEntity.setCompanyid(searchList.get(i).getCompanyid());
                taFriendEntity.setHeadimg(searchList.get(i).getHeadimg());
                int count = searchList.get(i).getCount();
                if(count >1){
                    taFriendEntity.setMsg(count+"条相关记录");
                }else{
                    taFriendEntity.setMsg(searchList.get(i).getMsg());
                }
                taFriendEntity.setIsleave(0);
                taFriendEntity.setIsStartFriend(0);
                taFriendEntity.setNickname(searchList.get(i).getNickname());
                taFriendEntity.setNotread(count);
                taFriendEntity.set_id(searchList.get(i).get_id());
                taFriendEntity.setUserid(searchList.get(i).getSid());
                taFriendEntity.setType("text");
                taFriendEntity.setTime(searchList.get(i).getTime());
                historyList.add(taFriendEntity);
            }
            SearchRecordAdapter sRecordAdapter = new SearchRecordAdapter(activity,historyList,s);
            talkHisListview.setAdapter(sRecordAdapter);
            setListViewHeight(talkHisListview);
            talkHisListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TalkFriendEntity entity = historyList.get(position);
                    String name = entity.getNickname();
                    String sid = entity.getUserid();
                    int count = entity.getNotread();
                    if(count > 1){
                        Intent intent = new Intent();
                        intent.putExtra("count",count);
                        intent.putExtra("name",name);
                        intent.putExtra("target",target);
                        intent.putExtra("userid",sid);
                        intent.setClass(activity,SearchHistoryTalkActivity.class);
                        startActivity(intent);
                    }else {
                        try {
                            HistoryChatFriendActivity(entity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else{
            // The no-result layout is shown only when the contact list found nothing as well,
            // which relies on getContactEntities having run first for the same text.
            dialogSearch.getHistory_record_layout().setVisibility(View.GONE);
            if(View.GONE == dialogSearch.getContact_list_layout().getVisibility()){
                dialogSearch.getNo_result_layout().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered on the more-contacts layout in getDialogSearch. A tap there flips between all
     * matches and the first three, using the query kept in taregt. The toggle is visible only when
     * more than three contacts matched, so collapsing always has three to show.
     */
    class CancelClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.search_cancel_view:
                    getDialogSearch().dismiss();
                    getDialogSearch().getSearchEdit().setText("");
                    break;
                case R.id.more_contact:
                    List<TalkFriendEntity> listtalk = new ArrayList<TalkFriendEntity>();
                    if(!isExpand){
                        dialogSearch.getCheckAccount().setText("收起更多联系人");
                        dialogSearch.getDown_icon().setImageResource(R.drawable.up_icon);
                        sContactAdapter = new SearchContactAdapter(activity,contachList,taregt);
                        contactListView.setAdapter(sContactAdapter);
                        setListViewHeight(contactListView);
                        isExpand = true;
                    }else{
                        if(contachList.size()>3){
                            listtalk = contachList.subList(0, 3);
                        }
                        dialogSearch.getCheckAccount().setText("查看更多联系人");
                        dialogSearch.getDown_icon().setImageResource(R.drawable.down_icon);
                        sContactAdapter = new SearchContactAdapter(activity,listtalk,taregt);
                        contactListView.setAdapter(sContactAdapter);
                        setListViewHeight(contactListView);
                        isExpand = false;
                    }
                    break;
            }
        }
    }

    /**
     * Measures every row and sets the list height to the rows plus the dividers between them. For
     * example, 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px. Nothing changes when
     * the list has no adapter.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its
                // natural height without a width constraint.
                listItem.measure(0, 0); // 计算子项的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度，也可以直接设置一个准确的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * Waits s milliseconds before toggling the soft keyboard so that the dialog is on screen
     * first. toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so
     * onClick calls this only when the dialog was not already showing.
     */
    private void openKeyboard(Handler mHandler, int s){
        mHandler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, s);
    }

    /**
     * In the background it sends RQST and returns the shared list unchanged. On the main thread it
     * notifies the adapter and ends the pull refresh; the returned list is not used.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<TalkFriendEntity>> {

        @Override
        protected List<TalkFriendEntity> doInBackground(Void... params) {
            try {

                sendRqst();
               List<TalkFriendEntity> talkList = new ArrayList<TalkFriendEntity>();
                talkList = talkFriendEntities ;
                return talkFriendEntities;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<TalkFriendEntity> result) {
            talkFriendAdapter.notifyDataSetChanged();
            // Call onRefreshComplete when the list has been refreshed.
            pullToRefreshScrollView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    //修改备注名
    class TcpNickNameCallback implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener{
        /**
         * A new instance is passed to setCallBackTcpLinstener in both onCreate and onStart. After
         * a successful database update it shows a toast and reloads the list so the new nickname
         * appears.
         */
        @Override
        public void handleCallBack(int Handler_CMD, Object message) {

            switch (Handler_CMD) {
                // On command Handler_UORI the name saved in newName/vistorId is written to the
                // local User table. An empty value in either field means no rename is pending, so
                // nothing changes.
                case Tcp53MinaIoDisposeHandler.Handler_UORI:
                    if("".equals(newName)||"".equals(vistorId)){
                        return;
                    }else {
                        boolean b = dbMethod.execSQL("update User set nickname = ? where userid =?",new String[]{newName,vistorId});
                        if (b) {
                            Filestool.ShowToast(activity, "修改成功");
                            ShowTalkFriendsItems();
                        } else {
                            Filestool.ShowToast(activity, "修改失败");
                        }
                    }
                    break;
                default:

                    break;
            }
        }
    }

    //	点击
    class OnListItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checks the parent's id so that only taps on the conversation list open a chat. A bad
            // position or a failure in StartChatFriendActivity is only logged.
            switch(parent.getId()){
                case R.id.talkWithFriends_list:
                    try{
                        StartChatFriendActivity(talkFriendEntities.get(position));
                    }catch(Exception e){
                        android.util.Log.e(TAG,"OnListItemClickListener: "+e.toString());
                    }
                    break;
            }
        }
    }
    //长按删除会话框

    /**
     * 单击按钮删除会话
     */
    class delete_talk implements AdapterView.OnItemClickListener{
        private int item_position;
        private String sid,name;

        public delete_talk(int position,String sid,String name){
            this.item_position = position;
            this.sid = sid;
            this.name = name;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean flag;
            myid = ConfigManger.getInstance(activity).getString("UserId");
            if(position==0){
                // Deletes that user's messages, removes the captured row index from the shared
                // list and then reloads the whole list from the database.
                flag = SqlDbMessage.getInstance(activity).delete_message_by_userid(sid,myid);//删除用户对应的聊天记录
                if(flag){
                    talkFriendEntities.remove(item_position);
                    ShowTalkFriendsItems();
                }else{
                    Toast.makeText(activity, "删除会话失败", Toast.LENGTH_SHORT).show();
                }
            }else if(position==1){
                // The update has no where clause, so every row in the local Message table is
                // marked deleted, whatever its users are.
                flag = dbMethod.execSQL("update Message set isdelete = ?",new String[]{"1"});//将所有聊天记录标为删除
                if(flag){
                    talkFriendEntities.clear();
                    ShowTalkFriendsItems();
                }else{
                    Toast.makeText(activity, "删除会话失败", Toast.LENGTH_SHORT).show();
                }
            }else if(position ==2){
                //在这修改名字
                changVistorsName(sid,name);
            }
            //在主界面更新未读消息总数据
            if(Main53kf.getMain53Activity() != null){
                Main53kf.getMain53Activity().UiUpdataNumTotal();
            }
            dialogBychuanshao.dismiss();
        }
    }

    /**
     * 长按显示当列表为会话列表的时候,长按显示删除会话快捷键
     */
    class deleteTalk implements AdapterView.OnItemLongClickListener {

        /**
         * Refills the three actions on every long press, gets or builds the dialog for the pressed
         * row and shows it if it is hidden. Returning true consumes the press, so no ordinary item
         * click follows it.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            TalkFriendEntity talkFriendEntity = talkFriendEntities.get(position);
            alertDialogItemMessagelist.clear();
            alertDialogItemMessagelist.add(DeleteTalk);
            alertDialogItemMessagelist.add(DeleteAllTalk);
            alertDialogItemMessagelist.add(ChangeVistorsName);
            getAlertDialog(talkFriendEntity.getNickname(), position, talkFriendEntity.getUserid().toString(), alertDialogItemMessagelist);
           if (!dialogBychuanshao.isShowing()) {
               dialogBychuanshao.show();
           }
            return true;
        }
    }

}
