/*
 * Shows a paged list of used and expired vouchers. onCreate builds the toolbar and an XListView
 * with an empty adapter, then requests page 1. Each successful response parses its rows and hands
 * them to the main-thread handler, which replaces the list for page 1 and appends for later pages.
 * Pull-to-refresh resets page to 1 and pull-up increments it, each after a one-second delay, and
 * both go back through the same request method. The page field and couponList are the state shared
 * by the network callback, the handler and the list listener.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.VoucherHistoryAdapter;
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

public class VoucherHistoryActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView voucher_list_history;

    /**
     * 1-based page number sent to the server; onRefresh resets it to 1 and onLoadMore increments
     * it before each re-query.
     */
    private int page = 1;
    private ArrayList<JSONObject> couponList = new ArrayList<>();
    private VoucherHistoryAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_history);
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        initToolbar(true, "", "优惠券历史");
        setRecyclerView();
        queryUsedAndExpiredCoupon();
    }

    /**
     * 设置RecyclerView
     */
    private void setRecyclerView() {
        voucher_list_history = findViewById(R.id.voucher_list_history);
        voucher_list_history.setDividerHeight(0);
        voucher_list_history.setPullLoadEnable(true);
        // Binding an empty adapter first means adapter is non-null before any response reaches the
        // handler, which calls refresh or addData on it.
        setRecyclerViewData(new ArrayList<JSONObject>());
    }
    /**
     * Builds a fresh adapter over result, attaches it and registers this activity for pull events,
     * so calling it again drops any rows shown so far.
     */
    private void setRecyclerViewData(ArrayList<JSONObject> result) {
        adapter = null;
        adapter = new VoucherHistoryAdapter(this, result);
        voucher_list_history.setAdapter(adapter);
        voucher_list_history.setXListViewListener(this);
    }

    /**
     * 查询代金券
     */
    private void queryUsedAndExpiredCoupon() {
        // Without a network only a toast is shown: no request is sent and no handler message
        // follows, so the list keeps its current rows.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams("https://app.example/android/appmember/coupon/queryUsedAndExpiredCoupon.json");
            // page goes as a string form field, e.g. page 2 sends "2"; pageSize is fixed at 15.
            params.addBodyParameter("page", "" + page);
            params.addBodyParameter("pageSize", "15");
            final int reqPage = page;// 回应按请求时的页码刷新或追加
            DialogUtil.showProgressDialog(this, "正在查询代金券信息");
            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // not valid JSON and the catch below runs.
                    DialogUtil.dismissProgressDialog();
                    Log.i("正在查询失效代金券信息", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        // Statuses other than "1" and "0" match no case and leave the list
                        // unchanged.
                        switch (status) {
                            case "1":
                                JSONObject result = object.optJSONObject("result");
                                // couponList holds only the latest page; the handler chooses
                                // whether to replace or append it.
                                couponList = FormatUtil.jsonArrayToArrayListJSONObject(result.getJSONArray("rows"));
                                // arg1 carries the request-time page, so a reply for page 3 is
                                // appended even if page has changed meanwhile; arg2 is unused.
                                handler.obtainMessage(REFRESH_OR_ADD, reqPage, 0).sendToTarget();
                                break;

                            case "0":
                                String errorcode = object.optString("errorcode");
                                // Error 50001 triggers a quick login; on success the same page is
                                // requested again, otherwise showLoginNotice() runs.
                                if (errorcode.equals("50001")) {
                                    quickLogin(new QuickLoadCallBack() {
                                        @Override
                                        public void onQuickLoginResult(Boolean isSuccess) {
                                            if (isSuccess) {
                                                queryUsedAndExpiredCoupon();
                                            } else {
                                                showLoginNotice();
                                            }
                                        }
                                    });
                                } else {
                                    String msg = object.optString("msg");
                                    // Any other error code shows the server's msg text as a toast.
                                    Toast.makeText(VoucherHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Message codes for handler; they only need to differ from one another.
     */
    private final int REFRESH_DATA = 6;
    private final int ADD_DATA = 7;
    private final int REFRESH_OR_ADD = 8;

    /**
     * REFRESH_DATA and ADD_DATA both re-query with the current page; onLoad stops the indicators
     * right after sending, not when the response arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    queryUsedAndExpiredCoupon();
                    onLoad();
                    break;
                case ADD_DATA:
                    queryUsedAndExpiredCoupon();
                    onLoad();
                    break;
                case REFRESH_OR_ADD:
                    // Page 1 replaces the adapter's rows; any other page appends, e.g. arg1 of 2
                    // adds the second page's rows below the first.
                    if (msg.arg1 == 1) {
                        adapter.refresh(couponList);
                    } else {
                        adapter.addData(couponList);
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The one-second delay runs before page is reset, so the request goes out about a second
        // after the pull.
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
                // Incremented before the query, so after pages 1 and 2 are shown the next pull-up
                // requests page 3.
                page++;
                handler.sendEmptyMessage(ADD_DATA);
            }
        }, 1000);
    }

    /**
     * Stops both the header refresh and footer load indicators and sets the header's last-refresh
     * label.
     */
    private void onLoad() {
        voucher_list_history.stopRefresh();
        voucher_list_history.stopLoadMore();
        voucher_list_history.setRefreshTime("刚刚");
    }

}
