/*
 * Lets the user choose two different security questions with answers and submits them to the
 * server. Clicking either question row sets current_index and toggles one shared popup of five
 * radio buttons. A pick is written into the row that current_index names, unless it repeats the
 * other row's question. The save button checks that all four fields are filled and sends an STQ
 * message through MessageManager. QuestSaveCallbackListener receives the reply and, on code 200,
 * returns result 0x02 and closes the screen.
 */
package com.galvatro.android53kf.revision.set;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.EdittextCanClear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Question_set_activity extends MainFramentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private EdittextCanClear answer_two;
	private EdittextCanClear answer_one;
	private TextView cancel_quest;
	private ImageButton one_down,two_down;
	private TextView set_quest;
	private Spinner spinner_one,spinner_two;
	private String questions[];
	private SimpleAdapter simpleAdapter;
	/**
	 * Set in onCreate; its listener reaches this instance.
	 */
	private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
	private static final String Question = "question";
	private ConfigManger configManger;
	private TextView one_qesut,two_quest;
	private RelativeLayout layout_one,layout_two;
	private PopupWindow questionPopWindow;
	private ImageView question_one_down,question_two_down;
	private RadioGroup question_layout;
	private RadioButton question_first,question_second,question_third,question_fourth,question_fifth;
	/**
	 * Stays 0 until a question row is clicked, then holds 1 or 2 to tell resloveCheck which row
	 * the popup fills.
	 */
	private int current_index=0;
	/**
	 * Holds the last accepted question texts, which are compared so a pick for one row is refused
	 * when it equals the other row's.
	 */
	private String question1="",question2="";
	/**
	 * Reused buffer that getLocationOnScreen fills with the clicked row's screen x and y.
	 */
	private int[] location=new int[2];
	private int popup_width,popup_hight;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.question_set_lauout);
		configManger=ConfigManger.getInstance(this);
		tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(this);
		tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new QuestSaveCallbackListener());
		initView();
		initdata();
	}
	private void initView(){
		answer_one=(EdittextCanClear)findViewById(R.id.answer_one);
		answer_two=(EdittextCanClear)findViewById(R.id.answer_two);
		cancel_quest=(TextView)findViewById(R.id.cancel_quest);
		cancel_quest.setOnClickListener(this);
		set_quest=(TextView)findViewById(R.id.set_question);
		set_quest.setOnClickListener(this);
		getResources().getStringArray(R.array.question_list_array);
		one_qesut=(TextView)findViewById(R.id.quest_one_value);
		two_quest=(TextView)findViewById(R.id.quest_two_value);
		layout_one=(RelativeLayout)findViewById(R.id.layout_quest_one);
		layout_one.setOnClickListener(this);
		layout_two=(RelativeLayout)findViewById(R.id.layout_quest_two);
		layout_two.setOnClickListener(this);
		question_one_down=(ImageView)findViewById(R.id.one_dropdown);
		question_two_down=(ImageView)findViewById(R.id.two_icon_dropdown);
	}
	
	private void initdata() {
		questions=getResources().getStringArray(R.array.question_array);
	}

	/**
	 * Rebuilds the list on every call, with one map per question_list_array entry holding its text
	 * under the question key. resloveCheck reads it by the popup's button position, so that array
	 * has to follow the same order as question_array, which labels the buttons.
	 */
	private List<? extends Map<String,?>> getData(){
		List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
		String listName[]=getResources().getStringArray(R.array.question_list_array);
		for (int i = 0; i < listName.length; i++) {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put(Question, listName[i]);
			list.add(map);
		}
		return list;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_quest_one:
			current_index=1;
			// Calling getQuestionPopupWindow here first also measures popup_width, which the else
			// branch needs.
			if (getQuestionPopupWindow().isShowing()) {
				getQuestionPopupWindow().dismiss();
			}else {
				view.getLocationOnScreen(location);
				// Places the popup at the row's top with its right edge on the row's right edge.
				// For example, a row at x 40 that is 600 wide, with a 300-wide popup, gives x 340.
				getQuestionPopupWindow().showAtLocation(view, Gravity.NO_GRAVITY, location[0]+view.getWidth()-popup_width,location[1]);
			}
			break;
		case R.id.layout_quest_two:
			current_index=2;
			if (getQuestionPopupWindow().isShowing()) {
				getQuestionPopupWindow().dismiss();
			}else {
				view.getLocationOnScreen(location);
				getQuestionPopupWindow().showAtLocation(view, Gravity.NO_GRAVITY, location[0]+view.getWidth()-popup_width,location[1]);
			}
			break;
		case R.id.cancel_quest:
			finish();
			break;
		case R.id.set_question:
			saveQuestion();
			break;
		default:
			break;
		}
	}
	private void saveQuestion() {
		// All four values must be non-empty; otherwise only a toast is shown and nothing is sent.
		if (one_qesut.getText().toString().isEmpty()
				||two_quest.getText().toString().isEmpty()
				|| answer_one.getText().toString().isEmpty()
				|| answer_two.getText().toString().isEmpty()
				) {
			Filestool.ShowToast(this, "问题和答案不能为空!");
		}else {
			// The addresses come from the stored TCP_localAdress and TCP_ServiceAdress settings.
			// The body carries question one, answer one, question two and answer two in that
			// order.
			MessageManager.SendMessage(this, MessageManager.getMessage(this, configManger.getString("TCP_localAdress"), configManger.getString("TCP_ServiceAdress"), MessageManager.getSTQBody(this,one_qesut.getText().toString(), answer_one.getText().toString(), two_quest.getText().toString(), answer_two.getText().toString()), 10));
		}
	}
	
	class QuestSaveCallbackListener implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener{
		
		/**
		 * Only Handler_STQ replies are handled. The message text is parsed as JSON, and its code
		 * field decides the outcome.
		 */
		@Override
		public void handleCallBack(int Handler_CMD, Object message) {
			switch (Handler_CMD) {
			// reply to the security question save request
			case Tcp53MinaIoDisposeHandler.Handler_STQ:
				try {
					String mes = message.toString();
					JSONObject jsonObj = new JSONObject(mes);
					// A reply without a code field throws JSONException, which is caught below, so
					// the user then sees no toast at all.
					String result = jsonObj.getString("code");
					if ("200".equals(result)) {
						Filestool.ShowToast(Question_set_activity.this, "问题设置成功");
						Intent intent=new Intent(Question_set_activity.this,SecuritySetActivity.class);
						// The intent only carries the result code 0x02 back to the caller and is
						// never started.
						setResult(0x02,intent);
						finish();
					} else {
						Filestool.ShowToast(Question_set_activity.this, "问题设置失败，请重新提交!");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}	
		}
	}
	/**
	 * Builds the popup once and caches it. Later calls return the same window, so the measured
	 * size and the button labels are set only once.
	 */
	private PopupWindow getQuestionPopupWindow() {
		if (questionPopWindow == null) {
			View popupWindowView = LayoutInflater.from(this).inflate(R.layout.question_layout, null, false);
			// The last argument makes the popup focusable. Together with the background drawable
			// set next, this lets a tap outside or the back key dismiss it.
			questionPopWindow = new PopupWindow(popupWindowView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
			questionPopWindow.setBackgroundDrawable(new BitmapDrawable());
			question_layout=(RadioGroup)popupWindowView.findViewById(R.id.question_radiogroup);
			question_layout.setOnCheckedChangeListener(this);
			// Measuring with unspecified specs gives the content's natural size before the popup
			// is shown, which the click handler uses to position it.
			popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			popup_width = popupWindowView.getMeasuredWidth();
			popup_hight = popupWindowView.getMeasuredHeight();
			question_first=(RadioButton)popupWindowView.findViewById(R.id.question_one);
			// question_array needs at least five entries, and each one labels one button by index.
			question_first.setText(questions[0]);
			question_second=(RadioButton)popupWindowView.findViewById(R.id.question_two);
			question_second.setText(questions[1]);
			question_third=(RadioButton)popupWindowView.findViewById(R.id.question_three);
			question_third.setText(questions[2]);
			question_fourth=(RadioButton)popupWindowView.findViewById(R.id.question_four);
			question_fourth.setText(questions[3]);
			question_fifth=(RadioButton)popupWindowView.findViewById(R.id.question_five);	
			question_fifth.setText(questions[4]);
		}
		return questionPopWindow;
	}
	/**
	 * Maps each button id to its position, 0 to 4, and passes it to resloveCheck.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.question_one:
			question_first.setChecked(true);
			resloveCheck(question_first,0);
			break;
		case R.id.question_two:
			question_second.setChecked(true);
			resloveCheck(question_second,1);
			break;
		case R.id.question_three:
			question_third.setChecked(true);
			resloveCheck(question_third,2);
			break;
		case R.id.question_four:
			question_fourth.setChecked(true);
			resloveCheck(question_fourth,3);
			break;
		case R.id.question_five:
			question_fifth.setChecked(true);
			resloveCheck(question_fifth,4);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the picked question into the row named by current_index, refusing it with a toast
	 * when it equals the other row's current question. For example, if row two holds entry 3,
	 * picking entry 3 for row one leaves row one unchanged. The popup is dismissed whatever the
	 * outcome.
	 */
	private void resloveCheck(RadioButton radioButton,int pos) {
		if (current_index==1) {
			if (!question2.equals(getData().get(pos).get(Question).toString())) {
				question1=getData().get(pos).get(Question).toString();
				one_qesut.setText(question1);
			}else {
				Filestool.ShowToast(this, "不能与问题二相同");
			}
		}else if (current_index==2) {
			if (!question1.equals(getData().get(pos).get(Question).toString())) {
				question2=getData().get(pos).get(Question).toString();
				two_quest.setText(question2);
			}else {
				Filestool.ShowToast(this, "不能与问题一相同");
			}
		}
		if (getQuestionPopupWindow().isShowing()) {
			getQuestionPopupWindow().dismiss();
		}
	}
	
}
