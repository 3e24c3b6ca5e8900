/*
 * Shows the user's rental orders in a pull-to-refresh XListView and fetches them from the server
 * fifteen at a time. A pull or load-more gesture sets loadPage, waits one second, then sends a
 * message to the handler, which starts getRentInfo. A successful response stores the rows in
 * orderList, commits loadPage into page and posts REFRESH_OR_ADD. The handler then either replaces
 * the adapter's data (page 1) or appends the batch. A session error reported by the server
 * triggers quickLogin and a retry of the same request.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.OrderAdapter;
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

public class RentRecordActivity extends BaseActivity implements XListView.IXListViewListener {
    private OrderAdapter adapter;
    private XListView order_list;
    private int page = 1;// 已加载到的页
    private int loadPage = 1;// 请求中的页，加载成功才记入 page
    /**
     * Holds only the rows of the most recent response, not the accumulated list; the handler
     * passes it to the adapter either as the full data or as the next batch.
     */
    private ArrayList<JSONObject> orderList = new ArrayList<>();
    /**
     * Message codes for handler: REFRESH_DATA and ADD_DATA both start a request, and
     * REFRESH_OR_ADD applies a batch that has arrived.
     */
    private final int REFRESH_DATA = 6;
    private final int ADD_DATA = 7;
    private final int REFRESH_OR_ADD = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_record);
        initView();
        initData();
    }

    private void initView() {

        //初始化toolbar界面
        initToolbar(true, "", "租车订单");

        //刷新
        setRecyclerView();
        // The first page is requested on creation with loadPage still 1, after setRecyclerView has
        // attached an empty adapter for the response to fill.
        getRentInfo();

    }

    private void initData() {


    }


    private void setRecyclerView() {
        order_list = findViewById(R.id.order_list);
        order_list.setDividerHeight(0);
        order_list.setPullLoadEnable(true);
        // Starts with an empty adapter so the list is attached and its listener registered before
        // any data arrives.
        setRecyclerViewData(new ArrayList<>());
    }

    private void setRecyclerViewData(ArrayList<JSONObject> list) {

        //判断适配器是否为空
        if (adapter != null) {
            adapter = null;
        }

        // A new adapter is built on each call, so rows held by a previous adapter are dropped
        // rather than merged.
        adapter = new OrderAdapter(this, list);

        order_list.setAdapter(adapter);
        order_list.setXListViewListener(this);

    }

    @Override
    public void onRefresh() {

        // The one-second delay is posted on handler, so the request always starts on the thread
        // that owns the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Resetting to 1 makes the successful response replace the adapter's data instead
                // of appending to it.
                loadPage = 1;

                handler.sendEmptyMessage(REFRESH_DATA);

            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Asks for the page after the last committed one; with page 2 loaded this requests
                // 3, and page stays 2 unless that request succeeds.
                loadPage = page + 1;

                handler.sendEmptyMessage(ADD_DATA);

            }
        }, 1000);

    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:

                    getRentInfo();
                    // onLoad runs right after the request is sent, so the header and footer
                    // indicators stop before the response is handled.
                    onLoad();

                    break;
                case ADD_DATA:

                    getRentInfo();
                    onLoad();

                    break;
                case REFRESH_OR_ADD:

                    // Here page already equals the loadPage of the request that just succeeded.
                    if (page == 1) {
                        adapter.refresh(orderList);
                    } else {
                        // An empty batch means there is no further page, so stepping page back
                        // makes the next load-more ask for the same page again. Example: page 3 is
                        // loaded and load-more requests 4. It comes back empty, so page becomes 4
                        // and then 3, and the next gesture asks for 4 again.
                        if (orderList.isEmpty()) page--;
                        adapter.addData(orderList);
                    }

                    break;

            }
        }
    };


    /**
     * @method 请求订单记录
     */
    private void getRentInfo() {

        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {

            RequestParams params = new RequestParams("https://app.example/android/appmember/rent/queryOrder.json");
            params.addBodyParameter("date", "");
            // The page sent is loadPage, not page, so a failed request leaves the committed page
            // unchanged.
            params.addBodyParameter("page", "" + loadPage);
            params.addBodyParameter("pageSize", "15");
            DialogUtil.showProgressDialog(this, "正在查询订单信息");

            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {
                    DialogUtil.dismissProgressDialog();
                    Log.i("正在查询订单信息", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when status is absent; that lands in the
                        // catch below with the progress dialog already dismissed.
                        String status = jsonObject.getString("status");
                        switch (status) {
                            case "1":
                                //成功获取

                                JSONObject result = jsonObject.optJSONObject("result");


                                orderList = FormatUtil.jsonArrayToArrayListJSONObject(result.getJSONArray("rows"));
                                // The page is committed only after the rows parse; a JSONException
                                // from getJSONArray leaves page at its previous value.
                                page = loadPage;

                                handler.sendEmptyMessage(REFRESH_OR_ADD);

                                break;
                            case "0":
                                //返回错误信息

                                if (jsonObject.optString("errorcode").equals("50001")) {

                                    // Error code 50001 is answered with quickLogin. On success the
                                    // same request is sent again with the unchanged loadPage;
                                    // otherwise the login prompt is shown.
                                    quickLogin(new QuickLoadCallBack() {
                                        @Override
                                        public void onQuickLoginResult(Boolean success) {
                                            if (success) {

                                                getRentInfo();

                                            } else {

                                                showLoginNotice();

                                            }
                                        }
                                    });

                                } else {

                                    String msg = jsonObject.optString("msg");
                                    Toast.makeText(RentRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }

                                break;
                            default:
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
     * Stops both the pull-down and load-more indicators and sets the refresh-time label the list
     * displays.
     */
    private void onLoad() {
        order_list.stopRefresh();
        order_list.stopLoadMore();
        order_list.setRefreshTime("刚刚");

    }

}
