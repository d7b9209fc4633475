/*
 * Offers ways to add a contact: a button opens company search, and a list built from a string
 * array opens single-contact search from its first row. The list is hidden when the logged-in
 * user's role is "kefu". That user is loaded once from the local User table by the stored
 * "UserId". The current instance is kept in a static field so that another screen can finish it.
 */
package com.galvatro.android53kf.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.widget.ButtonBychuanshao;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddContactActivity extends MainFramentActivity {
    private static final String TAG = "AddContactActivity";

    /**
     * Set in onCreate and read through getActivity() by other screens, such as the company detail
     * screen, which finishes this activity once it opens.
     */
    private static Activity activity;
    public static Activity getActivity()
    {
        return activity;
    }
    private   ButtonBychuanshao add_companyAccount_btncs;
    private   ListViewBychuanshao add_Contact_list;
    private  SimpleAdapter adapter;
    private User myUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        activity=this;
        FindView();
        InitData();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points to this instance, so destroying an older instance does
        // not wipe a newer one's reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private   static final String BeginName="beginName";

    private void FindView() {
        add_companyAccount_btncs = (ButtonBychuanshao)findViewById(R.id.add_companyAccount_btncs);
        add_companyAccount_btncs .setOnClickListener(new btnOnClickListener());

        add_Contact_list = (ListViewBychuanshao)findViewById(R.id.add_Contact_list);
        add_Contact_list.setOnItemClickListener(new onListItemClicked());
    }

    private void InitData() {

        // If no user row is found, neither branch runs and the list keeps its layout state.
        if(getMyUserInfo()!=null){
            // Users with role "kefu" get only the company-search button; every other role also
            // sees the search list.
            if("kefu".equals(getMyUserInfo().getRole())){
                add_Contact_list.setVisibility(View.GONE);

            }else{
                showItems();
            }
        }

    }

    private void showItems(){

        adapter = new SimpleAdapter(this, getData(), R.layout.item_list_set,
                new String[]{BeginName},
                new int[]{R.id.item_list_set_before_tv});
        add_Contact_list.setAdapter(adapter);
        // Called after the adapter is set, passing the list that now holds the rows from getData.
        Filestool.setListViewHeightBasedOnChildren(add_Contact_list);

    }
    private List<Map<String, Object>> getData(){
        List<Map<String, Object>> itemList=new ArrayList<Map<String,Object>>();
        String[] listName=getResources().getStringArray(R.array.add_contact_list_array);
        // Each string in R.array.add_contact_list_array becomes one row, stored under BeginName,
        // the key the adapter maps onto item_list_set_before_tv.
        for(int i=0;i<listName.length;i++){
            Map<String, Object> map=new HashMap<String, Object>();
            map.put(BeginName, listName[i]);
            itemList.add(map);
        }
        return itemList;
    }


    private void startSearchAloneContactActivity(){
        Intent intent = new Intent(this,SearchAloneContactActivity.class);
        this.startActivity(intent);
    }
    private void startSearchCompanyContactActivity(){
        Intent intent = new Intent(this,SearchCompanyActivity.class);
        this.startActivity(intent);
    }


    private User getMyUserInfo() {
        // Cached after the first successful lookup, so the two calls in InitData query the
        // database only once.
        if (myUser == null) {
            ConfigManger locConfigManger = ConfigManger.getInstance(getApplicationContext());
            String myid = locConfigManger.getString("UserId");
            // Selects the row whose userid equals the "UserId" stored in ConfigManger.
            List<User> my = SqlDbMethod.getInstance(getApplicationContext()).SelectSQL("select * from User u where u.[userid] =? group by u.userid", new String[]{myid}, new User());
            if (my != null) {
                myUser = my.get(0);
                Log.v(TAG, "my:" + myUser.getAccount());
            }
        }
        return myUser;
    }






    class btnOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Only the company-account button is handled; clicks on other views do nothing.
            switch (view.getId()) {

                case R.id.add_companyAccount_btncs:
                    startSearchCompanyContactActivity();

                    break;
            }

        }


    }


    class onListItemClicked implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only row 0 (single-contact search) has an action; the other rows from the string
            // array do nothing when tapped.
            switch (position) {
                case 0:
                    startSearchAloneContactActivity();
                    break;

            }
        }

    }
}
