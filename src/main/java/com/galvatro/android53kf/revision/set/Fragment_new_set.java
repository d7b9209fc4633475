/*
 * Shows the signed-in agent's profile and settings screen: head image, nickname, a signature row,
 * a list of settings entries and a logout button. onActivityCreated finds the views, loads the
 * newest local User row and fills both lists. A new head image comes from the camera (request
 * 1004) or the gallery (1003) and goes through ClipActivity (IMAGE_COMPLETE) into setPic, which
 * updates the User row, saves the file and starts upFile; the upload's server name is sent by
 * sendSelectheadfix, and TcpCallback writes it back when the EUSR reply arrives. Logout runs
 * through a confirm dialog, then ExitTask in the background, then the Login screen.
 */
package com.galvatro.android53kf.revision.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Response.Tcp53EUSRResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53ConnectService;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoChatDisposeHandler;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.activity.set.AboutUsActivity;
import com.galvatro.android53kf.activity.set.CommonSetting;
import com.galvatro.android53kf.activity.set.SetMyNickname;
import com.galvatro.android53kf.activity.set.SetMyselfInformation;
import com.galvatro.android53kf.activity.set.SetMysignature;
import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.log.Util;
import com.galvatro.android53kf.log.Utils;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.ResGetHelper;
import com.galvatro.android53kf.web.Web53client;
import com.galvatro.android53kf.widget.DialogBychuanshao;
import com.galvatro.android53kf.widget.DialogNotice;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback for the static handler, as click listener for the camera
 * button, the head image and the exit button, and as item listener for the settings list; the info
 * list uses onlistItemclict instead.
 */
