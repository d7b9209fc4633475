/*
 * Verification-code screen for the number stored under "Account". It starts a 60-second countdown
 * that keeps the resend link disabled, submits a six-digit code as a VEF request, and when the
 * countdown ends lets the user resend. The integer extra HTTP_FGT_PASSWORD_KEY selects between the
 * forgot-password and registration resend commands, and it is also passed along with the VEF
 * request. A new intent re-reads that key and restarts the countdown.
 */
package com.galvatro.android53kf.activity.loginmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.unit.ConfigManger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class ValidationPhone extends MainFramentActivity{
	private EditText ltval_inputvalidationnum_edt;
	private TextView ltreg_agreed_policy_tv,ltval_phonenum_msg_2,ltreg_time_tv;
	private Button ltval_inputvalidationnum_btn;
	/**
	 * Seconds left in the resend countdown; it is set back to 60 when a countdown starts or when
	 * one reaches zero.
	 */
	private int min = 60;
	private Timer timer;
	/**
	 * Flow key from the launching intent, defaulting to 0 when absent; Http53PostClient.FBK marks
	 * the forgot-password flow.
	 */
	private int constantKey;
	private String		_60timeout_msg;
	private ConfigManger configManger;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.activity_validation_phone);
		
		configManger = ConfigManger.getInstance(getApplicationContext());
		FindView();
		InitData();
		
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so InitData reads the new key and
		// restarts the countdown.
		this.setIntent(intent);
		InitData();
	}
	private void InitData() {
		 constantKey = getIntent().getIntExtra("HTTP_FGT_PASSWORD_KEY", 0);
		_60timeout_msg = getResources().getString(R.string._60timeout_msg);
		// Cancelling any earlier timer keeps a single task decrementing min; with two timers
		// running, the count would fall twice as fast.
		if (timer != null) {
			timer.cancel();
		}
		min = 60;
		ltreg_agreed_policy_tv.setClickable(false);
		ltreg_agreed_policy_tv.setTextColor(getResources().getColor(R.color.gray8A8A8A));
		timer = new Timer(); 
        timer.schedule(new timeTask(), 0, 1000);

		
	}
	private void FindView() {
		ltreg_time_tv =(TextView)findViewById(R.id.ltreg_time_tv);
		ltval_inputvalidationnum_btn = (Button)findViewById(R.id.ltval_inputvalidationnum_btn);
		ltval_inputvalidationnum_btn.setOnClickListener(new clickbtn());
		ltval_phonenum_msg_2 = (TextView)findViewById(R.id.ltval_phonenum_msg_2);
		ltval_phonenum_msg_2.setText(configManger.getString("Account"));
		ltval_inputvalidationnum_edt = (EditText)findViewById(R.id.ltval_inputvalidationnum_edt);
		ltreg_agreed_policy_tv = (TextView)findViewById(R.id.ltreg_agreed_policy_tv);
		ltreg_agreed_policy_tv.setOnClickListener(new clickbtn());
		ltreg_agreed_policy_tv.setClickable(false);
		ltreg_agreed_policy_tv.setTextColor(getResources().getColor(R.color.gray8A8A8A));
	}
	
	class clickbtn implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ltval_inputvalidationnum_btn:
				StartregCompleteinfoActivity();
				break;
			case R.id.ltreg_agreed_policy_tv:
				RestartValidation();
				break;

			default:
				break;
			}
		}
	}
	
	private void RestartValidation() {
		// The link only becomes clickable after a countdown ends, when min is already back at 60,
		// so the new countdown starts from a full minute.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(); 
        timer.schedule(new timeTask(), 0, 1000);
        ltreg_agreed_policy_tv.setClickable(false);
        ltreg_agreed_policy_tv.setTextColor(getResources().getColor(R.color.gray8A8A8A));
        
        Map<String, String> params = new HashMap<String, String>();
        Http53PostClient clien = new Http53PostClient(ValidationPhone.this);
		// key FBK resends the code for the forgot-password flow, otherwise for registration
		if (constantKey == Http53PostClient.FBK) {
			params.put("cmd", "REF");
			params.put("account", configManger.getString("Account"));
			clien.execute("http://login.im.example:8081", params, Http53PostClient.REF);

		} else {
			params.put("cmd", "REA");
			params.put("account", configManger.getString("Account"));
			clien.execute("http://login.im.example:8081", params, Http53PostClient.REA);

		}
		
       
		
	}
	private void StartregCompleteinfoActivity() {
		String sValidationNum ;
		sValidationNum = ltval_inputvalidationnum_edt.getText().toString();
		// The code must be exactly six digits: "123456" is sent, while "12345" or "12a456" shows
		// the field error instead.
		boolean MatchFlag = Pattern.matches("\\d{6}", sValidationNum);
		if(MatchFlag){
			Map<String, String> params = new HashMap<String, String>();
			params.put("cmd", "VEF");
			params.put("account", configManger.getString("Account"));
			params.put("vefCode", sValidationNum);
			Http53PostClient clien1 = new Http53PostClient(ValidationPhone.this);
			// Unlike the resend calls, this one passes constantKey to execute as an extra argument
			// after the command code.
			clien1.execute("http://login.im.example:8081", params, Http53PostClient.VEF,constantKey);
		}else{
			ltval_inputvalidationnum_edt.requestFocus();
			ltval_inputvalidationnum_edt.setError("请输入6位正确的验证码");
		}
		
		
	}
	class timeTask extends TimerTask {  
        //TimerTask是个抽象类,实现了Runable接口  
        @Override  
        public void run() { 
        	// The timer runs on its own thread, which cannot touch views, so each tick's work is
        	// posted to the UI thread.
        	runOnUiThread(new Runnable(){

				@Override
				public void run() {
            	// Because the first tick runs with zero delay, the label shows 59 at once and
            	// reaches 0 about 59 seconds later.
            	--min; 
                ltreg_time_tv.setText(String.format(_60timeout_msg, min));  
                if(min<=0)  
                {  
                    // At zero the timer stops, the count resets to 60, and the resend link becomes
                    // clickable with its selector colours.
                    timer.cancel();  
                    min = 60;  
                    ltreg_agreed_policy_tv.setClickable(true);
                    ltreg_agreed_policy_tv.setTextColor(getResources().getColorStateList(R.drawable.textclickselector));
                }
				}
            	
            });
        }
    } 
}
