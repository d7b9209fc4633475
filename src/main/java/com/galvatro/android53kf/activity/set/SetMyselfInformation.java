/*
 * Runs the profile screen. On create it fills the views from the newest local User row and the
 * Signin count. Text fields are edited in child activities, and only the tapped view is updated
 * from onActivityResult, matched by request code. A head image moves in a fixed chain: camera or
 * gallery, then crop, then a temp JPEG, then an HTTP upload on a worker thread, then a TCP EUSR
 * request. The fields sex, headimg and bitmap hold what was last sent or cropped, because
 * TcpCallback writes those values into the database and views when the server confirms, not values
 * taken from the reply.
 */
package com.galvatro.android53kf.activity.set;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.Signin;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.SqlliteDB.SqlDbSignin;
import com.galvatro.android53kf.Tcp53Response.Tcp53EUSRResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ResGetHelper;
import com.galvatro.android53kf.unit.UphttpResHelper;
import com.galvatro.android53kf.unit.UphttpResMessage;
import com.galvatro.android53kf.unit.Upload;
import com.galvatro.android53kf.web.Web53client;
import com.galvatro.android53kf.widget.ButtonBychuanshao;
import com.galvatro.android53kf.widget.DialogBychuanshao;
import com.galvatro.android53kf.widget.DialogNotice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen. Fields come from the newest local User row. Nickname, area, email, signature and
 * phone are edited in child activities and come back through onActivityResult. Sex and head image
 * are sent over TCP, and the local User row is written only when callback Handler_EUSR confirms the
 * change.
 */
public class SetMyselfInformation  extends MainFramentActivity {

	/**
	 * Created once in onCreate. Its listener is attached again in every onStart, so EUSR and SIGN
	 * replies come to TcpCallback.
	 */
	private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
	private ConfigManger configManger;
	private SqlDbMethod dbMethod;
	private User user;
	private ImageView set_information_imgv,set_head_icon_imagv,set_select_bg_btn;
	/**
	 * Holds the item TextView of the last tapped list row. The results for codes 1006/1008/1009
	 * and the sex confirmation write into it, so a row must have been tapped before those arrive.
	 */
	private TextView font_selfName_tv,set_font_sign_num_tv,set_selfsign_below_tv,listTextView;
	private ButtonBychuanshao set_signature_btncs,set_phonenum_btncs,set_modifypw_btncs,show_my_qrcode;
	private Button set_sign_btn;
	private ListView set_myinformation_list;
	private ScrollView set_information_sv;
	private SimpleAdapter adapter;
	private ResGetHelper resGetHelper;
	/**
	 * Shared by the head-icon dialog and the sex dialog. Each show replaces it, and both listener
	 * classes dismiss whichever dialog is current.
	 */
	private DialogBychuanshao bychuanshao;
	private DialogNotice MpwKfDialog;
	/**
	 * Holds the last returned or cropped image. TcpCallback saves it to disk and shows it only
	 * after a headimg change is confirmed.
	 */
	private Bitmap bitmap = null;
	// 从相册中选择图片  
    private static final int SELECT_PIC_BY_TACK_PHOTO = 1003;  
      // 裁剪拍摄的照片  
    private static final int SELECT_PIC_INTENT = 1005;  
    // 裁剪相册中选择的图片
    private static final int SELECT_PIC_BY_TAK_CROP = 1011;  
      
    /**
     * Set as a side effect of getTempUri. The camera writes the photo here, the crop overwrites
     * the same Uri, and SELECT_PIC_INTENT reads its path for upload.
     */
    private Uri saveUri;  
    /**
     * Holds the temp file on external storage. cropImageUri starts only when this file exists.
     */
    private File Tempphoto;
    private static final String TEMP_PHOTO_FILE = "temp.jpg";		//临时的照片的名称
    // 拍照
    private static final int TAKE_PHOTO = 1004;

