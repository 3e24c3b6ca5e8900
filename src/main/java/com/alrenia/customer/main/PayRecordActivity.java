/*
 * Shows the member's recharge records in a pull-to-refresh list that can load more pages. onCreate
 * installs an empty adapter and sends the first query for page 1. Each success response parses
 * "result.rows" into recordList and posts a message to the handler with the page the request used.
 * The handler replaces the adapter's data for page 1 and appends it for any other page. A pull
 * first changes page after a one-second delay, then sends REFRESH_DATA or ADD_DATA, which start a
 * new query and stop the list's pull indicators.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.PayRecAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.alrenia.customer.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 充值记录
 */
public class PayRecordActivity extends BaseActivity  implements XListView.IXListViewListener{

    private XListView record_list;
    private PayRecAdapter adapter;

    /**
     * One-based page number sent with each query. onRefresh resets it to 1 and onLoadMore
     * increments it.
     */
    private int page=1;
    /**
     * Holds only the rows of the latest response, not every page loaded so far. The adapter keeps
     * what is on screen.
     */
    private ArrayList<JSONObject> recordList=new ArrayList<JSONObject>();

    /**
     * Handler message codes. REFRESH_DATA and ADD_DATA start a new query; REFRESH_OR_ADD applies
     * rows that were fetched.
     */
    private final int REFRESH_DATA =6;
    private final int ADD_DATA =7;
    private final int REFRESH_OR_ADD =8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_record);
        initView();
        initData();
        getPayAccountOrder();
    }

    private void initView() {
        initToolbar(true,"","充值记录");
        setRecyclerView();
    }

    private void setRecyclerView() {
        record_list=findViewById(R.id.record_list);
        // Enables the footer gesture, so onLoadMore can fire.
        record_list.setPullLoadEnable(true);
        setRecyclerViewData(new ArrayList<JSONObject>());
    }

    /**
     * Builds a new adapter over the given list and registers this activity for pull events. It is
     * called with an empty list before the first response, so the handler's refresh and addData
     * calls always have an adapter.
     */
    private void setRecyclerViewData(ArrayList<JSONObject> list) {
        adapter=null;
        adapter=new PayRecAdapter(this,list);
        record_list.setAdapter(adapter);
        record_list.setXListViewListener(this);
    }


    private void initData() {

    }

    /**
     * 获取充值列表
     */
    private void getPayAccountOrder() {
        // Sends the current page and a fixed page size of 15 as form fields.
        RequestParams requestParams=new RequestParams("https://app.bikeapp.example/android/appmember/member/account/queryPayment.json");
        requestParams.addBodyParameter("page",page+"");
        requestParams.addBodyParameter("pageSize","15");
        // Captured at request time so the response is applied by the page it asked for. If page 3
        // is requested and a refresh then sets page to 1, the late page-3 rows are still appended
        // rather than replacing the list.
        final int reqPage=page;// 回应按请求时的页码刷新或追加
        DialogUtil.showProgressDialog(PayRecordActivity.this, "正在查询");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                DialogUtil.dismissProgressDialog();
                try{
                    JSONObject object= new JSONObject(response);
                    // getString throws JSONException when "status" is missing, which the catch
                    // below only logs. Status values other than "1" and "0" do nothing, and the
                    // progress dialog is already closed.
                    String ret_val = object.getString("status");
                    switch (ret_val){
                        case "1":
                            JSONObject obj=object.optJSONObject("result");
                            recordList=FormatUtil.jsonArrayToArrayListJSONObject(obj.getJSONArray("rows"));

                            // arg1 carries the requested page so the handler can choose between
                            // refresh and append.
                            handler.obtainMessage(REFRESH_OR_ADD,reqPage,0).sendToTarget();

                            break;
                        case "0":
                            String err_no = object.optString("errorcode");
                            // Errorcode 50001 takes the quick-login path. If the login succeeds,
                            // the same query runs again with the current page; otherwise a login
                            // notice is shown.
                            if(err_no.equals("50001")){
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean is_quickload) {
                                        if(is_quickload){
                                            getPayAccountOrder();
                                        }else{
                                            showLoginNotice();
                                        }
                                    }
                                });
                            }else{
                                // Any other failure shows the server's "msg". optString gives an
                                // empty text when it is missing.
                                String msg = object.optString("msg");
                                Toast.makeText(PayRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    // On malformed JSON the list keeps its current contents.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created during field initialization on the activity's thread, so its messages and adapter
     * updates run there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REFRESH_OR_ADD:
                    // Page 1 replaces the list. Any other page number, such as 2, appends to it.
                    if(msg.arg1==1){
                        adapter.refresh(recordList);
                    }else{
                        adapter.addData(recordList);
                    }
                    break;
                case REFRESH_DATA:
                    getPayAccountOrder();
                    // Runs right after the query is started, not after its response, so the pull
                    // indicators stop while the request is still in flight.
                    onLoad();
                    break;
                case ADD_DATA:
                    getPayAccountOrder();
                    onLoad();
                    break;
            }
        }
    };


    @Override
    public void onRefresh() {
        // The page change and the message both wait one second. Page is not modified until the
        // runnable runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page=1;
                handler.sendEmptyMessage(REFRESH_DATA);
            }
        },1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // No upper bound is checked here. The appended rows are whatever the next page
                // returns.
                page++;
                handler.sendEmptyMessage(ADD_DATA);
            }
        },1000);
    }

    private void onLoad() {
        record_list.stopRefresh();
        record_list.stopLoadMore();
        // Sets the label shown as the last refresh time.
        record_list.setRefreshTime("刚刚");
    }

}
