/*
 * Shows the signed-in member's credit score and the first page of credit change records. Three
 * requests run in a fixed chain: getCustomerInfo fills in the score, then getMemberCreditLogTypes
 * hands the log type table to the adapter, then queryMemberCreditLog loads the rows and posts
 * SHOW_RECORDS so the handler updates the list on the main thread. On error code 50001, each step
 * runs quickLogin and retries only itself, falling back to showLoginNotice if that login fails.
 * The two links below the list open the rules page and the full detail screen.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.CreditRecordAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ShowCreditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "我的信用";
    ImageView ivCredit;
    TextView tvMycredit;
    TextView srIntudence;
    ListView srList;
    RelativeLayout rsRel;
    TextView srMore;
    /**
     * This is the starting score until the first successful response replaces it. optInt makes it
     * 0 when the member object has no credit field.
     */
    private int credit = 100;

    private CreditRecordAdapter creditRecordAdapter;
    private JSONObject logTypes;
    /**
     * queryMemberCreditLog replaces this list rather than filling it, so the adapter built in
     * initView keeps the first list until refresh passes it the new one.
     */
    private ArrayList<JSONObject> recordList = new ArrayList<>();
    private final int SHOW_RECORDS = 1;

    /**
     * This Handler is built in a field initializer, so it binds to the main looper and the view
     * changes below run on the UI thread, whatever thread delivered the response.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_RECORDS) {
                // With no rows, the whole record section and its more link are hidden; otherwise
                // both are shown and the adapter is redrawn from the new list.
                if (recordList.size() == 0) {
                    rsRel.setVisibility(View.GONE);
                    srMore.setVisibility(View.GONE);
                } else {
                    rsRel.setVisibility(View.VISIBLE);
                    srMore.setVisibility(View.VISIBLE);
                    creditRecordAdapter.refresh(recordList);
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit);
        initToolbar(true, "", "信用积分");
       // The first request is sent before initView binds the views, so its response handlers rely
       // on tvMycredit and creditRecordAdapter being set by the time a reply arrives.
       initData();
        initView();
        initListener();
    }

    private void initView() {
        srList = findViewById(R.id.sr_list);
        tvMycredit = findViewById(R.id.tv_mycredit);
        srIntudence = findViewById(R.id.sr_intudence);
        rsRel = findViewById(R.id.rs_rel);
        srMore = findViewById(R.id.sr_more);
        creditRecordAdapter = new CreditRecordAdapter(this,recordList);
        srList.setAdapter(creditRecordAdapter);
        srMore.setOnClickListener(this);
        srIntudence.setOnClickListener(this);
    }

    private void initData() {
        getCustomerInfo();
    }

    private void getCustomerInfo() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams requestParams = new RequestParams("https://app.example/android/appmember/member/getMemberInfo.json");
        // The dialog shown here is dismissed as the first step of the callback, before parsing, so
        // a malformed reply still closes it.
        DialogUtil.showProgressDialog(this, "查询中");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("用户信息", result);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.optString("status");
                    // Only status 1 and 0 are handled; any other value changes nothing and shows
                    // no message.
                    switch (status) {
                        case "1":
                            JSONObject object = response.optJSONObject("result");
                            JSONObject member = object.optJSONObject("member");
                            credit = member.optInt("credit");
                            tvMycredit.setText(""+credit);
                            // The log types are fetched only after the score succeeds, so the
                            // adapter has them before any rows are loaded.
                            getMemberCreditLogTypes();
                            break;
                        case "0":
                            // 50001: 登录失效，快速登录后重试
                            if (response.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        // A successful quick login restarts this same step, which
                                        // shows the progress dialog again and, if it succeeds,
                                        // continues down the chain.
                                        if (success) {
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                // Any other error code shows the server's msg text as a toast.
                                String msg = response.optString("msg");
                                Toast.makeText(ShowCreditActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    // Parse errors are only logged, so the score keeps its previous value.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the credit log type table for the adapter. It shows no progress dialog of its own,
     * and on success it starts queryMemberCreditLog.
     */
    private void getMemberCreditLogTypes(){
        RequestParams requestParams = new RequestParams("https://app.example/android/appmember/open/getMemberCreditLogTypes.json");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject object = response.optJSONObject("result");
                            logTypes = object.optJSONObject("memberCreditLogTypes");
                            // This is set before any rows arrive, so the adapter already has the
                            // types when the records are refreshed.
                            creditRecordAdapter.setAccountLogTypes(logTypes);
                            queryMemberCreditLog();
                            break;
                        case "0":
                            // Same 50001 handling as getCustomerInfo, but it retries only this
                            // step.
                            if (response.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getMemberCreditLogTypes();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = response.optString("msg");
                                Toast.makeText(ShowCreditActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests page 1 with 15 rows per page; this activity never requests any later page.
     */
    private void queryMemberCreditLog(){
        RequestParams requestParams = new RequestParams("https://app.example/android/appmember/member/queryMemberCreditLog.json");
        requestParams.addBodyParameter("page", "1");
        requestParams.addBodyParameter("pageSize", "15");
        DialogUtil.showProgressDialog(this, "正在查询");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                DialogUtil.dismissProgressDialog();
               Log.i("信用变更明细", result);
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject object = response.optJSONObject("result");
                            // The list is swapped before SHOW_RECORDS is sent, so the handler
                            // reads the new rows when it runs.
                            recordList = FormatUtil.jsonArrayToArrayListJSONObject(object.optJSONArray("rows"));
                            handler.sendEmptyMessage(SHOW_RECORDS);
                            break;
                        case "0":
                            // Same 50001 handling, but it retries only this query.
                            if (response.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            queryMemberCreditLog();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = response.optString("msg");
                                Toast.makeText(ShowCreditActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener() {

    }

    @Override
    public void onClick(View v) {
        // sr_intudence opens the credit rules page and sr_more opens CreditDetailActivity; clicks
        // on any other view are ignored.
        switch (v.getId()) {
            case R.id.sr_intudence:
                startActivity(new Intent(this, ShowCreditXieYiActivity.class));
                break;
            case R.id.sr_more:
                startActivity(new Intent(this, CreditDetailActivity.class));
                break;
        }
    }
}
