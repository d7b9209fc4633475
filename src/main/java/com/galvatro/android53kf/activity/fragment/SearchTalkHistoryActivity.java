/*
 * A conversation-history search form that collects a date range, department, job number and guest
 * fields and sends them as one request. On creation it restores the criteria saved earlier the
 * same day, or defaults to yesterday through today for all departments. Date fields use a shared
 * picker, and department and job number use list dialogs. The department's tag holds the chosen
 * group id, which decides what work_ids offers; work_ids is shared by both dialogs and the
 * job-number click guard. Searching saves the criteria, posts them in the background, returns the
 * response text as "resultStr" with RESULT_OK and finishes.
 */
package com.galvatro.android53kf.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ShowLoad;
import com.galvatro.android53kf.widget.ButtonWithTalkHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SimpleDateFormat", "NewApi"})
public class SearchTalkHistoryActivity extends MainFramentActivity implements View.OnClickListener{
	private Button search_talk_history_btn;
	private TextView startDate, endDate;
	private ButtonWithTalkHistory search_talk_history_department,search_talk_history_jobNumber,
	search_talk_history_customerName,search_talk_history_customerNumber,
	search_talk_history_location,search_talk_history_from,
	search_talk_history_content;
	// Shared yyyy-MM-dd formatter used both to write the date fields and to parse them back when
	// seeding the picker.
	private SimpleDateFormat sdf;
	// Calendar used to derive the default start date; it is cleared after use, and resetSearch
	// replaces it with a fresh instance.
	private Calendar c;
	private Dialog submitDialog;
	private AlertDialog.Builder builder;
	private DatePickerDialog dialog;
	private String search_start_date;
	private String search_end_date;
	private String search_department_name;
	private String search_customer_number;
	private String search_job_number;
	private String search_customer_name;
	public String search_content;
	private String search_form;
	private String search_location;
	private ConfigManger configManger;
	// Computed once in initData, then compared with the saved "search_date" and written back by
	// saveSearch.
	private String today;
	// Request parameters filled by saveSearch; the same keys are overwritten on each search.
	Map<String,String> map = new HashMap<String,String>();
	// Department names and ids from the comma-separated "group_name" and "group_id" settings; the
	// same index in both arrays refers to one department.
	private String[] soureArrary= {};
	private String[] idArray= {};
	// Job-number names for the department currently shown; an empty array makes the job-number
	// click show a toast instead of a dialog.
	private String[] work_ids={};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_talk_history);
		// findView must run first, because initData writes into the views it looks up.
		findView();
		initData();
	}
	private void findView(){
		startDate = (TextView) findViewById(R.id.search_start_date);
		endDate = (TextView) findViewById(R.id.search_end_date);
		search_talk_history_department = (ButtonWithTalkHistory) findViewById(R.id.search_talk_history_department);
		search_talk_history_jobNumber = (ButtonWithTalkHistory) findViewById(R.id.search_talk_history_jobNumber);
		search_talk_history_customerName = (ButtonWithTalkHistory) findViewById(R.id.search_talk_history_customerName);
		search_talk_history_customerNumber = (ButtonWithTalkHistory) findViewById(R.id.search_talk_history_customerNumber);
		search_talk_history_location = (ButtonWithTalkHistory) findViewById(R.id.search_talk_history_location);
		search_talk_history_from = (ButtonWithTalkHistory) findViewById(R.id.search_talk_history_from);
		search_talk_history_content = (ButtonWithTalkHistory) findViewById(R.id.search_talk_history_content);
		search_talk_history_btn = (Button) findViewById(R.id.search_talk_history_btn);

		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		search_talk_history_department.setOnClickListener(this);
		search_talk_history_jobNumber.setOnClickListener(this);
		search_talk_history_btn.setOnClickListener(this);
		fragmentTitle.registeredLinstener(new fragmentReset());
	}
	private void initData(){
		configManger = ConfigManger.getInstance(this);
		c = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		today = sdf.format(c.getTime());
		String searchDay = configManger.getString("search_date");
		// Saved values are reused only when the last search was made on this calendar day;
		// otherwise the defaults below apply.
		if(today.equals(searchDay)){
			//当天搜索过之后，自动获取上次数据
			startDate.setText(configManger.getString("starttime"));
			endDate.setText(configManger.getString("endtime"));
			// saveSearch stores "depart" as "name,id", so index 0 becomes the label and index 1
			// the tag, e.g. "Sales,12" gives text Sales and tag 12.
			search_talk_history_department.setText(configManger.getString("depart").split(",")[0]);
			search_talk_history_department.setTag(configManger.getString("depart").split(",")[1]);
			// Reload the job numbers for the restored department so the job-number guard and
			// dialog see that department's list.
			work_ids = (String[]) Filestool.getWorkIdByGroup(this, configManger.getString("depart").split(",")[1]).get("names");
			search_talk_history_jobNumber.setText(configManger.getString("wkid6d").split(",")[0]);
			search_talk_history_jobNumber.setTag(configManger.getString("wkid6d").split(",")[1]);
			search_talk_history_customerName.setText(configManger.getString("guestname"));
			search_talk_history_customerNumber.setText(configManger.getString("guestno"));
			search_talk_history_location.setText(configManger.getString("guestip"));
			search_talk_history_from.setText(configManger.getString("guestref1"));
			search_talk_history_content.setText(configManger.getString("guestcon"));

		}else {
			//默认搜索条件为所有员工、从前一天到今天
			c.add(Calendar.DAY_OF_MONTH, -1);//过去一天
			startDate.setText(sdf.format(c.getTime()));
			endDate.setText(today);
			// Tag "0" stands for all departments and all job numbers, the same value resetSearch
			// sets next to its "所有" labels.
			search_talk_history_department.setTag("0");
			search_talk_history_jobNumber.setTag("0");
			work_ids = (String[]) Filestool.getWorkIdByGroup(this,"0").get("names");
			c.clear();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	//展示选择日期对话框 ，id可以区别TextView(即开始时间和结束时间两个可以共用话框)
	private void showDatePicker(final int id){
		if(Filestool.exitBy2Click(300)){	//300毫秒内重复点击不弹出对话框
			return;
		}
		Calendar calendar = Calendar.getInstance();
		int mYear  = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay   = calendar.get(Calendar.DAY_OF_MONTH);
		// Seed the picker from the field being edited; if its text does not parse, the exception
		// is caught and the picker opens on today.
		if(id == R.id.search_start_date){
			String start_date = startDate.getText().toString();
			if(start_date.length()>0){
				try {
					calendar.setTime(sdf.parse(start_date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}else if(id == R.id.search_end_date){
			String end_date = endDate.getText().toString();
			if(end_date.length()>0){
				try {
					calendar.setTime(sdf.parse(end_date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		mYear  = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay   = calendar.get(Calendar.DAY_OF_MONTH);
		c.clear();
		dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				//月和日补足两位
				String monthStr = (monthOfYear+1)+"";
				// monthOfYear is zero-based, so 2 becomes "03" while 9 becomes "10" unpadded; the
				// test below 9 covers exactly months 1 to 9.
				if(monthOfYear<9){
					monthStr="0"+monthStr;
				}
				String dayStr = dayOfMonth+"";
				if(dayOfMonth<10){
					dayStr="0"+dayOfMonth;
				}
				// Builds the same yyyy-MM-dd form that sdf and checkDate parse, e.g. day 5 of
				// month index 0 gives "-01-05".
				String dateStr=year+"-"+monthStr+"-"+dayStr;
				switch (id) {
				case R.id.search_start_date:
					// The new start is kept only if it is not after the current end; an empty end
					// text fails to parse, so checkDate rejects it and the toast is shown.
					if(checkDate(dateStr,endDate.getText().toString())){
						startDate.setText(dateStr);
					}else {
						Filestool.ShowToast(SearchTalkHistoryActivity.this, "搜索开始时间不能大于结束时间");
					}
					break;
				case R.id.search_end_date:
					// Mirror of the start case: the new end must not precede the current start.
					if(checkDate(startDate.getText().toString(),dateStr)){
						endDate.setText(dateStr);
					}else {
						Filestool.ShowToast(SearchTalkHistoryActivity.this, "搜索开始时间不能大于结束时间");
					}
					break;
				default:
					break;
				}
			}
		}, mYear, mMonth, mDay);
		
		if(R.id.search_start_date==id){
			dialog.setTitle("请选择开始时间");
		}else if(R.id.search_end_date==id){
			dialog.setTitle("请选择结束时间");
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	//点击显示部门对话框,和员工工号对话框
	private void showDepartmentDialog(int id){
		if(Filestool.exitBy2Click(300)){
			return;
		}
		builder =new AlertDialog.Builder(this);
		if(id == R.id.search_talk_history_department){
			// Read fresh on each opening, so both arrays follow the current settings and the
			// clicked index selects a name and its id together.
			soureArrary = configManger.getString("group_name").split(",");
			idArray = configManger.getString("group_id").split(",");
			builder.setTitle("请选择部门");
			builder.setItems(soureArrary, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					search_talk_history_department.setText(soureArrary[which]);
					search_talk_history_department.setTag(idArray[which]);
					// Changing the department resets the job number: with no staff it falls back
					// to all job numbers with tag "0"; otherwise the first entry is preselected.
					work_ids = (String[]) Filestool.getWorkIdByGroup(SearchTalkHistoryActivity.this, idArray[which]).get("names");
					if(work_ids.length==0){
						search_talk_history_jobNumber.setText("所有工号");
						search_talk_history_jobNumber.setTag("0");
					}else {
						search_talk_history_jobNumber.setText(work_ids[0]);
						// Reads the "id" array for the same group; its index 0 is taken to match
						// the first name.
						search_talk_history_jobNumber.setTag(((String[]) Filestool.getWorkIdByGroup(SearchTalkHistoryActivity.this, idArray[which]).get("id"))[0]);
						
					}
					
				}
			});
		}else if (id == R.id.search_talk_history_jobNumber) {
			builder.setTitle("请选择工号");
			 // This local map shadows the field and holds this department's "names" and "id"
			 // arrays, indexed alike for the listener below.
			 Map<String, String[]> map = Filestool.getWorkIdByGroup(
					 SearchTalkHistoryActivity.this,
					 search_talk_history_department.getTag().toString());
			 work_ids = map.get("names");
			 builder.setItems(work_ids, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					search_talk_history_jobNumber.setText(work_ids[which]);
					search_talk_history_jobNumber.setTag(map.get("id")[which]);
				}
			});
		}
		AlertDialog show = builder.show();
		Window dialogWindow = show.getWindow();	
		// Lists longer than six entries are capped at two thirds of the screen height, e.g. a
		// 1920-pixel display gives a 1280-pixel dialog.
		if((work_ids.length>6 &&id==R.id.search_talk_history_jobNumber) || 
				id==R.id.search_talk_history_department&&soureArrary.length>6  ){
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();//获取布局
			lp.height=(getWindowManager().getDefaultDisplay().getHeight())*2/3;//将屏幕66%部分显示Dialog(即:留一块部分为灰色)
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER_VERTICAL);				
		}
	}
	//用来判断两时间的大小
	@SuppressLint("SimpleDateFormat")
	private boolean checkDate(String startDate, String endDate){
		boolean isOk = true;
		// Local formatter shadows the field so this method parses with its own instance.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long start;
		try {
			start = sdf.parse(startDate).getTime();
			long end = sdf.parse(endDate).getTime();
			if(end<start){
				isOk= false;
			}
		} catch (ParseException e) {
			isOk= false;
		}
		return isOk;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_start_date:
			showDatePicker(R.id.search_start_date);
			break;
		case R.id.search_end_date:
			showDatePicker(R.id.search_end_date);
			break;
		case R.id.search_talk_history_department:
			showDepartmentDialog(R.id.search_talk_history_department);
			break;
		case R.id.search_talk_history_jobNumber:
			// work_ids reflects the last department loaded, by initData, a department pick or
			// resetSearch.
			if(work_ids.length==0){
				Filestool.ShowToast(this, "该部门下暂无员工!");
			}else{
				showDepartmentDialog(R.id.search_talk_history_jobNumber);
			}
			
			break;
		case R.id.search_talk_history_btn:
			String ip = search_talk_history_location.getText();
			if(ip.length()>0){
				if(!Filestool.CheckReg(ip, "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."+
						"(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."+
						"(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."+
						"(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")){
					Filestool.ShowToast(this, "请输入合法IP");
					// Leaving the switch here means no search starts after an invalid IP.
					break;
				}
			}
			
			// Uses the same repeat-click guard as the dialogs with a 2000 ms window, so a quick
			// second press does not start another request.
			if(!Filestool.exitBy2Click(2000)){
				new searchHistoryByType().execute();
				break;
			}
			break;
		default:
			break;
		}
	}
	//保存查询信息
	private void saveSearch(){
		search_start_date = startDate.getText().toString();
		search_end_date = endDate.getText().toString();
		//未选择部门时保存为(请选择部门)
		search_department_name = search_talk_history_department.getText().length()==0 ?"请选择部门": search_talk_history_department.getText();
		search_job_number = search_talk_history_jobNumber.getText();
		search_customer_name = search_talk_history_customerName.getText();
		search_customer_number = search_talk_history_customerNumber.getText();
		search_location = search_talk_history_location.getText();
		search_form = search_talk_history_from.getText();
		search_content = search_talk_history_content.getText();
		map.put("starttime", search_start_date);
		map.put("endtime", search_end_date);
		//获得部门ID
		String depart_id=search_talk_history_department.getTag()==null?"0":search_talk_history_department.getTag().toString();
		map.put("depart", search_department_name+","+depart_id);
		//获得工号ID
		String wkid6d=search_talk_history_jobNumber.getTag()==null?"0":search_talk_history_jobNumber.getTag().toString();
		map.put("wkid6d", search_job_number+","+wkid6d);
		map.put("guestname", search_customer_name);
		map.put("guestno", search_customer_number);
		map.put("guestip", search_location);
		map.put("guestref1", search_form);
		map.put("guestcon", search_content);
		// Marking today lets the next opening on the same day restore these criteria.
		configManger.setString("search_date", today);
		Filestool.saveSearchParameters(this,map);
	}
	//重置查询条件
	private void resetSearch(){
		// Rebuilds the form to its defaults and loads the job numbers for group "0" so the
		// job-number guard matches the all-departments choice.
		idArray = configManger.getString("group_id").split(",");
		work_ids = (String[]) Filestool.getWorkIdByGroup(this, "0").get("names");
		//找回今天的开始时间和结束时间
		c.clear();
		// A fresh instance is needed because c was cleared; stepping back one day gives the
		// default start of yesterday.
		c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);//过去一天
		startDate.setText(sdf.format(c.getTime()));
		endDate.setText(today);
		search_talk_history_department.setText("所有部门");
		search_talk_history_jobNumber.setText("所有工号");
		search_talk_history_department.setTag("0");
		search_talk_history_jobNumber.setTag("0");
		search_talk_history_customerName.setText("");
		search_talk_history_customerNumber.setText("");
		search_talk_history_location.setText("");
		search_talk_history_from.setText("");
		search_talk_history_content.setText("");
	}
	//标题栏按钮点击时重置查询条件
	class fragmentReset implements fragmentTitle.onSavebtnclickLinstener{
		@Override
		public void onSavebtnClick() {
			resetSearch();
		}
	}
	
	/**
	 * 按条件查询会话记录
	 */
	class searchHistoryByType extends AsyncTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			submitDialog = ShowLoad.createLoadingDialog(SearchTalkHistoryActivity.this, "正在查询中,请稍候....", false);
			submitDialog.show();
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Saving comes first so that getSearchParameters reads the values just entered.
			saveSearch();	//保存数据
			// Host comes from the "alias" setting; the body is the parameter set stored by
			// saveSearch.
			return new Http53PostClient().httpBeginPost("http://"+configManger.getString("alias")+"/impl/mobile_chat_msg.php", 
					Filestool.getSearchParameters(SearchTalkHistoryActivity.this));
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			submitDialog.dismiss();
			Intent intent = new Intent();
			//返回结果为null时将设置为""
			intent.putExtra("resultStr", result==null?"":result.toString());
			SearchTalkHistoryActivity.this.setResult(Activity.RESULT_OK,intent);
			SearchTalkHistoryActivity.this.finish();
		}
	}
}
