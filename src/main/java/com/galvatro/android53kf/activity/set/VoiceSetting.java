/*
 * Lets the user pick a notification sound for one of two reminder kinds, chosen by the intent's
 * "type" extra ("talk" or "vistor"). onCreate reads the intent extras and display names, binds
 * views, fills two switch lists from per-type resource arrays, and shows or hides the sound
 * section. Tapping the sound row opens a popup of radio buttons that is built on first use.
 * Checking one stores its file name under a per-type preference key, plays the file from external
 * storage through a single MediaPlayer, and updates the label. The file-name array, the
 * display-name resource and the selectIndex values share one order, positions 0 to 5.
 */
package com.galvatro.android53kf.activity.set;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.adapter.ListSlipButtonAdaper;
import com.galvatro.android53kf.listener.ListSlipButtonListener;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceSetting extends MainFramentActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	/**
	 * Boolean intent extra whose value is inverted into showother, so an absent extra (default
	 * true) hides the sound section.
	 */
	public static final String SHOW_OTHER_SETING = "com.galvatro.android53kf.activity.set.VoiceSetting.showother";
	private static final String TAG = VoiceSetting.class.getSimpleName();
	private String type;
	private final static String VoiceName = "VoiceName";
	private ListViewBychuanshao set_open_list;
	private ListViewBychuanshao set_open_list_array;
	private TextView voice_Name_txView;
	private ImageView layout_voice;
	private RelativeLayout lay_voice;
	private RadioGroup voiceRadioG;
	private LinearLayout voiceSetLayout;
	private boolean showother;
	private TextView set_voice_textView;
	/**
	 * Stored sound file names; entry i matches display name i in list and selectIndex i in
	 * onCheckedChanged.
	 */
	private String[] nameArray;

	private RadioButton btClassics;
	private RadioButton btDingdong;
	private RadioButton btDengdeng;
	private RadioButton btBubble;
	private RadioButton btWindbell;
	private RadioButton btJow;
    private RadioButton voiceButtonTemp;
	private LinearLayout voice_layout;
	private PopupWindow voicePopWindow;
	private ListView voiceListView;
	private int popup_width;
	private int popup_hight;
	/**
	 * Display names, one single-key map per entry under VoiceName, loaded from the
	 * voice_list_array resource.
	 */
	List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Position of the last checked sound, used to look up its display name after playback starts.
	 */
	private int selectIndex=0;
	private MediaPlayer mediaPlayer;
	/**
	 * File name of the current sound; seeds the label and the popup's initial check.
	 */
	private String chosen_voice_name="";
	/**
	 * Reused buffer for getLocationOnScreen in onClick.
	 */
	private int[] location=new int[2];
	private ConfigManger configManger;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_setting);
		configManger=ConfigManger.getInstance(this);
		// A failure in any step is only logged, so the steps after it are skipped; a missing type,
		// for example, stops in FindView and leaves mediaPlayer null.
		try{
			initData();
			FindView();
			showOpenbar();
			mediaPlayer =new MediaPlayer();
			if(showother){
				openOther();
			}else{
				closeOther();
			}
		}catch(Exception e){
			Log.e(TAG, "onCreate:"+ e.toString());
		}
	}
	
	private void initData(){
		type=getIntent().getStringExtra("type");
		// Inverted: the extra set to false shows the sound section, and true or absent hides it.
		showother=!getIntent().getBooleanExtra(SHOW_OTHER_SETING, true);
		nameArray=new String[]{"notification_sound.m4a","dingdong.wav","win8.wav",
				"shuipaosheng.wav","dingling.wav","zhonsheng.wav"};
		list=getData();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so initData runs twice on first launch; this refreshes type
		// and the names but does not reapply the section's visibility.
		initData();		
		if("talk".equals(type)){
			fragmentTitle.setText("会话提醒设置");
		}else if("vistor".equals(type)){
			fragmentTitle.setText("访客提醒设置");
		}
	}

	private void FindView() {
		voice_Name_txView=(TextView) findViewById(R.id.voice_value);
		set_open_list = (ListViewBychuanshao) findViewById(R.id.set_openbar);
		set_open_list_array=(ListViewBychuanshao) findViewById(R.id.set_openbar_list);
		// Needs a non-null type; an unknown type leaves chosen_voice_name empty, so the label
		// shows the default.
		if(type.equals("talk")){
			chosen_voice_name=ConfigManger.getInstance(this).getString("notification_sound_name");
		}else if(type.equals("vistor")){
			chosen_voice_name=ConfigManger.getInstance(this).getString("notification_vistor_sound_name");
		}
		lay_voice=(RelativeLayout) findViewById(R.id.layout_voice);
		lay_voice.setOnClickListener(this);
		layout_voice=(ImageView) findViewById(R.id.icon_dropdown);
       	voice_Name_txView.setText(getNameIndex(chosen_voice_name));
		voiceSetLayout = (LinearLayout) findViewById(R.id.voice_set_layout);
	}

	/**
	 * Maps a stored file name to its display name by position, e.g. "win8.wav" is index 2 and
	 * returns the third display name. An empty name gives a fixed default label, and a name not in
	 * nameArray gives an empty string. The display list must hold at least as many entries as
	 * nameArray.
	 */
	private String getNameIndex(String name) {
		if(!"".equals(name)){
			for(int i=0;i<nameArray.length;i++){
				if(name.equals(nameArray[i])){
					return list.get(i).get(VoiceName).toString();
				}
			}
		}else{
			return "声音";
		}
		return "";
		
	}
	
	private String [] getVocieItems(){
		// Any type other than "talk" or "vistor" yields an empty array, leaving the list blank;
		// the three helpers below follow the same rule.
		return type.equals("talk")?getResources().getStringArray(R.array.set_talk_list_array):type.equals("vistor")?getResources().getStringArray(R.array.set_vistor_Setting_list_array):new String[]{};
	}

	private String[] getVoicekeys() {
		return type.equals("talk")?getResources().getStringArray(R.array.set_talk_Setting_list_array_key):type.equals("vistor")?getResources().getStringArray(R.array.set_vistor_Setting_list_array_key):new String[]{};
	}
	
	private String[] getOpenkeys() {
		return type.equals("talk")?getResources().getStringArray(R.array.set_open_talk_Notify_list_array_key):type.equals("vistor")?getResources().getStringArray(R.array.set_open_vistor_Notify_list_array_key):new String[]{};
	}
	private String[] getOpenItems(){
		return type.equals("talk")?getResources().getStringArray(R.array.set_open_talk_Notify_list_array):type.equals("vistor")?getResources().getStringArray(R.array.set_open_vistor_Notify_list_array):new String[]{};
	}
	
	private void openOther() {
		voiceSetLayout.setVisibility(View.VISIBLE);
		
	}
	private void closeOther() {
		voiceSetLayout.setVisibility(View.GONE);		
	}
	
	private void showOpenbar(){
		// The first list reacts to its switches by toggling the sound section; the second uses the
		// base listener with the per-type voice keys and labels.
		ListSlipButtonAdaper openList =new ListSlipButtonAdaper(new OpenNotify());
		set_open_list.setAdapter(openList);
		
		ListSlipButtonAdaper list=new ListSlipButtonAdaper(new ListSlipButtonListener(this, getVoicekeys(), getVocieItems()));
		set_open_list_array.setAdapter(list);
	}
	
	class OpenNotify extends ListSlipButtonListener{
		public OpenNotify() {
			this(VoiceSetting.this,getOpenkeys(),getOpenItems());
		}
		public OpenNotify(Activity context, String[] keys, String[] items) {
			super(context, keys, items);
		}
		
		@Override
		public void onSwitched(boolean isSwitchOn, View slipButton, int pos) {
			if(!isSwitchOn){
				openOther();
			}else{
				closeOther();
			}
			super.onSwitched(isSwitchOn, slipButton, pos);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int chectID) {
		// Each case builds the file path under the notify-voice folder on external storage,
		// records the position matching nameArray, and plays the file.
		switch(chectID){
		case R.id.seting_talkvoice_btClassics:
			Log.i(TAG,"select seting_talkvoice_btClassics");
			String song=Filestool.getSDPath()+File.separator+Constants.sPath_notify_voice+"notification_sound.m4a";
			selectIndex=0;
			palyVoice(song,"notification_sound.m4a");
			break;
		case R.id.seting_talkvoice_btDingdong:
			Log.i(TAG,"select seting_talkvoice_btDingdong");
			String dingFile=Filestool.getSDPath()+File.separator+Constants.sPath_notify_voice+"dingdong.wav";
			selectIndex=1;
			palyVoice(dingFile,"dingdong.wav");
			break;
		case R.id.seting_talkvoice_btDengdeng:
			Log.i(TAG,"select seting_talkvoice_btDengdeng");
			String denFilePath=Filestool.getSDPath()+File.separator+Constants.sPath_notify_voice+"win8.wav";
			selectIndex=2;
			palyVoice(denFilePath,"win8.wav");
			break;
		case R.id.seting_talkvoice_btbubble:
			Log.i(TAG,"select seting_talkvoice_btbubble");
			String bubbleFilePath=Filestool.getSDPath()+File.separator+Constants.sPath_notify_voice+"shuipaosheng.wav";
			selectIndex=3;
			palyVoice(bubbleFilePath,"shuipaosheng.wav");
			break;
		case R.id.seting_talkvoice_btwindbell:
			Log.i(TAG,"select seting_talkvoice_btwindbell");
			String windFilePath=Filestool.getSDPath()+File.separator+Constants.sPath_notify_voice+"dingling.wav";
			selectIndex=4;
			palyVoice(windFilePath,"dingling.wav");
			break;
		case R.id.seting_talkvoice_btJow:
			Log.i(TAG,"select seting_talkvoice_btJow");
			String jowFilePath=Filestool.getSDPath()+File.separator+Constants.sPath_notify_voice+"zhonsheng.wav";
			selectIndex=5;
		    palyVoice(jowFilePath,"zhonsheng.wav");
			break;
		}
		
		
	}
	
	private void setRadioCheck(String name){
		if("dingdong.wav".equals(name)){
			btDingdong.setChecked(true);
			voiceButtonTemp=btDingdong;
		}else if("win8.wav".equals(name)){
			btDengdeng.setChecked(true);
			voiceButtonTemp=btDengdeng;
		}else if("shuipaosheng.wav".equals(name)){
			btBubble.setChecked(true);
			voiceButtonTemp=btBubble;
		}else if("dingling.wav".equals(name)){
			btWindbell.setChecked(true);
			voiceButtonTemp=btWindbell;
		}else if("zhonsheng.wav".equals(name)){
			btJow.setChecked(true);
			voiceButtonTemp=btJow;
		}else{
			btClassics.setChecked(true);
			voiceButtonTemp=btClassics;
		}
	}
	
	/**
	 * Stops any current sound, saves the choice, then replays. Does nothing once mediaPlayer is
	 * null after onDestroy.
	 */
	private void palyVoice(String path,String voiceName){
		if(mediaPlayer != null ){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();	        	
	        }
			try {

				if(voiceButtonTemp!=null){
				}
				// The preference is written before the file is opened, so a missing file still
				// saves the choice. The exception is then only printed, and the label and
				// chosen_voice_name keep their old values.
				if(type.equals("talk")){
					ConfigManger.getInstance(this).setString("notification_sound_name", voiceName);
				}else if(type.equals("vistor")){
					ConfigManger.getInstance(this).setString("notification_vistor_sound_name", voiceName);
				}
				// reset returns the player to its idle state so setDataSource is accepted again
				// after an earlier playback.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				// prepare is synchronous, so start runs only once the file is loaded.
				mediaPlayer.prepare(); 
				mediaPlayer.start();
				chosen_voice_name=voiceName;
				// Reads the label from a freshly built name list at selectIndex.
				voice_Name_txView.setText(getData().get(selectIndex).get(VoiceName).toString());
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.layout_voice:
			// The first call builds the popup and sets popup_width before the position below is
			// computed.
			if(getVoiceWindow().isShowing()){
				getVoiceWindow().dismiss();
			}else{
				view.getLocationOnScreen(location);
				// Right-aligns the popup with the dropdown icon at the row's screen top. For
				// example, an icon at x 600 with width 40 and a popup width of 200 gives x 440.
				getVoiceWindow().showAtLocation(view, 0,(int) layout_voice.getX()+layout_voice.getWidth()-popup_width,location[1]);
			}
			break;
		}
		
	}
	
	private PopupWindow getVoiceWindow(){
		// Built once and reused, so the radio buttons and listener are wired only on the first
		// open.
		if(voicePopWindow==null){
			View popupWindowView=LayoutInflater.from(this).inflate(R.layout.spiner_window_layout, null, false);
			voicePopWindow=new PopupWindow(popupWindowView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,true);
			voicePopWindow.setBackgroundDrawable(new BitmapDrawable());
			voiceRadioG =(RadioGroup) popupWindowView.findViewById(R.id.seting_talkvoice_radiogroup);
			// 调用measure()方法，计算此View的大小（不限制宽高）
			 popupWindowView.measure(0, 0);
			 popup_width =  popupWindowView.getMeasuredWidth();
			 popup_hight =  popupWindowView.getMeasuredHeight();
			 btClassics=(RadioButton) popupWindowView.findViewById(R.id.seting_talkvoice_btClassics);
			 btDingdong=(RadioButton) popupWindowView.findViewById(R.id.seting_talkvoice_btDingdong);
			 btDengdeng=(RadioButton) popupWindowView.findViewById(R.id.seting_talkvoice_btDengdeng);
			 btBubble=(RadioButton) popupWindowView.findViewById(R.id.seting_talkvoice_btbubble);
			 btWindbell=(RadioButton) popupWindowView.findViewById(R.id.seting_talkvoice_btwindbell);
			 btJow=(RadioButton) popupWindowView.findViewById(R.id.seting_talkvoice_btJow);
			 // The saved sound is checked before the listener is attached, so opening the popup
			 // neither plays nor saves it.
			 setRadioCheck(chosen_voice_name);
			 voiceRadioG.setOnCheckedChangeListener(this);
		}
		return voicePopWindow;
		
	}
	
	/**
	 * Builds a new list on each call, in resource order.
	 */
	private List<Map<String,Object>> getData(){
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		String[] listName =getResources().getStringArray(R.array.voice_list_array);
		for(int i=0;i<listName.length;i++){
			Map<String,Object> map=new HashMap<String,Object>();
			map.put(VoiceName, listName[i]);
			list.add(map);
		}
		return list;
		
	}
}
