/*
 * Lists the users returned by a server search, passed in as a serialized Tcp53QUSRResponse under
 * IntentKey_tcpQUSR. After setup it closes AddContactActivity if that screen is still open.
 * Tapping a row opens ContactDetailInfoActivity with that entry's fields as extras, and the
 * bitmaps held by the adapter are recycled when this screen is destroyed.
 */
package com.galvatro.android53kf.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.Tcp53Response.Tcp53QUSRDetailResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53QUSRResponse;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.adapter.ContactSearchResultAdapter;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.util.Arrays;
import java.util.List;

public class ContactSearchResultActivity extends MainFramentActivity {
    private static final String TAG = "ContactSearchResultActivity";
    /**
     * tcp响应信息传送标识
     */
    public static final String IntentKey_tcpQUSR = "IntentKey_tcpQUSR";

    /**
     * The search reply and the list view over its detail array; row positions index mDataList
     * directly.
     */
    private Tcp53QUSRResponse tcp53qusrResponse;
    private List<Tcp53QUSRDetailResponse> mDataList;

    private ListViewBychuanshao SearchContactResult_listview;
    private ContactSearchResultAdapter searchResultAdapter;
    private ConfigManger configManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search_result);
        configManger = ConfigManger.getInstance(this);
        FindView();
        InitData();
        // Runs after the list is set up, so the previous screen is closed only once the results
        // are in place.
        Finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Recycles every bitmap the adapter collected; they must not be drawn after this.
            if (searchResultAdapter != null && searchResultAdapter.getBitmaps() != null) {
                for (Bitmap bitmap : searchResultAdapter.getBitmaps().values()) {
                    Log.v(TAG, "recycle");
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "" + e.toString());
        }

    }

    void FindView() {
        SearchContactResult_listview = (ListViewBychuanshao) findViewById(R.id.SearchContactResult_listview);
        SearchContactResult_listview.setOnItemClickListener(new onItemClickListener());
    }

    /**
     * A missing bundle or key throws and is only logged, which leaves the list without an adapter.
     */
    void InitData() {
        try {
            Bundle bundle = getIntent().getExtras();
            tcp53qusrResponse = (Tcp53QUSRResponse) bundle
                    .getSerializable(IntentKey_tcpQUSR);

            // Arrays.asList gives a fixed-size list backed by the detail array.
            mDataList = Arrays.asList(tcp53qusrResponse.getDetail());

            searchResultAdapter = new ContactSearchResultAdapter(this, mDataList);

            SearchContactResult_listview.setAdapter(searchResultAdapter);

        } catch (Exception e) {
            android.util.Log.e(TAG, "InitData:" + e.toString());
        }
    }

    /**
     * 结束搜索界面
     */
    void Finish() {
        // 用于关闭上一个页面
        if (AddContactActivity.getActivity() != null) {
            AddContactActivity.getActivity().finish();
        }
    }

    class onItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parentView, View view, int position,
                                long id) {
            switch (parentView.getId()) {
                case R.id.SearchContactResult_listview:
                    // The position maps straight onto mDataList, because this list view has no
                    // header rows added here.
                    Tcp53QUSRDetailResponse detail = mDataList.get(position);
                    Intent intent = new Intent();
                    intent.setClass(ContactSearchResultActivity.this, ContactDetailInfoActivity.class);

                    intent.putExtra(ContactDetailInfoActivity.intent_nickname, detail.getNickname());

                    intent.putExtra(ContactDetailInfoActivity.intent_note, detail.getNote());

                    intent.putExtra(ContactDetailInfoActivity.intent_headimg, detail.getHeadimg());

                    intent.putExtra(ContactDetailInfoActivity.intent_sex, detail.getSex());

                    intent.putExtra(ContactDetailInfoActivity.intent_area, detail.getArea());

                    intent.putExtra(ContactDetailInfoActivity.intent_mobile, detail.getMobile());

                    // companyid is not passed; account is, so a non-empty account lets the detail
                    // screen build its views without a server lookup.
                    intent.putExtra(ContactDetailInfoActivity.intent_userid, detail.getUserid());

                    intent.putExtra(ContactDetailInfoActivity.intent_account, detail.getAccount());

                    intent.putExtra(ContactDetailInfoActivity.intent_email, detail.getEmail());

                    intent.putExtra(ContactDetailInfoActivity.intent_role, detail.getRole());

                    startActivity(intent);

                    break;

                default:
                    break;
            }

        }
    }

}