	/**
	 * These hold the values of the last pending EUSR request. TcpCallback writes them to the User
	 * table once the matching field is reported as changed.
	 */
	private String sex = "",headimg = "";
	/**
	 * BeginName and SomeThingsIn are the map keys that showItems binds to the two text views of
	 * each list row.
	 */
	private final static String TAG = "SetMyselfInformation",BeginName = "beginName",SomeThingsIn = "someThingsIn";
	/**
	 * Request code matched in UphttpResCallback for a finished head image upload.
	 */
	private final static int upMyHeadimg = 101000;   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_myself_information);
		configManger = ConfigManger.getInstance(getApplicationContext());
		dbMethod = SqlDbMethod.getInstance(getApplicationContext());
		resGetHelper = new ResGetHelper(getApplicationContext());
		tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(getApplicationContext());
		try {
			FindView();
			InitData();
			showItems();
		} catch (Exception e) {
			Log.e(TAG, "onCreate: "+e.toString());
			
		}
	}
	@Override
	protected void onStart() {
		// The listener is registered on every start, so replies reach this screen while it is
		// started.
		super.onStart();
		tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpCallback());
		}
	@Override
	protected void onDestroy() {
		// Frees the images held by the three image views that have a background. Any error is
		// logged so that teardown goes on.
		super.onDestroy();
		try {
			if (set_head_icon_imagv!=null&&set_head_icon_imagv.getBackground()!=null) {
				Filestool.RecycleImageView(set_head_icon_imagv);
			}
			if (set_select_bg_btn!=null&&set_select_bg_btn.getBackground()!=null) {
				Filestool.RecycleImageView(set_select_bg_btn);
			}
			if (set_information_imgv!=null&&set_information_imgv.getBackground()!=null) {
				Filestool.RecycleImageView(set_information_imgv);
			}
			
		} catch (Exception e) {
			Log.e(TAG, ""+e.toString());
		}
			 
	}
	/**
	 * Each view gets its own btnClick instance. These are stateless and switch on the view id. The
	 * head icon listener is attached later, in InitData.
	 */
	private void FindView() {
		set_information_imgv = (ImageView)findViewById(R.id.set_information_imgv);
		set_head_icon_imagv = (ImageView)findViewById(R.id.set_head_icon_imagv);
		font_selfName_tv = (TextView)findViewById(R.id.font_selfName_tv);//姓名
		set_font_sign_num_tv = (TextView)findViewById(R.id.set_font_sign_num_tv);//签到次数
		set_selfsign_below_tv = (TextView)findViewById(R.id.set_selfsign_below_tv);//个性签名
		set_signature_btncs = (ButtonBychuanshao)findViewById(R.id.set_signature_btncs);//个性签名路由
		set_phonenum_btncs = (ButtonBychuanshao)findViewById(R.id.set_phonenum_btncs);//手机路由
		set_modifypw_btncs = (ButtonBychuanshao)findViewById(R.id.set_modifypw_btncs);//修改密码路由
		show_my_qrcode = (ButtonBychuanshao)findViewById(R.id.show_my_qrcode);//我的二维码
		set_sign_btn = (Button)findViewById(R.id.set_sign_btn);//签到
		set_signature_btncs.setOnClickListener(new btnClick());
		set_phonenum_btncs.setOnClickListener(new btnClick());
		set_sign_btn.setOnClickListener(new btnClick());
		set_modifypw_btncs.setOnClickListener(new btnClick());
		show_my_qrcode.setOnClickListener(new btnClick());
		set_myinformation_list = (ListView)findViewById(R.id.set_myinformation_list);
		set_myinformation_list.setOnItemClickListener(new onlistItemclict());
		set_information_sv = (ScrollView)findViewById(R.id.set_information_sv);
		//设置背景图按钮
		set_select_bg_btn = (ImageView)findViewById(R.id.set_select_bg_btn);
		set_select_bg_btn.setOnClickListener(new btnClick());
	}
	private void InitData(){
		// The subquery keeps only the highest _id per userid, so this selects the newest stored
		// snapshot for the saved UserId and Account. A non-null list is taken to have at least one
		// row.
		List<User> listuser = dbMethod.SelectSQL("select * from User u where u.userid =? and u.account =? and u._id in (select max(_id) from User uu group by uu.userid )", new String[]{configManger.getString("UserId"),configManger.getString("Account")}, new User());
		if (listuser!=null) {
			user = listuser.get(0);
		}
		if (user!=null) {
			set_signature_btncs.setText(user.getNote());
			set_selfsign_below_tv.setText(user.getNote());
			set_phonenum_btncs.setText(user.getMobile());
			font_selfName_tv.setText(user.getNickname());
			Filestool.setFakeBoldText(font_selfName_tv, true);
			// getHeadimg is taken to be non-null here. An empty value falls through to the rounded
			// default drawable.
			if (!user.getHeadimg().equals("")) {
				com.galvatro.android53kf.log.Log.e(TAG, user.getHeadimg());
				// A value that contains the SD path is a local file, and it is uploaded again
				// through upFile if it still exists. Any other value is a remote name, which
				// ResGetHelper loads asynchronously into the head view.
				if (user.getHeadimg().contains(Filestool.getSDPath())) {
					if (Filestool.isExists(user.getHeadimg())) {
						upFile(user.getHeadimg());
					}
				}else {
					resGetHelper.setListening(new ResGetHeadimgCallback());
					resGetHelper.getHeadimg(user.getHeadimg(), set_head_icon_imagv);
				}
			}else {
				set_head_icon_imagv.setImageBitmap(Filestool.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_head)));
			}
		}
		// Shows the total from the first Signin row for the account, or "0" when the query returns
		// null.
		List<Signin> listsiSignins = dbMethod.SelectSQL("select * from Signin s where s.account =? ", new String[]{configManger.getString("Account")},new Signin());
		if (listsiSignins!=null) {
			set_font_sign_num_tv.setText(listsiSignins.get(0).getTotal());
		}else {
			set_font_sign_num_tv.setText("0");
		}
		set_head_icon_imagv.setOnClickListener(new btnClick());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// informationBg holds an asset name. When it is empty, the first entry of
		// Filestool.getData is shown and saved, so later resumes use the saved name.
		String sPath_bg = configManger.getString("informationBg");
		try {
			if ("".equals(sPath_bg)) {
				String sPathString = Filestool.getData(this)[0];
				set_information_imgv.setBackgroundDrawable(new BitmapDrawable(Filestool.getImageFromAssetsFile(SetMyselfInformation.this, sPathString)));
				configManger.setString("informationBg", sPathString);
			}else {
				set_information_imgv.setBackgroundDrawable(new BitmapDrawable(Filestool.getImageFromAssetsFile(SetMyselfInformation.this, sPath_bg)));
			}
		} catch (Exception e) {
			com.galvatro.android53kf.unit.Log.logD(TAG, "onResume: "+e.toString());
		}
		  // The Handler is bound to the main looper, so the scroll reset runs on the UI thread 200
		  // ms after resume.
		  Handler handler = new Handler();
		    //将线程扔到UI线程的尾部，延迟200ms
		    handler.postDelayed(runnable, 200); 	
	}
	/**
	 * Returns the ScrollView to the top. This undoes any scroll left after the list height was set
	 * in showItems.
	 */
	private Runnable runnable = new Runnable() { 
		    @Override 
		    public void run() { 
		    	set_information_sv.scrollTo(0, 0);
		    } 
		}; 
	/**
	 * Positions follow the order of set_myinformation_list_array and getListContent: 0 nickname, 1
	 * sex, 2 area, 3 email. The tapped row's value view is stored in listTextView so the result
	 * can update it later.
	 */
	class onlistItemclict implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			listTextView = (TextView) view.findViewById(R.id.item_list_tv);
			switch (position) {
			case 0:
				startmynickname(listTextView.getText().toString());
				break;
			case 1:
				// The current sex text is passed in so the dialog can show the present choice.
				showSelectSexDialog(listTextView.getText().toString());
				break;
			case 2:
				startmyarea(listTextView.getText().toString());
				break;
			case 3:
				startmyemail(listTextView.getText().toString());
				break;
			default:
				break;
			}
				
		}
	
	
	}	
	/**
	 * One listener serves the screen buttons and the two buttons of the password dialog from
	 * getKfMpwDialog. dialog_btn01 opens the web page and then closes the dialog, and dialog_btn02
	 * only closes it.
	 */
	class btnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_select_bg_btn:
				startInformationBgActivity();
				break;
			case R.id.set_head_icon_imagv:
				showHeadIconDialog();
				break;
			case R.id.set_sign_btn://签到
				startsendsign();				
				break;
			case R.id.set_signature_btncs://个性签名
				startmySignature();
				break;
			case R.id.show_my_qrcode://我的二维码
				Intent startQrcode = new Intent(SetMyselfInformation.this,ShowQrcodeActivity.class);
				startActivity(startQrcode);
				break;
			case R.id.set_phonenum_btncs://修改手机
				startmyphonenum();
				break;
			case R.id.set_modifypw_btncs://修改密码
				startMPWActivity();
				break;
			
			case R.id.dialog_btn01:
				startWebView("修改密码", "http://www.helpdesk.example/?controller=login");
				if (getKfMpwDialog().isShowing()) {
					getKfMpwDialog().dismiss();
				}
				break;
			case R.id.dialog_btn02:
				if (getKfMpwDialog().isShowing()) {
					getKfMpwDialog().dismiss();
				}
				break;
			default:
				break;
			}		
		}
	}
	/**
	 * Button 1 sends "M", button 2 sends "F", and button 3 only closes the dialog. No local change
	 * is made until the EUSR reply arrives.
	 */
	class DialogSelectSexListener implements DialogBychuanshao.OnClickListener{

		@Override
		public void onBtn01Click() {
			bychuanshao.dismiss();
			sendSelectSexfix("M");
		}

		@Override
		public void onBtn02Click() {
			bychuanshao.dismiss();
			sendSelectSexfix("F");
		}

		@Override
		public void onBtn03Click() {
			bychuanshao.dismiss();
		}
		
	} 
	/**
	 * Button 1 takes a photo into the temp file (result TAKE_PHOTO), button 2 picks from the
	 * gallery (result SELECT_PIC_BY_TACK_PHOTO), and button 3 cancels.
	 */
	class DialogHeadIconListener implements DialogBychuanshao.OnClickListener{

		@Override
		public void onBtn01Click() {
			bychuanshao.dismiss();
	    	Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
	    	// 指定调用相机拍照后照片的储存路径
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT,getTempUri());  
	    	startActivityForResult(intent, TAKE_PHOTO);
		}

		@Override
		public void onBtn02Click() {
			bychuanshao.dismiss();
	      Intent intent = new Intent();  
	      intent.setType("image/*");  
 
	      intent.setAction(Intent.ACTION_GET_CONTENT);  
	      startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);  
		}

		@Override
		public void onBtn03Click() {
			bychuanshao.dismiss();
		}
		
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		com.galvatro.android53kf.unit.Log.logD(TAG, "requestcode:"+requestCode);
		com.galvatro.android53kf.unit.Log.logD(TAG, "resultCode:"+resultCode);
		switch (requestCode) {
		case 1001://个性签名
			if (resultCode==RESULT_OK) {
				String s = data.getStringExtra("mysignature");
				com.galvatro.android53kf.unit.Log.logD(TAG, s);
				set_signature_btncs.setText(s);
				set_selfsign_below_tv.setText(s);
			}
			break;
		case 1002://手机
			if (resultCode==RESULT_OK) {
				String s = data.getStringExtra("setPhoneNum");
				com.galvatro.android53kf.unit.Log.logD(TAG, s);
				set_phonenum_btncs.setText(s);
			}
			break;
		case SELECT_PIC_BY_TACK_PHOTO://本地相册选择头像
			if (resultCode==RESULT_OK) {
				try {
					// Some pickers return a bitmap in the "data" extra. It is inserted into
					// MediaStore to get a content Uri the crop can read; otherwise the returned
					// Uri is used.
					bitmap = (Bitmap) data.getParcelableExtra("data");
					Uri uri ;
					if(bitmap == null){
						getContentResolver();
						uri = data.getData();
					}else{
						uri=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
					}

					startPhotoZoom(uri);
				} catch (Exception e) {
					Log.e(TAG, "本地图片上传头像"+e.toString());
				}
			}
			break;
			//拍摄
		case TAKE_PHOTO:
			if (resultCode==RESULT_OK) {
                //裁剪拍摄的照片
				cropImageUri(saveUri, 124, 124);  
			}
			break;
		case SELECT_PIC_INTENT:
			if (saveUri!=null&&resultCode==RESULT_OK) {
				try {
					// The path of saveUri is the cropped file, which upFile uploads on a worker
					// thread.
					String filePath = saveUri.getPath();
					upFile(filePath);
					// The bitmap is kept so the Handler_EUSR confirmation can save it and show it.
					bitmap = Filestool.decodeUriAsBitmap(SetMyselfInformation.this, saveUri);
				} catch (Exception e) {
					Log.e(TAG, "save head error! "+e.toString());
				}
			}
			break;
			
		case 1006://我的昵称
		case 1008://我的地区
		case 1009://我的邮箱
			if (resultCode==RESULT_OK) {
				String s = data.getStringExtra("save_listmyinformation");
				com.galvatro.android53kf.unit.Log.logD(TAG, s);
				// The same key and branch serve all three list editors, because listTextView
				// already points at the right row.
				listTextView.setText(s);
			}
			break;
		case SELECT_PIC_BY_TAK_CROP:
			// The cropped bitmap comes back in the extras because startPhotoZoom asks for
			// return-data.
			if (resultCode== RESULT_OK&&data!=null) {
				setPic(data);	
			}
			break;
		default:
			break;
		}
	
	}
	
	
	/** 
     * 把输入流写入临时图片文件 
     */  
    public File inputstreamtofile(InputStream ins) {  
     // The fixed temp.jpg is reused, so each call overwrites it. If storage is not mounted, file
     // is null, the stream constructor throws, the error is printed, and null is returned, which
     // setPic reports.
     File file =getTempFile(); 
     
        try {  
            OutputStream os = new FileOutputStream(file);  
            int bytesRead = 0;  
            byte[] buffer = new byte[8192];  
            // Copies the stream in chunks of up to 8192 bytes until read returns -1.
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {  
                os.write(buffer, 0, bytesRead);  
            }  
            os.close();  
            ins.close();  
            return file;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        // If an exception comes after the file exists, the same File is still returned.
        return file;  
    } 
	/**
	 * Does nothing unless the temp photo exists. It asks for a 1:1 crop at outputX by outputY,
	 * with the output written to the input Uri and no data returned, so the result is read back
	 * from that file.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY) {
		if (Tempphoto!=null&&Tempphoto.exists()) {
			Intent intent = new Intent("com.android.camera.action.CROP");   
			 
			 intent.setDataAndType(uri, "image/*");   
			 intent.putExtra("crop", "true");   
			 intent.putExtra("aspectX", 1);   
			 intent.putExtra("aspectY", 1);   
			 intent.putExtra("outputX", outputX);   
			 intent.putExtra("outputY", outputY);   
			 intent.putExtra("scale", true);   
			 intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);   
			 intent.putExtra("return-data", false);   
			 intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
			 intent.putExtra("noFaceDetection", true); // no face detection   
			 startActivityForResult(intent, SELECT_PIC_INTENT);  
		}
		
	}
	/**
	 * Records the Uri in saveUri as well as returning it.
	 */
	private Uri getTempUri(){ 
		saveUri = Uri.fromFile(getTempFile());
		return saveUri;
	 }
    /**
     * Returns null when external storage is not mounted. createNewFile leaves an existing file in
     * place, and an IOException is only reported, while the File is still returned.
     */
    private File getTempFile() {  
        File file=null;  
        if (isSDCARDMounted()){  
            Tempphoto = new  File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE);  
            try {  
                Tempphoto.createNewFile();  
            } catch (IOException e) {  
                Log.e(TAG, "getTempFile :"+e.toString());
                Filestool.ShowToast(this, "图片生成失败");
            }  
             file =Tempphoto;         
        }  
        return file;  
    }
    
    private boolean isSDCARDMounted(){  
        return Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED);  
    }
		
	private void showItems(){
		// Binds BeginName to the label view and SomeThingsIn to the value view. The height is then
		// set from the children so the list shows every row inside the ScrollView.
		adapter = new SimpleAdapter(this, getData(), R.layout.item_list_setmyinformation, new String[]{BeginName,SomeThingsIn}, new int[]{R.id.item_list_before_tv,R.id.item_list_tv});
		set_myinformation_list.setAdapter(adapter);
		Filestool.setListViewHeightBasedOnChildren(set_myinformation_list);
	}

	/**
	 * The resource array must have at most four entries, because getListContent always returns
	 * four values, indexed by the same i.
	 */
	private List<Map<String, Object>> getData() {  
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        String[] listName = getResources().getStringArray(R.array.set_myinformation_list_array);
        for(int i = 0;i<listName.length;i++){
        	Map<String, Object> map = new HashMap<String, Object>();  
            map.put(BeginName, listName[i]);
            map.put(SomeThingsIn, getListContent()[i]);
            list.add(map);
        }
  
        return list;  
    }  
	/**
	 * The sex code "M" maps to 男 and "F" to 女, and any other code shows empty; getSex is taken to
	 * be non-null. With no user, all four entries are empty strings.
	 */
	private String[] getListContent(){
		String[] listcontent;
		if (user!=null) {
			String mysex = "";
			String mysexcode = user.getSex();
			if (mysexcode.equals("M")) {
				mysex = "男";
			}else if (mysexcode.equals("F")) {
				mysex = "女";
			}
			listcontent = new String[]{user.getNickname(),mysex,user.getArea(),user.getEmail()};
		}else {
			listcontent = new String[]{"","","",""};
		}
		return listcontent;
	}
	/**
	 * The returned object is taken to be a Bitmap and is shown rounded. A null object is ignored,
	 * and a failed cast or draw is logged.
	 */
	class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening{
		
		@Override
		public void ResCallback(Object object, ImageView imageView) {
			if (object!=null) {
				 try {
					 Bitmap bitmapHeadimg = (Bitmap)object;
					 imageView.setImageBitmap(Filestool.toRoundBitmap(bitmapHeadimg));						
				}catch (Exception e) {
					Log.e(TAG, " ResGetHeadimgCallback :"+e.toString());
				}
			}
			
		}
		
	}
	
	class UphttpResCallback implements UphttpResHelper.UpHttpResCallBackLinstener{

		@Override
		public void UphttpCallback(int requset, UphttpResMessage uphttpResMessage) {
			switch (requset) {
			case upMyHeadimg:
				if (uphttpResMessage==null) {
					Filestool.ShowToast(SetMyselfInformation.this, "上传失败");
					return;
				}
				sendSelectheadfix(uphttpResMessage.getNewPath());
				break;
			default:
				break;
			}
		}
		
	}
	
	class TcpCallback implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener{

		@Override
		public void handleCallBack(int Handler_CMD, Object message) {
			switch (Handler_CMD) {
			case Tcp53MinaIoDisposeHandler.Handler_EUSR:
					Tcp53EUSRResponse tcp53eusrResponse = (Tcp53EUSRResponse) message;
					if (tcp53eusrResponse.getDetail().getChanged().getHeadimg()!=null) {
						try {
							com.galvatro.android53kf.unit.Log.logD(TAG, "CallBackTcpLinstener");
							// The host prefix is removed before storing, so the User row and the
							// file name under Constants.path_head hold the bare name. The head
							// view changes only if savePic succeeds.
							boolean b = dbMethod.execSQL("update User set headimg = ? where userid =?", 
									new String[]{headimg.replace("http://img.helpdesk.example/", ""),configManger.getString("UserId")});
							if (b) {
								Filestool.ShowToast(SetMyselfInformation.this, "修改成功");				
								if (Filestool.savePic(bitmap,Constants.path_head+headimg.replace("http://img.helpdesk.example/", ""))) {
									set_head_icon_imagv.setImageBitmap(Filestool.getRoundedCornerBitmap(bitmap));
								}								
							}else {
								Filestool.ShowToast(SetMyselfInformation.this, "修改失败");
							}						
						} catch (Exception e) {		
							Log.e(TAG, "TcpHeadimgCallback "+e.toString());
						}						
					
					}
					if (tcp53eusrResponse.getDetail().getChanged().getSex()!=null) {
						com.galvatro.android53kf.unit.Log.logD(TAG, "CallBackTcpLinstener");
						boolean b = dbMethod.execSQL("update User set sex = ? where userid =?", 
								new String[]{sex,configManger.getString("UserId")});
						if (b) {
							Filestool.ShowToast(SetMyselfInformation.this, "修改成功");
							// listTextView here is the row tapped at position 1, which opened the
							// sex dialog.
							if (sex.equals("M")) {
								listTextView.setText("男");
							}else if(sex.equals("F")){
								listTextView.setText("女");
							}
						}else {
							Filestool.ShowToast(SetMyselfInformation.this, "修改失败");
						}
					}
				break;
			case Tcp53MinaIoDisposeHandler.Handler_SIGN:
					// The message text is the new total. It is inserted as a new Signin row, and
					// the counter and toast change only if the insert succeeds.
					Signin signin = new Signin();
					signin.setAccount(configManger.getString("Account"));
					signin.setTotal(message.toString());
					if (SqlDbSignin.getInstance(getApplicationContext()).insert(signin)) {
						set_font_sign_num_tv.setText(message.toString());
						Filestool.ShowToast(SetMyselfInformation.this, "签到成功");
					}
					
				
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Builds a SIGN message from the saved local and service addresses. The reply is handled by
	 * TcpCallback under Handler_SIGN.
	 */
	private void startsendsign(){//签到
		MessageManager.SendMessage(this, MessageManager.getMessage(this, 
				configManger.getString("TCP_localAdress"), 
				configManger.getString("TCP_ServiceAdress"), 
				MessageManager.getSIGNbody(this),10));
	}
	private void startWebView(String sTitle,String sUrl){//启动WebView页面
		Intent intent = new Intent(this, Web53client.class);
		intent.putExtra("IntentKeyTitle", sTitle);
		intent.putExtra("IntentKeyUrl", sUrl);
		startActivity(intent);
	}
	/**
	 * Built on first use and reused afterwards. Its two buttons are handled by btnClick through
	 * dialog_btn01 and dialog_btn02.
	 */
	private DialogNotice getKfMpwDialog(){
		if (MpwKfDialog==null) {
			MpwKfDialog = new DialogNotice(this,R.style.DialogWithTwoBtn,DialogNotice.DialogWithTwoBtn,true);	
			MpwKfDialog.setTitlText("客服修改密码");
			MpwKfDialog.setContentText("点击确定按钮，跳转到网页进行修改密码。");
			MpwKfDialog.getBtn01().setText("确认");
			MpwKfDialog.getBtn02().setText("取消");
			MpwKfDialog.getBtn01().setOnClickListener(new btnClick());
			MpwKfDialog.getBtn02().setOnClickListener(new btnClick());
		}
		return MpwKfDialog;
	}
	/**
	 * Reloads the user if InitData found none. Role "kefu" gets the web-page dialog, role "putong"
	 * gets ModifypwActivity, and other roles get nothing. A missing user throws, and the exception
	 * is logged.
	 */
	private void startMPWActivity(){//启动修改密码
		try {
			if (user==null) {
				List<User> listuser = dbMethod.SelectSQL("select * from User u where u.userid =? and u.account =? and u._id in (select max(_id) from User uu group by uu.userid )", new String[]{configManger.getString("UserId"),configManger.getString("Account")}, new User());
				if (listuser!=null) {
					user = listuser.get(0);
				}
			}
			if ("kefu".equals(user.getRole())) {
				if (!getKfMpwDialog().isShowing()) {
					getKfMpwDialog().show();
				}
			}else if ("putong".equals(user.getRole())) {
				Intent intentStartMPW = new Intent(this,ModifypwActivity.class);
				startActivity(intentStartMPW);
			}
			
			
		} catch (Exception e) {
			Log.e(TAG, "startMPWActivity:"+e.toString());
		}
		
	}
	private void startInformationBgActivity(){
		Intent intent = new Intent(this,InformationBg.class);
		startActivity(intent);
	}
	private void showHeadIconDialog(){
		// Each call builds a new dialog and replaces bychuanshao, so the listener always closes
		// the one shown.
		bychuanshao = new DialogBychuanshao(this, R.style.HeadiconDialog, DialogBychuanshao.DIALOG_HEAD_ICON,true);
		bychuanshao.setOnClickLintener(new DialogHeadIconListener());
		bychuanshao.show();
	}
	private void showSelectSexDialog(String sex){
		bychuanshao = new DialogBychuanshao(this, R.style.HeadiconDialog, DialogBychuanshao.DIALOG_SELECE_SEX,true,sex);
		bychuanshao.setOnClickLintener(new DialogSelectSexListener());
		bychuanshao.show();
	}
	/**
	 * The value is stored before sending so the EUSR confirmation can write it to the User table.
	 */
	private void sendSelectSexfix(String sex){//修改性别
		this.sex = sex;
		MessageManager.SendMessage(this, MessageManager.getMessage(this, 
				configManger.getString("TCP_localAdress"), 
				configManger.getString("TCP_ServiceAdress"), 
				MessageManager.getEUSRbody(this, "sex", sex),10));
	}
	private void sendSelectheadfix(String path){//修改头像
		// The full path is kept for the confirmation, while the request body has the host prefix
		// removed. A bare name, such as the fileName from upFile, passes through unchanged.
		this.headimg =  path;
		MessageManager.SendMessage(this, MessageManager.getMessage(this, 
				configManger.getString("TCP_localAdress"), 
				configManger.getString("TCP_ServiceAdress"), 
				MessageManager.getEUSRbody(this, "headimg", path.replace("http://img.helpdesk.example/", "")),10));
	}
	
	/**
	 * Passes the current text, and the result returns under code 1001 with the same extra key.
	 */
	private void startmySignature(){//我的个性签名
		Intent intentstartmySignatureActivity = new Intent();
		intentstartmySignatureActivity.setClass(this, SetMysignature.class);
		intentstartmySignatureActivity.putExtra("mysignature", set_signature_btncs.getText());
		startActivityForResult(intentstartmySignatureActivity, 1001);
	}
	/**
	 * Passes the current number, and the result returns under code 1002 with the same extra key.
	 */
	private void startmyphonenum(){//修改手机号
		Intent intentstartmyphonenumActivity = new Intent();
		intentstartmyphonenumActivity.setClass(this, SetMyphonenum.class);
		intentstartmyphonenumActivity.putExtra("setPhoneNum", set_phonenum_btncs.getText());
		startActivityForResult(intentstartmyphonenumActivity, 1002);
	}
	/**
	 * Passes the row's current text, and the result returns under code 1006 with the same extra
	 * key.
	 */
	private void startmynickname(String s){
		Intent intentstartmynicknameActivity = new Intent();
		intentstartmynicknameActivity.setClass(this, SetMyNickname.class);
		intentstartmynicknameActivity.putExtra("save_listmyinformation", s);
		startActivityForResult(intentstartmynicknameActivity, 1006);
	}

	/**
	 * Same pattern as startmynickname, using request code 1008.
	 */
	private void startmyarea(String s){
		Intent intentstartmynicknameActivity = new Intent();
		intentstartmynicknameActivity.setClass(this, SetMyArea.class);
		intentstartmynicknameActivity.putExtra("save_listmyinformation", s);
		startActivityForResult(intentstartmynicknameActivity, 1008);
	}
	/**
	 * Same pattern as startmynickname, using request code 1009.
	 */
	private void startmyemail(String s){
		Intent intentstartmynicknameActivity = new Intent();
		intentstartmynicknameActivity.setClass(this, SetMyEmail.class);
		intentstartmynicknameActivity.putExtra("save_listmyinformation", s);
		startActivityForResult(intentstartmynicknameActivity, 1009);
	}
	
	
	/**
	 * Runs the upload on a new thread. The response is parsed as JSON, and its fileName is sent as
	 * the headimg change. An empty response or bad JSON shows a failure toast, and other
	 * exceptions are only printed.
	 */
	private void upFile(final String path){
		
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					//upload 图片地址
					String fileID = new Upload(path).fileUpload("http://upload.helpdesk.example/upload.jsp");
					if (!TextUtils.isEmpty(fileID)) {
						JSONObject json = null;
						try {
							json = new JSONObject(fileID);
							String fileName = json.getString("fileName");
							sendSelectheadfix(fileName);
							com.galvatro.android53kf.unit.Log.v(TAG, "上传"+fileName);
						} catch (JSONException e) {
							e.printStackTrace();
							Filestool.ShowToast(SetMyselfInformation.this, "修改失败");
						} 						
					}else {
						Filestool.ShowToast(SetMyselfInformation.this, "修改失败");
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
			   * Encodes the image as JPEG at quality 10, encoding a second time if the result is
			   * over 1024 KB. It reads only the bounds, picks inSampleSize for a 480 by 800
			   * target, and returns the bitmap decoded from those bytes.
			   */
			  public Bitmap getCompressedBitmap(Bitmap image){
			      int allocationByteCount = image.getByteCount();
			       
			      ByteArrayOutputStream baos = new ByteArrayOutputStream();//字节数组输出流
			      image.compress(Bitmap.CompressFormat.JPEG, 10, baos);//质量压缩方法，把压缩后的数据存放到baos中
			      if (baos.toByteArray().length/1024>1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出  
					  baos.reset();//重置baos即清空baos
					  image.compress(Bitmap.CompressFormat.JPEG, 10, baos);//以质量10再次压缩，把压缩后的数据存放到baos中	
				  }
				  ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中    
				  BitmapFactory.Options newOpts = new BitmapFactory.Options();  
				  newOpts.inJustDecodeBounds = true;  
				  Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);  
				  newOpts.inJustDecodeBounds = false;  
				  //设置想要的大小  
				  float hh = 800f;//这里设置高度为800f  
				  float ww = 480f;//这里设置宽度为480f  
				  newOpts.inSampleSize = getSimpleSize(newOpts, (int) ww,(int)hh);  
				  isBm = new ByteArrayInputStream(baos.toByteArray());  
				  bitmap =  BitmapFactory.decodeStream(isBm, null, newOpts);      
				  //压缩好比例大小后再进行质量压缩
				  ByteArrayOutputStream bos = new ByteArrayOutputStream();//字节数组输出流  
				  bitmap.compress(Bitmap.CompressFormat.JPEG, 10, bos);  
				  int sizes2 = bitmap.getByteCount();//取得图片的大小(字节)  
				  return  bitmap;  
			      }
		
					 /**
					  * Uses the smaller of the two rounded ratios. For example, 1080 wide by 1920
					  * high gives round(2.25)=2 and round(2.4)=2, so 2. For 1000 wide by 600 high,
					  * the width ratio is 2 and the height ratio is 1, so 1.
					  */
					 public int getSimpleSize(BitmapFactory.Options options, int reqWidth,
					            int reqHeight) {
					        // 源图片的高度和宽度
					        int height = options.outHeight;
					        int width = options.outWidth;
					        int inSampleSize = 1;
					        if (height > reqHeight || width > reqWidth) {
					            // 计算出实际宽高和目标宽高的比率
					            final int heightRatio = Math.round((float) height / (float) reqHeight);
					            final int widthRatio = Math.round((float) width / (float) reqWidth);
					            // 选择高宽中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽高
					            // 一定会大于等于目标的宽高。
					            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
				        	}
				        // Rounding can give 0: for 500 wide by 300 high, the height ratio is
				        // round(0.375)=0 and the width ratio is 1, so the minimum of 0 is raised
				        // to 1.
				        if (inSampleSize <= 0) {
				            inSampleSize = 1;
				        }
				        return inSampleSize;
				    }
				
				 
					/**
					 * Asks for a 124 by 124 square crop with return-data true. The crop sets no
					 * output file, so setPic reads the bitmap from the "data" extra.
					 */
					public void startPhotoZoom(Uri uri) {
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(uri, "image/*");
						// 设置裁剪
						intent.putExtra("crop", "true");
						// aspectX aspectY 是宽高的比例
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						// outputX outputY 是裁剪图片宽高
						intent.putExtra("outputX", 124);
						intent.putExtra("outputY", 124);
						intent.putExtra("return-data", true);

						startActivityForResult(intent, SELECT_PIC_BY_TAK_CROP);
					}
					 /** 
					  * 保存裁剪之后的图片数据并上传 
					  */  
					 private void setPic(Intent picdata) {  
					     // With no extras nothing happens. The bitmap field ends up holding the
					     // round version, which is what the Handler_EUSR confirmation saves and
					     // shows.
					     Bundle extras = picdata.getExtras();  
					     if (extras != null) {  
					           bitmap = (Bitmap) extras.getParcelable("data");  		      
					           
					          ByteArrayOutputStream stream = new  ByteArrayOutputStream();  
					          bitmap.compress(Bitmap.CompressFormat.JPEG, 30  , stream);   
					          //把所选中的原来大图还原成圆形小图
					          bitmap = Filestool.toRoundBitmap(bitmap);
					           
					      
					          // The round bitmap is written to temp.jpg and uploaded from there. A
					          // null file means storage could not be used.
					          File file = inputstreamtofile(Filestool.Bitmap2InputStream(bitmap));
					          if (file != null) {
					          String filePath = file.getPath();
					          upFile(filePath);
					          } else {
					          Filestool.ShowToast(this, "图片生成失败");
					          }
					           
					     }  
					     }  
}
