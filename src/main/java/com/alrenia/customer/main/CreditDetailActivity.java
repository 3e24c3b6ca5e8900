/*
 * Shows a member's credit score history as a paged list with pull-to-refresh and load-more. On
 * opening, the page fetches the log-type map once for the adapter and then the first page of 15
 * records. Refresh resets page to 1 and load-more raises it by one; both wait one second and then
 * go through the handler. Each successful page response replaces recordList and posts
 * REFRESH_OR_ADD, which refreshes the adapter on page 1 and appends on later pages. On error code
 * 50001 each request calls quickLogin and, if that succeeds, calls itself again.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.CreditRecord2Adapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.alrenia.customer.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 信用分明细页面
 */
public class CreditDetailActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
    private XListView record_list;
    private CreditRecord2Adapter creditRecord2Adapter;
    /**
     * 1-based page number sent to the server. The handler reads it again when a response arrives,
     * to choose between replacing and appending.
     */
    private int page = 1;
    /**
     * Holds only the rows of the most recent response, because each success reassigns it. Rows
     * from earlier pages are carried forward only through creditRecord2Adapter.addData.
     */
    private ArrayList<JSONObject> recordList = new ArrayList<>();
    /**
     * Log-type map from the server. It stays null until a type request succeeds, so initView and
     * REFRESH_DATA re-request it only while it is still null.
     */
    private JSONObject logTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_detial);
        initView();
    }

    private void initView() {
        initToolbar(true,"","信用历史");
        record_list = findViewById(R.id.record_list);
//   设置可以刷新加载
        record_list.setPullLoadEnable(true);
        record_list.setPullRefreshEnable(true);
        initAdapter();
        if(logTypes == null){
            getMemberCreditLogTypes();
        }
        queryMemberCreditLog();
    }
    private void initAdapter() {
        creditRecord2Adapter = new CreditRecord2Adapter(this,recordList);
        record_list.setAdapter(creditRecord2Adapter);
        record_list.setXListViewListener(this);
    }
    @Override
    public void onClick(View view) {

    }

    /**
     * On status 1, stores result.memberCreditLogTypes and passes it to the adapter. On errorcode
     * 50001 it retries itself after a successful quick login; on any other error code it toasts
     * the server msg. A status other than 1 or 0 matches no case and does nothing.
     */
    private void getMemberCreditLogTypes(){
        RequestParams params = new RequestParams("https://app.example/android/appmember/open/getMemberCreditLogTypes.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status){
                        case "1":
                            logTypes = jsonObject.optJSONObject("result").optJSONObject("memberCreditLogTypes");
                            creditRecord2Adapter.setAccountLogTypes(logTypes);
                            break;
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            if(errorcode.equals("50001")){
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if(success){
//                            如果成功重新请求数据
                                            getMemberCreditLogTypes();
                                            return;
                                        }else{
                                            showLoginNotice();
                                            return;
                                        }
                                    }
                                });
                            }else{
                                String errorMsg = jsonObject.optString("msg");
                                Toast.makeText(CreditDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void queryMemberCreditLog() {
        RequestParams params = new RequestParams("https://app.example/android/appmember/member/queryMemberCreditLog.json");
        // The page is sent as text alongside a fixed pageSize of 15, so page 3 asks for the third
        // block of 15 records.
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("pageSize", "15");
        // The callback dismisses this dialog first thing, so it closes for every response that
        // reaches the callback, error replies included.
        DialogUtil.showProgressDialog(this,"正在查询");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                DialogUtil.dismissProgressDialog();

                Log.i("信用变更明细",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status){
                        case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONArray rows = result.optJSONArray("rows");
                            // Replaces the list reference with this page's rows only. The handler
                            // then uses page to decide whether the adapter refreshes or appends
                            // them.
                            recordList = FormatUtil.jsonArrayToArrayListJSONObject(rows);
                            // The adapter update is deferred to a later pass of the handler's
                            // looper instead of being done inline in the callback.
                            handler.sendEmptyMessage(REFRESH_OR_ADD);
                            break;
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            if(errorcode.equals("50001")){
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if(success){
//                                            如果成功重新请求数据
                                            queryMemberCreditLog();
                                            return;
                                        }else{
                                            showLoginNotice();
                                            return;
                                        }
                                    }
                                });
                            }else{
                                String errorMsg = jsonObject.optString("msg");
                                Toast.makeText(CreditDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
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
     * REFRESH_DATA and ADD_DATA come from the pull gestures and start a request. REFRESH_OR_ADD
     * comes from a successful response and updates the adapter.
     */
    private final int REFRESH_DATA = 1;
    private final int ADD_DATA = 2;
    private final int REFRESH_OR_ADD = 4;
    /**
     * Created during field initialisation on the UI thread, this Handler binds to that thread's
     * looper, so handleMessage and the delayed runnables run on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_DATA:
                    if(logTypes == null){
                        getMemberCreditLogTypes();
                    }
                    queryMemberCreditLog();
                    // onLoad runs right after the request is sent rather than when its response
                    // arrives, so the pull header and footer stop as soon as the query starts.
                    onLoad();
                    break;
                case ADD_DATA:
                    queryMemberCreditLog();
                    onLoad();
                    break;
                case REFRESH_OR_ADD:
                    // Example: after two load-mores page is 3, so the returned rows are appended.
                    // After a pull-to-refresh page is 1, so they replace the adapter's data.
                    if(page == 1){
                        creditRecord2Adapter.refresh(recordList);
                    }else{
                        creditRecord2Adapter.addData(recordList);
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // page changes only when this runnable fires 1000 ms later, so a response already in
        // flight still sees the old page value.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                handler.sendEmptyMessage(REFRESH_DATA);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Incrementing page before sending ADD_DATA means queryMemberCreditLog sends the
                // next page number.
                page +=1;
                handler.sendEmptyMessage(ADD_DATA);
            }
        }, 1000);
    }
    /**
     * Ends both pull states on the list and labels the last refresh time as just now.
     */
    private void onLoad() {
        record_list.stopRefresh();
        record_list.stopLoadMore();
        record_list.setRefreshTime("刚刚");
    }
}
