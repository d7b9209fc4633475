/*
 * Lists companies from a search result passed in the intent and lets the user add one, using two
 * network round trips. A tap registers a callback and sends an ACOM request. Its Handler_ACOM
 * reply, by status code, may store the company and a relation locally; it then swaps in a second
 * callback and sends a QCD request for the company's staff. The Handler_QCD reply stores those
 * users and relations. It then opens either the company contact screen or a chat with the first
 * user. The single callback held by tcp53MinaIoDisposeHandler is the shared state that links these
 * steps.
 */
package com.galvatro.android53kf.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.Company;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbCompany;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.SqlliteDB.SqlDbRelation;
import com.galvatro.android53kf.SqlliteDB.SqlDbUser;
import com.galvatro.android53kf.Tcp53Response.Tcp53QCOMDetailResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53QCOMResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.adapter.CompanySearchResultAdapter;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompanyContactDetailInfoActivity extends MainFramentActivity {
    /**
     * Key of the intent extra holding the Tcp53QCOMResponse whose detail entries fill the list.
     */
    public  static  final  String IntentKey_tcpQCOM="IntentKey_tcpQCOM";
    private static final String TAG = "CompanyContactDetailInfoActivity";

    private ListViewBychuanshao SearchCompanycontactResult_listview;
    private Tcp53QCOMResponse tcp53qcomResponse;
    private List<Tcp53QCOMDetailResponse>  mDataList;

    private CompanySearchResultAdapter searchResultAdapter;
    private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
    private ConfigManger configManger;
    private   User myUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_contact_detail_info);
        configManger = ConfigManger.getInstance(this);
        FindView();
        InitData();
        // Runs after setup and closes AddContactActivity if it is still alive, so that screen is
        // not left in the back stack.
        Finish();
    }



    void FindView(){
        SearchCompanycontactResult_listview = (ListViewBychuanshao)findViewById(R.id.SearchCompanycontactResult_listview);
        SearchCompanycontactResult_listview.setOnItemClickListener(new onItemClickListener());
    }
    void InitData(){
        try{
            tcp53MinaIoDisposeHandler= new  Tcp53MinaIoDisposeHandler(getApplicationContext());
            tcp53qcomResponse=(Tcp53QCOMResponse) this.getIntent().getExtras().get(IntentKey_tcpQCOM);
            // The list is built over the response's detail array, so a list position indexes
            // straight into it in the click handler.
            mDataList = Arrays.asList(tcp53qcomResponse.getDetail());
            searchResultAdapter =new CompanySearchResultAdapter(this,mDataList);
            SearchCompanycontactResult_listview.setAdapter(searchResultAdapter);
        }catch (Exception e){
            Log.e(TAG, "InitData:"+e.toString() );
        }
    }

    void Finish(){
        // AddContactActivity nulls its static reference in onDestroy, so this check skips an
        // activity that has already been destroyed.
        if(AddContactActivity.getActivity()!=null){
            AddContactActivity.getActivity().finish();
        }
    }


    private  void addCompanyContact(Tcp53QCOMDetailResponse tcp53QCOMDetailResponse){
        // The reply arrives through the handler callback as command Handler_ACOM with a status
        // code.
        MessageManager.SendMessage(this,MessageManager.getMessage(this,
                configManger.getString("TCP_localAdress"),
                configManger.getString("TCP_ServiceAdress"),
                MessageManager.getACOMbody(this,tcp53QCOMDetailResponse.getCompany_id()),
                10));
    }



    class onItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Switches on the parent's id; only the search-result list is handled.
            switch (parent.getId())
            {
                case  R.id.SearchCompanycontactResult_listview:
                    final Tcp53QCOMDetailResponse detailResponse =mDataList.get(position);
                    // The callback is registered before the request is sent, so the Handler_ACOM
                    // reply reaches one that knows the clicked company. Each click replaces the
                    // previous callback.
                    tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpMinaIoCallBack(detailResponse));
                    addCompanyContact(detailResponse);
                    break;
                default:break;
            }
        }
    }


    /**
     * One class serves both reply stages, each reading only the fields its constructor set.
     * Because the handler keeps a single callback, each stage installs a new instance before
     * sending the next request.
     */
    class TcpMinaIoCallBack implements  Tcp53MinaIoDisposeHandler.CallBackTcpLinstener{
        private String companyId;
        private Company company;
        private Tcp53QCOMDetailResponse respons;

        /**
         * Used for the staff-list stage: command Handler_QCD reads companyId and company.
         */
        public TcpMinaIoCallBack(String companyId, Company company) {
            this.companyId = companyId;
            this.company = company;
        }

        /**
         * Used for the add-company stage: command Handler_ACOM reads respons.
         */
        public TcpMinaIoCallBack(Tcp53QCOMDetailResponse res) {
            respons = res;
        }

        @Override
        public void handleCallBack(int Handler_CMD, Object Obj) {
            switch (Handler_CMD){
                // 添加公司的应答
                case Tcp53MinaIoDisposeHandler.Handler_ACOM:
                    try{
                        String status_code=(String)Obj;
                        // Status "5101" stores the company and a relation locally through
                        // event_acom, which then requests the staff list.
                        if ("5101".equals(status_code)){
                            event_acom(respons);
                        }else if("5102".equals(status_code)){
                            Company company = new Company();
                            company.setCompany_id(respons.getCompany_id());
                            company.setCompany_name(respons.getCompany_name());
                            company.setCompany_note(respons.getNote());
                            // Swapped before sendQCD so that command Handler_QCD finds companyId
                            // and company set.
                            tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpMinaIoCallBack(respons.getCompany_id(), company));
                            sendQCD(respons.getCompany_id());
                        }
                    }catch (Exception e){
                        Log.e(TAG, "TcpMinaIoCallBack:" + e.toString());
                    }
                    break;
                // QCD 应答：公司客服列表
                case Tcp53MinaIoDisposeHandler.Handler_QCD:
                    try{
                        Log.v(TAG, "Handler_QCD");

                        // The QCD reply object is cast to a list of User; a failed cast or a null
                        // list ends in the catch below.
                        List<User> users = (List<User>)Obj;
                        for (User user : users) {
                            // Marks each user with the result of the local relation lookup for
                            // that user id before the list is stored.
                            user.setIsStartFriend(SqlDbRelation.getInstance(getApplicationContext()).select_relation(user.getUserid()));
                        }
                        // The users are stored whether or not the list is empty, before the
                        // navigation choice below.
                        event_qcd(users,companyId);

                        if (users != null && users.size() > 0) {
                            User userFirst = users.get(0);
                            // If the searched company is the user's own, the company contact
                            // screen opens; otherwise a chat opens with the first staff member
                            // returned.
                            if (companyId.equals(getMyUserInfo().getCompanyid())) {
                                Intent intent=new Intent();
                                intent.setClass(CompanyContactDetailInfoActivity.this, ContactCompanyActivity.class);
                                intent.putExtra("Key_intent_Companyid",company.getCompany_id());
                                intent.putExtra("Key_intent_Companyname",company.getCompany_name());
                                intent.putExtra("Key_intent_uid",configManger.getString("UserId") );
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(CompanyContactDetailInfoActivity.this, ChatFriend.class);
                                intent.putExtra("nickname", userFirst.getNickname());
                                intent.putExtra("userid", userFirst.getUserid());
                                intent.putExtra("companyid", userFirst.getCompanyid());
                                startActivity(intent);
                            }

                        }else{
                            // No staff were returned, so only a toast is shown and no screen
                            // opens.
                            Filestool.ShowToast(CompanyContactDetailInfoActivity.this,"此公司暂无客服接待");
                        }
                    }catch (Exception e){
                        Log.e(TAG, "TcpMinaIoCallBack:" + e.toString());
                    }
                    break;
            }
        }
    }

    /**
     * Builds and sends a QCD request for the company. Its reply arrives as Handler_QCD in
     * whichever callback is registered when it arrives.
     */
    private void  sendQCD(String companyid){
        MessageManager.SendMessage(this, MessageManager.getMessage(this,
                configManger.getString("TCP_localAdress"),
                configManger.getString("TCP_ServiceAdress"),
                MessageManager.getQCDbody(companyid), 10));
    }
    /**
     * Loads the logged-in user from the User table by the stored "UserId" and caches it; the QCD
     * handler uses it to compare company ids.
     */
    private User getMyUserInfo() {
        if (myUser == null) {
            String myid = configManger.getString("UserId");
            List<User> my = SqlDbMethod.getInstance(getApplicationContext()).SelectSQL("select * from User u where u.[userid] =? group by u.userid", new String[]{myid}, new User());
            if (my != null) {
                myUser = my.get(0);
                Log.v(TAG, "my:" + myUser.getAccount());
            }
        }
        return myUser;
    }


    /**
     * Writes the company and a company-level relation for the current user to the local tables,
     * then moves on to the staff stage.
     */
    private void event_acom(Tcp53QCOMDetailResponse detailResponse) {

        Company company = new Company();
        company.setCompany_id(detailResponse.getCompany_id());
        company.setCompany_name(detailResponse.getCompany_name());
        company.setCompany_note(detailResponse.getNote());

        Relation relation = new Relation();
        relation.setCompanyid(detailResponse.getCompany_id());
        relation.setMyid(configManger.getString("UserId"));
        // The relation names no staff member; "-1" fills the user id, and event_qcd later adds one
        // row per staff member.
        relation.setUserid("-1");
        relation.setIsAble("1");

        //公司数据
        boolean bu = SqlDbCompany.getInstance(this).insert(company);
        boolean br = SqlDbRelation.getInstance(this).insert(relation);

        System.out.println(bu + " " + br);

        // The callback is swapped before the request is sent, so the Handler_QCD reply is handled
        // by an instance that holds this company's id and data.
        tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TcpMinaIoCallBack(detailResponse.getCompany_id(), company));
        sendQCD(detailResponse.getCompany_id());
    }
    /**
     * Tags each returned user with the company id and builds one relation per user, then inserts
     * the users and the relations in two batch calls.
     */
    private void event_qcd(List<User> param, String param2) {
        List<Relation> relations = new ArrayList<Relation>();

        for (User user : param) {
            // The company id from the callback is set on each user first, because the relation
            // below copies it from the user.
            user.setCompanyid(param2);

            Relation relation = new Relation();
            relation.setCompanyid(user.getCompanyid());
            relation.setMyid(configManger.getString("UserId"));
            relation.setUserid(user.getUserid());
            relation.setIsAble("1");
            relations.add(relation);
        }

        boolean bu = SqlDbUser.getInstance(getApplicationContext()).insert(param);
        boolean br = SqlDbRelation.getInstance(getApplicationContext()).insert(relations);
        System.out.println(bu + " " + br);

    }

}
