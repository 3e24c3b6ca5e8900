/*
 * Shows an account's payment records and refund-deposit records as two tabs that share one
 * container, and swaps in a different list layout each time a tab is chosen. Choosing a tab builds
 * a new empty adapter and starts a server query. The network callbacks store the parsed rows in a
 * list field and post a message to the handler, which passes those rows to the adapter on the main
 * thread. Only the payment list is paged: pull-to-refresh and load-more change the page field and
 * go back through the handler to request again. A response with error code 50001 triggers a quick
 * login and, when that succeeds, repeats the same query.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.PayRecAdapter;
import com.alrenia.customer.adapter.RefundDepAdapter;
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

public class RecodDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    protected TextView payRecord, refundDepositRecord;
    protected LinearLayout llDetail;
    /**
     * Page number of the payment list sent with each request, starting at 1. It is reset to 1 on a
     * tab switch and on refresh, and raised by one on load-more.
     */
    private int page = 1;
    private XListView record_list;
    private ListView refund_list;
    private RefundDepAdapter depositAdapter;
    private PayRecAdapter payAdapter;
    /**
     * Each list holds only the rows of the latest response and is replaced on every successful
     * query rather than accumulated; the adapters keep what is shown.
     */
    private ArrayList<JSONObject> refundList = new ArrayList<>();
    private ArrayList<JSONObject> recordList = new ArrayList<>();

    /**
     * Message codes for the handler: the first two re-request payment records, and the last two
     * hand freshly parsed rows to the deposit or payment adapter.
     */
    private final int REFRESH_DATA = 1;
    private final int ADD_DATA = 2;
    private final int REFRESH_OR_ADD_D = 3;
    private final int REFRESH_OR_ADD_P = 4;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    getPayAccountOrder();
                    onLoad();
                    break;
                case ADD_DATA:
                    getPayAccountOrder();
                    onLoad();
                    break;
                case REFRESH_OR_ADD_D:
                    depositAdapter.refresh(refundList);
                    break;
                case REFRESH_OR_ADD_P:
                    // arg1 carries the page the response was requested for. Page 1 replaces the
                    // list and any later page appends, e.g. a load-more from page 1 requests page
                    // 2, and arg1 = 2 appends those rows.
                    if (msg.arg1 == 1) {
                        payAdapter.refresh(recordList);
                    } else {
                        payAdapter.addData(recordList);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recod_detail);
        initView();
    }

    private void initView() {
        initToolbar(true, "", "");
        payRecord = findViewById(R.id.tv_pay_record);
        payRecord.setOnClickListener(this);
        refundDepositRecord = findViewById(R.id.tv_refund_deposit_record);
        refundDepositRecord.setOnClickListener(this);
        llDetail = findViewById(R.id.ll_detail);
        setRecyclerView(0);
    }

    // 0 代表租金显示，1 代表退押金显示
    private void setRecyclerView(int flag) {
        // Removing the previous tab's layout first means the findViewById calls below can only
        // find the list of the tab just added, which exists only once its inflated layout is
        // attached.
        llDetail.removeAllViews();
        switch (flag) {
            case 0:
                // Reset so the first pay-tab request asks for page 1 and its response replaces
                // rather than appends.
                page = 1;
                refundDepositRecord.setSelected(false);
                refundDepositRecord.setTextColor(getResources().getColor(R.color.icons));
                payRecord.setSelected(true);
                payRecord.setTextColor(getResources().getColor(R.color.black));
                llDetail.addView(View.inflate(RecodDetailActivity.this, R.layout.content_pay_record, null));
                record_list = findViewById(R.id.record_list);
                record_list.setPullLoadEnable(true);
                break;
            case 1:
                payRecord.setSelected(false);
                payRecord.setTextColor(getResources().getColor(R.color.icons));
                refundDepositRecord.setSelected(true);
                refundDepositRecord.setTextColor(getResources().getColor(R.color.black));
                llDetail.addView(View.inflate(RecodDetailActivity.this, R.layout.content_refund_deposit, null));
                refund_list = findViewById(R.id.refund_list);
                refund_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only rows whose refundstatus is "WAIT" open the refund status screen;
                        // taps on other rows do nothing.
                        if (refundList != null && refundList.get(position).optString("refundstatus").equals("WAIT")) {
                            startActivity(new Intent(parent.getContext(), RefDepositStatusActivity.class));
                        }
                    }
                });
                break;
        }
        // A new adapter over an empty list is installed before querying, so the list stays empty
        // until the response arrives instead of showing another tab's stale rows.
        setRecyclerViewData(new ArrayList<JSONObject>(), flag);
        queryRecord(flag);
    }

    private void setRecyclerViewData(ArrayList<JSONObject> data, int flag) {
        switch (flag) {
            case 0:
                payAdapter = null;
                payAdapter = new PayRecAdapter(RecodDetailActivity.this, data);
                record_list.setAdapter(payAdapter);
                // Registers this activity so that pulling down calls onRefresh and pulling up
                // calls onLoadMore.
                record_list.setXListViewListener(this);
                break;
            case 1:
                depositAdapter = null;
                depositAdapter = new RefundDepAdapter(RecodDetailActivity.this, data);
                refund_list.setAdapter(depositAdapter);
                break;
        }

    }

    // 0 代表租金显示，1 代表退押金显示
    private void queryRecord(int flag) {
        switch (flag) {
            case 0:
                getPayAccountOrder();
                break;
            case 1:
                queryRefundDeposit();
                break;
        }
    }

    private void getPayAccountOrder() {
        RequestParams params = new RequestParams("https://app.rentals.example/android/appmember/member/account/queryPayment.json");
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("pageSize", "15");
        final int reqPage = page;// 回应按请求时的页码刷新或追加
        DialogUtil.showProgressDialog(RecodDetailActivity.this, "正在查询");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String res) {
                // Dismissed before parsing, so the dialog closes even if the body is not valid
                // JSON.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject resObj = new JSONObject(res);
                    String status = resObj.getString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = resObj.optJSONObject("result");
                            JSONArray rows = result.getJSONArray("rows");
                            // Holds only this page's rows; appending them to what is already shown
                            // is left to the adapter, reached through the handler.
                            recordList = FormatUtil.jsonArrayToArrayListJSONObject(rows);
                            handler.obtainMessage(REFRESH_OR_ADD_P, reqPage, 0).sendToTarget();
                            break;
                        case "0":
                            // Error code 50001 starts a quick login. On success the same method
                            // runs again with the current page field; on failure a login notice is
                            // shown.
                            if (resObj.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getPayAccountOrder();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                                // Returning here skips the toast below, which covers every other
                                // failure the server reports.
                                return;
                            }
                            String msg = resObj.optString("msg");
                            Toast.makeText(RecodDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void queryRefundDeposit() {
        RequestParams params = new RequestParams("https://app.rentals.example/android/appmember/member/account/queryRefundDeposit.json");
        // The refund list is requested once with this fixed page value and has no load-more, so
        // each response replaces the adapter's whole contents.
        params.addBodyParameter("page", "-1");
        params.addBodyParameter("pageSize", "15");
        DialogUtil.showProgressDialog(RecodDetailActivity.this, "正在查询");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String res) {
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject resObj = new JSONObject(res);
                    String status = resObj.getString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = resObj.optJSONObject("result");
                            JSONArray rows = result.getJSONArray("rows");
                            refundList = FormatUtil.jsonArrayToArrayListJSONObject(rows);
                            Log.d("refundList", "" + refundList.toString());
                            // Handled as REFRESH_OR_ADD_D, which refreshes the deposit adapter
                            // with refundList on the main thread.
                            handler.sendEmptyMessage(REFRESH_OR_ADD_D);
                            break;
                        case "0":
                            if (resObj.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            queryRefundDeposit();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                                return;
                            }
                            String msg = resObj.optString("msg");
                            Toast.makeText(RecodDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected does nothing, so the current list is not
        // rebuilt and re-queried; setRecyclerView decides which tab is selected.
        if (!v.isSelected()) {
            if (v.getId() == R.id.tv_pay_record) {
                setRecyclerView(0);
            } else if (v.getId() == R.id.tv_refund_deposit_record) {
                setRecyclerView(1);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The page change waits one second and is made inside the posted runnable, then the
        // REFRESH_DATA message issues the request for page 1.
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
                // Advances to the next page. ADD_DATA then requests it, and because reqPage is
                // above 1 the rows are appended.
                page += 1;
                handler.sendEmptyMessage(ADD_DATA);
            }
        }, 1000);
    }

    private void onLoad() {
        // Stops both the pull-down and the pull-up indicators, since either gesture can lead here,
        // and sets the refresh time label.
        record_list.stopRefresh();
        record_list.stopLoadMore();
        record_list.setRefreshTime("刚刚");
    }

}