public class Fragment_new_set extends Fragment implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "Fragment_new_set";

    /**
     * Set in onAttach and used as the Context for every dialog, intent, helper and database call,
     * so none of them may run before the fragment is attached.
     */
    private Activity activity;

    private ImageView headImgView;// 客服头像

    private ImageView talkPhotoImg;// 照相机按钮
    /**
     * Holds the value TextView of the info row tapped last; the 1001 result writes the returned
     * signature into it, so that result relies on a row having been tapped first.
     */
    private TextView listTextView;// 客服个人信息列表状态
    private ListViewBychuanshao info_list;// 修改信息
    private ListViewBychuanshao set_List;// 设置
    private Button exit_btn;// 退出
    private SimpleAdapter infoAdapter;
    private SimpleAdapter setAdapter;
    private static final String key_note = "note";// 签名
    private static final String key_nickname = "nickname";// 昵称

    /**
     * Map keys shared by getData, getSetData and the SimpleAdapter "from" arrays; a row's text
     * only shows if its key matches one listed in the adapter.
     */
    private static final String BeginName = "beginName";
    private static final String ShowValue = "showValue";

    private TextView kefuName;// 显示客服的名字
    private User user;
    private Button consult;// 咨询
    private DialogBychuanshao bychuanshao;
    private SqlDbMethod dbMethod;
    private ConfigManger configManger;
    /**
     * Image path last handed to ClipActivity, set by both the gallery and the camera result
     * branches.
     */
    private String path;
    /**
     * Set by getTempUri and read by the 1005 crop result, which decodes the file behind it.
     */
    private Uri saveUri;
    /**
     * Head image name: setPic builds a local name here, then sendSelectheadfix overwrites it with
     * the server name, and TcpCallback writes whatever it holds into the User row.
     */
    private String headimg = "";
    private DialogNotice exit;
    private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
    private CrashApplication crashApplication;
    /**
     * Latest chosen head image, kept so TcpCallback can save and show it when the server confirms
     * the change.
     */
    private Bitmap bitmap = null;
    private ResGetHelper resGetHelper;

    /**
     * exitLogin points this at the chat handler's leave list and clears it, so the clear empties
     * that shared list.
     */
    private ArrayList<String> statusMap = new ArrayList<String>();

    /**
     * cropImageUri starts cropping only when this file is set and exists on disk.
     */
    private File Tempphoto;
    /**
     * Ends with a slash, so the camera branch can build the full path as photoSavePath +
     * photoSaveName.
     */
    private String photoSavePath;// 保存路径
    /**
     * Starts as seconds plus ".png" from initView; onBtn01Click replaces it with a millisecond
     * name before each capture.
     */
    private String photoSaveName;// 图片名
    private static final String TEMP_PHOTO_FILE = "temp.jpg";// 临时文件名

    private static Handler handler;
    public static final int UPDATE_INFO = 101;
    /**
     * Request code used for every ClipActivity launch and for its result.
     */
    public static final int IMAGE_COMPLETE = 2;
    /**
     * Built lazily by getExitProgess and reused for each logout.
     */
    private DialogBychuanshao progress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The handler is static and replaced on every attach, so getHandler always returns the one
        // bound to the most recently attached instance, and null before the first attach and
        // after destroy.
        handler = new Handler(this);
    }

    /**
     * Builds the config, database and resource helpers from the attached activity and registers a
     * TcpCallback with a new TCP dispose handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configManger = ConfigManger.getInstance(activity);
        dbMethod = SqlDbMethod.getInstance(activity);
        resGetHelper = new ResGetHelper(activity);
        tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(activity);
        tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpCallback());
        crashApplication = CrashApplication.getApplicationInstance();
    }

    /**
     * Sets the listener again on each start, replacing whatever listener the dispose handler holds
     * at that moment with a new TcpCallback of this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpCallback());
    }

    /**
     * initView must run first because initData and both show methods use the views it finds;
     * initData must come before showInfoItems because getData reads the loaded user.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        showInfoItems();
        showSetItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false: the fragment manager adds the view itself, and container only
        // supplies layout params.
        return inflater.inflate(R.layout.fragment_new_set, container, false);
    }

    private void initData() {
        // Selects the row with the highest _id for each userid, limited to the UserId and Account
        // from config, so duplicate rows for one user resolve to the newest.
        List<User> listuser = dbMethod.SelectSQL("select * from User u where u.userid =? and u.account =? and u._id in (select max(_id) from User uu group by uu.userid )",
                new String[]{configManger.getString("UserId"), configManger.getString("Account")}, new User());
        // A non-null list is taken as having a first row; a null result falls back to an empty
        // User so the getters below have an object to read.
        if (listuser != null) {
            user = listuser.get(0);
        } else {
            user = new User();// 本机还没有自己的资料行
        }

        // Path is the SD root, the head folder and the stored name; decodeFile returns null when
        // that file is missing, which selects the default drawable below.
        String headPath = Filestool.getSDPath()
                + File.separator
                + Constants.path_head
                + user.getHeadimg();
        if (!TextUtils.isEmpty(headPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(headPath);
            if (bitmap != null) {
                // The image is first given rounded corners, then cut to a circle before display.
                bitmap = Filestool.getRoundedCornerBitmap(bitmap);
                headImgView.setImageBitmap(Filestool.toRoundBitmap(bitmap));
            } else {
                Bitmap bitmap1 = Filestool.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.kefu_head_icon2));
                headImgView.setImageBitmap(Filestool.toRoundBitmap(bitmap1));
            }
        } else {
            Bitmap headBitmap = Filestool.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.kefu_head_icon2));
            headImgView.setImageBitmap(Filestool.toRoundBitmap(headBitmap));
        }
        kefuName.setText(user.getNickname());
    }

    /**
     * Finds the views and wires the listeners, ensures the cache folder exists, and sets the
     * default camera file name.
     */
    private void initView() {

        talkPhotoImg = (ImageView) getView().findViewById(R.id.take_photo);
        talkPhotoImg.setOnClickListener(this);
        headImgView = (ImageView) getView().findViewById(R.id.set_head_icon_imagv);
        headImgView.setOnClickListener(this);
        set_List = (ListViewBychuanshao) getView().findViewById(R.id.set_set);
        set_List.setOnItemClickListener(this);
        info_list = (ListViewBychuanshao) getView().findViewById(R.id.set_info);
        info_list.setOnItemClickListener(new onlistItemclict());
        exit_btn = (Button) getView().findViewById(R.id.set_exit_btn);
        exit_btn.setOnClickListener(this);

        // The camera writes its output into this folder, so it has to exist before any capture.
        File file = new File(Environment.getExternalStorageDirectory(), "53kf/cache");
        if (!file.exists()) {
            file.mkdirs();
        }

        photoSavePath = Environment.getExternalStorageDirectory() + "/53kf/cache/";
        photoSaveName = System.currentTimeMillis() / 1000 + ".png";

        kefuName = (TextView) getView().findViewById(R.id.kefu_name);
    }

    /**
     * Opens the nickname editor with the current text under "save_listmyinformation" and request
     * code 1006.
     */
    private void startmynickname(String s) {
        Intent intentstartmynicknameActivity = new Intent();
        intentstartmynicknameActivity.setClass(activity,
                SetMyNickname.class);
        intentstartmynicknameActivity.putExtra("save_listmyinformation", s);
        startActivityForResult(intentstartmynicknameActivity,
                1006);

    }

    /**
     * Opens the signature editor with the current text; the editor returns the new value in the
     * "mysignature" extra under request 1001.
     */
    private void startmySignature(String s) {
        Intent intentstartmySignatureActivity = new Intent();
        intentstartmySignatureActivity.setClass(activity,
                SetMysignature.class);
        intentstartmySignatureActivity.putExtra("mysignature", s);
        startActivityForResult(intentstartmySignatureActivity,
                1001);
    }

    /**
     * Posts a runnable that toggles the soft keyboard after s milliseconds, so mHandler must be
     * non-null when this is called.
     */
    private void openKeyboard(Handler mHandler, int s) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, s);
    }

    /**
     * The camera icon opens the image source dialog, the head image opens the profile screen, and
     * the exit button asks for logout confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.take_photo:
                showHeadIconDialog();
                break;

            case R.id.set_head_icon_imagv:// 个人资料
                startActivity(new Intent(activity, SetMyselfInformation.class));
                break;

            case R.id.set_exit_btn:
                userExit();
                break;

            default:
                break;
        }
    }

    private void userExit() {
        getExitDialog().show();
    }

    /**
     * Builds the confirm dialog once per fragment and reuses it; both buttons share one ExitClick
     * that tells them apart by view id.
     */
    private DialogNotice getExitDialog() {
        if (exit == null) {
            ExitClick exitClick = new ExitClick();
            exit = new DialogNotice(activity, R.style.DialogWithTwoBtn, DialogNotice.DialogWithTwoBtn,
                    true);
            exit.setTitlText("退出");
            exit.setContentText("你确定退出吗？\n将无法收到任何消息");
            exit.getBtn01().setText("取消");
            exit.getBtn02().setText("确认");
            exit.getBtn01().setOnClickListener(exitClick);
            exit.getBtn02().setOnClickListener(exitClick);
        }
        return exit;
    }

    /**
     * Cancel only closes the dialog; confirm closes it, shows the progress dialog and starts
     * ExitTask, whose onPostExecute dismisses the progress again.
     */
    class ExitClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn01:
                    getExitDialog().dismiss();
                    break;
                case R.id.dialog_btn02:
                    getExitDialog().dismiss();
                    getExitProgess().show();
                    new ExitTask().execute();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Runs exitLogin off the UI thread, because it sends a network message and writes to the
     * database, then opens Login on the UI thread.
     */
    class ExitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            exitLogin();
            // Sets the "isLgn" flag to true once exitLogin has returned.
            ConfigManger.getInstance(activity).setBool("isLgn", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The isShowing check skips dismissing a dialog that is already closed.
            if (getExitProgess().isShowing()) {
                getExitProgess().dismiss();
            }
            startLoginActivity();
        }

    }

    private void startLoginActivity() {
        Intent intentstartLoginActivity = new Intent();
        // NEW_TASK together with CLEAR_TASK starts Login in a fresh task with an empty back stack,
        // so Back from Login does not return into the signed-in screens.
        intentstartLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentstartLoginActivity.setClass(activity,
                Login.class);
        activity.startActivity(intentstartLoginActivity);
        if (Main53kf.getMain53Activity() != null) {
            Main53kf.getMain53Activity().finish();
        }
    }

    /**
     * Creates the non-cancelable progress dialog on first use and returns the same one afterwards.
     */
    private DialogBychuanshao getExitProgess() {
        if (progress == null)
            progress = new DialogBychuanshao(getActivity(),
                    R.style.CustomProgressDialog, DialogBychuanshao.PROGRESSDIALOG, "退出中..", false);
        return progress;
    }

    /**
     * Sends the logout message, stops the phone timer, clears the leave list, marks the app as
     * exited, blanks UserId, clears IsUsed on all Userinfo rows, and stops the TCP service on a
     * separate thread.
     */
    private void exitLogin() {
        // The message carries the local and service addresses from config, an STE body and the
        // value 10.
        MessageManager.SendMessage(activity, MessageManager.getMessage(
                activity, configManger.getString("TCP_localAdress"), configManger
                        .getString("TCP_ServiceAdress"), MessageManager
                        .getSTEbody(activity),
                10));
        CrashApplication.stopPhoneTimer();
        statusMap = Tcp53MinaIoChatDisposeHandler.getLeaveList();
        statusMap.clear();
        // 服务关闭操作
        ConfigManger.getInstance(activity).setBool(
                "is_exit_app", true);
        // After UserId is blanked, initData's query no longer matches this user until a new login
        // stores the id again.
        ConfigManger.getInstance(activity).setString(
                "UserId", "");
        SqlDbMethod.getInstance(activity).execSQL(
                "update Userinfo set IsUsed =''");
        // ExitTask does not wait for this thread, so Login can open before the service has
        // finished stopping.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Filestool.TryStopService(activity, Tcp53ConnectService.class.getName());
            }
        }).start();
    }

    /**
     * Stores the value TextView of the tapped row so a returned signature can be written straight
     * back into it; positions 0 and 1 both open the signature editor with the row's current text.
     */
    class onlistItemclict implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            listTextView = (TextView) view
                    .findViewById(R.id.item_list_tv);
            switch (position) {
                case 0:
                    startmySignature(listTextView.getText().toString());
                    break;
                case 1:
                    startmySignature(listTextView.getText().toString());
                    break;
            }
        }
    }

    /**
     * 显示客服个人信息列表
     */
    private void showInfoItems() {
        // BeginName fills the label view and ShowValue fills the value view of each info row.
        infoAdapter = new SimpleAdapter(activity, getData(),
                R.layout.item_list_setmyinformation, new String[]{BeginName,
                ShowValue}, new int[]{R.id.item_list_before_tv,
                R.id.item_list_tv});
        info_list.setAdapter(infoAdapter);
        Filestool.setListViewHeightBasedOnChildren(info_list);
    }

    /**
     * Builds one map per entry of set_info_array, pairing name[i] with value[i]; the value array
     * holds the user's note, or an empty string when there is no user.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        String name[] = getResources().getStringArray(R.array.set_info_array);

        String value[];
        if (user != null) {
            value = new String[]{user.getNote()};
        } else {
            value = new String[]{""};
        }

        for (int i = 0; i < name.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(BeginName, name[i]);
            map.put(ShowValue, value[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Builds one title-only map per entry of set_set_array; these rows carry no value text.
     */
    private List<Map<String, Object>> getSetData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        String name[] = getResources().getStringArray(R.array.set_set_array);

        for (int i = 0; i < name.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(BeginName, name[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Binds the settings titles to item_list_set, where only the BeginName key is shown.
     */
    private void showSetItems() {
        setAdapter = new SimpleAdapter(activity, getSetData(),
                R.layout.item_list_set, new String[]{BeginName},
                new int[]{R.id.item_list_set_before_tv});
        set_List.setAdapter(setAdapter);
        Filestool.setListViewHeightBasedOnChildren(set_List);
    }

    /**
     * Position 0 opens the common settings and position 1 the about screen; positions 2 and 3 do
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (position) {
            case 0:
                startActivity(new Intent(activity, CommonSetting.class));
                break;
            case 1:
                startActivity(new Intent(activity, AboutUsActivity.class));
                break;
            case 2:
                break;
            case 3:
                break;
            default:
                break;
        }
    }

    /**
     * Removes any pending messages and runnables, such as those posted by openKeyboard, before
     * nulling the static handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Uploads the file on a new thread; the JSON reply's "fileName" goes to sendSelectheadfix,
     * while an empty reply or bad JSON shows a failure toast and any other exception is only
     * printed.
     */
    private void upFile(final String path) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    String result = Utils.upload("http://upload.example/upload/file", path);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String url = json.getString("fileName");
                            sendSelectheadfix(url);
                            Log.v(TAG, "上传" + url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Filestool.ShowToast(activity, "修改失败");
                        }
                    } else {
                        Filestool.ShowToast(activity, "修改失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Stores the server name in headimg before sending, so the later TcpCallback writes this name;
     * the image host prefix is stripped from the value put into the EUSR "headimg" body.
     */
    private void sendSelectheadfix(String s) {
        String body;
        headimg = s;
        body = MessageManager.getEUSRbody(activity,
                "headimg",
                s.replace("http://image.example/", ""));
        MessageManager.SendMessage(
                activity,
                MessageManager.getMessage(activity,
                        configManger.getString("TCP_localAdress"),
                        configManger.getString("TCP_ServiceAdress"),
                        body, 10));
    }

    /**
     * Creates a new dialog on every tap; its three buttons are handled by DialogHeadIconListener.
     */
    private void showHeadIconDialog() {
        bychuanshao = new DialogBychuanshao(activity, R.style.HeadiconDialog,
                DialogBychuanshao.DIALOG_HEAD_ICON, true);
        bychuanshao.setOnClickLintener(new DialogHeadIconListener());
        bychuanshao.show();
    }

    /**
     * 获取临时照片保存的Uri
     */
    private Uri getTempUri() {
        // Keeps the URI in saveUri so the 1005 crop result can find the file it wrote.
        saveUri = Uri.fromFile(Filestool.getTempFile(activity));
        return saveUri;

    }

    /**
     * Only RESULT_OK results are handled, so cancelled pickers, cameras and editors leave
     * everything unchanged.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        String updatesignure;
        String temppath;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1001:
                    // Relies on the editor returning an intent with the "mysignature" extra.
                    updatesignure = data.getStringExtra("mysignature");
                    listTextView.setText(updatesignure);
                    break;

                // The crop wrote its output into saveUri, so the image is decoded from that file
                // rather than from data.
                case 1005:// 裁剪完成
                    if (saveUri != null) {
                        try {
                            String filePath = saveUri.getPath();
                            Bitmap bitmap1 = BitmapFactory
                                    .decodeFile(filePath);
                            setPic(bitmap1);
                            bitmap = bitmap1;
                        } catch (Exception e) {
                            android.util.Log.e(TAG,
                                    "save head error! " + e.toString());
                        }
                    }
                    break;

                case 1003:// 相册
                    // Resolves the gallery's content URI to a file path and passes it to
                    // ClipActivity; an IllegalArgumentException from the lookup shows a "not
                    // found" toast.
                    if (data != null) {
                        Uri uri = null;
                        Cursor cursor = null;
                        try {
                            uri = data.getData();
                            path = Util.getImageAbsolutePath(activity, uri);
                            Intent intent = new Intent(activity, ClipActivity.class);
                            intent.putExtra("path", path);
                            // Gallery and camera both go through ClipActivity with request code
                            // IMAGE_COMPLETE.
                            startActivityForResult(intent, IMAGE_COMPLETE);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            Filestool.ShowToast(activity, "图片不存在！");
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    break;

                // data is not read here because the capture was told to write to EXTRA_OUTPUT; the
                // path is rebuilt from photoSaveName, which must still be the name set in
                // onBtn01Click.
                case 1004:// 拍照
                    path = photoSavePath + photoSaveName;
                    Uri imageUri = Uri.fromFile(new File(path));
                    Intent intent = new Intent(activity, ClipActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, IMAGE_COMPLETE);
                    break;

                // startPhotoZoom asks for return-data, so the cropped bitmap arrives in the "data"
                // extra instead of a file.
                case 1011:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            bitmap = photo;
                            setPic(photo);
                        }
                    }
                    break;
                // ClipActivity returns the clipped file path; a null decode shows a toast and
                // breaks before setPic, leaving the bitmap field unchanged.
                case IMAGE_COMPLETE:
                    temppath = data.getStringExtra("path");
                    Bitmap loacalBitmap = getLoacalBitmap(temppath);
                    if (loacalBitmap == null) {
                        Filestool.ShowToast(activity, "图片不存在！");
                        break;
                    }
                    bitmap = loacalBitmap;
                    setPic(loacalBitmap);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns null on any failure, including a missing file, and always closes the stream in
     * finally.
     */
    public Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri 图片uri
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
        // Crops in place: the same uri is source and EXTRA_OUTPUT, with a 1:1 aspect, the given
        // output size, JPEG format, and the result under request 1005.
        if (Tempphoto != null && Tempphoto.exists()) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, 1005);
        }
    }


    /**
     * 设置更换头像的图片
     *
     * @param bitmap
     */
    private void setPic(Bitmap bitmap) {
        // Writes the bitmap to a file, builds a local head name, updates the User row and saves
        // the picture, then uploads the same file.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        File file = Filestool.inputstreamtofile(activity, Filestool.Bitmap2InputStream(bitmap));
        String[] strs = file.getPath().split("/");
        String picName = strs[strs.length - 1];
        // The middle part truncates to whole seconds in milliseconds: 1234567891 ms / 1000 =
        // 1234567, times 1000 = 1234567000.
        headimg = Constants.path_head +
                String.valueOf(System.currentTimeMillis() / 1000 * 1000)
                + picName;
        try {
            // The row is updated for the current UserId only; the picture is saved and shown only
            // when the update reports success and the save succeeds.
            boolean b = dbMethod.execSQL("update User set headimg = ? where userid =?", new String[]{headimg.replace("http://image.example/", ""), configManger.getString("UserId")});
            if (b) {
                Filestool.ShowToast(activity, "修改成功");
                boolean savePic = Filestool.savePic(bitmap, Constants.path_head + headimg.replace("http://image.example/", ""));
                if (savePic) {
                    headImgView.setImageBitmap(Filestool.toRoundBitmap(bitmap));
                }
            } else {
                Filestool.ShowToast(activity, "修改失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // uploaded too: the User row takes the server's name when it confirms it (Handler_EUSR)
        upFile(file.getPath());
    }


    /**
     * 拍照后裁剪
     *
     * @param uri 原始图片
     */
    public void startPhotoZoom(Uri uri) {

        // Requests a 124 by 124 square crop returned as a bitmap in the intent extras under
        // request 1011.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 124);
        intent.putExtra("outputY", 124);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1011);
    }

    /**
     * Opens the in-app web client with the title and URL in its two intent extras.
     */
    private void startWebView(String title, String url) {
        Intent intent = new Intent(activity, Web53client.class);
        intent.putExtra("IntentKeyTitle", title);
        intent.putExtra("IntentKeyUrl", url);
        startActivity(intent);
    }

    class DialogHeadIconListener implements DialogBychuanshao.OnClickListener {

        /**
         * Camera button: picks a new millisecond file name so each capture gets its own file, then
         * starts the capture with output to that file under request 1004.
         */
        @Override
        public void onBtn01Click() {
            bychuanshao.dismiss();
            photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
            intent.putExtra("orientation", 0);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 1004);
        }

        /**
         * Gallery button: ACTION_PICK on external images; the chosen content URI returns under
         * request 1003.
         */
        @Override
        public void onBtn02Click() {
            bychuanshao.dismiss();
            Intent intent = new Intent();
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, 1003);
        }

        /**
         * Cancel button only closes the dialog.
         */
        @Override
        public void onBtn03Click() {
            bychuanshao.dismiss();
        }

    }

    /*修改个人信息回调*/
    class TcpCallback implements
            Tcp53MinaIoDisposeHandler.CallBackTcpLinstener {

        /**
         * Handles only Handler_EUSR replies; when the reply reports a changed headimg, it writes
         * the current headimg field into the User row and saves and shows the bitmap field,
         * logging any exception.
         */
        @Override
        public void handleCallBack(int handlerCmd, Object message) {
            switch (handlerCmd) {

                case Tcp53MinaIoDisposeHandler.Handler_EUSR:
                    Tcp53EUSRResponse response = (Tcp53EUSRResponse) message;

                    if (response.getDetail().getChanged().getHeadimg() != null) {
                        try {
                            Log.logD(TAG, "CallBackTcpLinstener");
                            boolean b = dbMethod.execSQL("update User set headimg = ? where userid =?", new String[]{headimg.replace("http://image.example/", ""), configManger.getString("UserId")});
                            if (b) {
                                Filestool.ShowToast(activity, "修改成功");
                                boolean savePic = Filestool.savePic(bitmap, Constants.path_head + headimg.replace("http://image.example/", ""));
                                if (savePic) {
                                    headImgView.setImageBitmap(Filestool
                                            .toRoundBitmap(bitmap));
                                }
                            } else {
                                Filestool.ShowToast(activity, "修改失败");
                            }
                        } catch (Exception e) {
                            android.util.Log.e(TAG,
                                    "TcpHeadimgCallback " + e.toString());
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /*修改客服头像回调*/
    class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening {

        /**
         * A null object is ignored; a non-Bitmap object throws a ClassCastException inside the
         * try, so it is logged and the view keeps its old image.
         */
        @Override
        public void ResCallback(Object object, ImageView view) {
            Bitmap bitmapHeadimg = null;
            if (object != null) {
                try {
                    bitmapHeadimg = (Bitmap) object;
                    view.setImageBitmap(Filestool.toRoundBitmap(bitmapHeadimg));
                } catch (Exception e) {
                    android.util.Log.e(TAG,
                            " ResGetHeadimgCallback :" + e.toString());
                }
            }
        }

    }

    /**
     * 处理消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // No case is handled, and returning false lets the Handler's own handleMessage run as
        // well; obtainMessage needs the static handler to be non-null.
        Message msgs = handler.obtainMessage();
        switch (msg.what) {

            default:
                break;
        }
        return false;
    }

    public static Handler getHandler() {
        return handler;
    }
}
