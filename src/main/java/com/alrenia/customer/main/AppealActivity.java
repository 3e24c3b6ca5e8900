/*
 * Lists the user's appeal records in a pull to refresh, load more list, fetching fifteen rows per
 * page from the appeal query endpoint. Refresh and load more gestures wait one second, choose the
 * page to request in loadPage, then post a message to the handler. The handler sends the request
 * and stops the list indicators. A successful reply copies loadPage into page and posts a second
 * message, so the handler replaces the adapter's data for page 1 or appends it for later pages.
 * The first page is requested from onCreate.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.AppealRequestAdapter;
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

//申诉记录
public class AppealActivity extends BaseActivity implements XListView.IXListViewListener {

    protected XListView xlv;

    private AppealRequestAdapter adapter;
    private ArrayList<JSONObject> appealList;

    /**
     * The first two codes each start a request. The third applies appealList to the adapter.
     */
    private final int REFRESH_DATA = 0x06;
    private final int ADD_DATA = 0x07;
    private final int REFRESH_OR_ADD = 0x08;
    /**
     * Starts at 1, so the first load more asks for page 2.
     */
    private int page = 1;// 已加载到的页
    private int loadPage = 1;// 请求中的页，加载成功才记入 page

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_appeal);
        initView();
        // The first load goes through the handler while loadPage is still 1, so its reply replaces
        // the empty adapter contents.
        handler.sendEmptyMessage(REFRESH_DATA);
    }

    private void initView() {
        initToolbar(true, "", "申诉记录");

        xlv = findViewById(R.id.xlv);
        setRecyclerView();

    }

    private void setRecyclerView() {
        xlv.setDividerHeight(0);
        xlv.setPullLoadEnable(true);//底部加载可用
        xlv.setPullRefreshEnable(true);//头部刷新可用
        // The adapter starts empty, and rows arrive later through refresh or addData.
        ArrayList<JSONObject> list = new ArrayList<>();
        setRecyclerViewData(list);
    }

    private void setRecyclerViewData(ArrayList<JSONObject> list) {
        adapter = new AppealRequestAdapter(this, list);
        xlv.setAdapter(adapter);
        xlv.setXListViewListener(this);
    }

    private void getAppealList() {
        // Without a connection only a toast appears and no request is sent, so page keeps its
        // previous value.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", 0).show();
        } else {
            String url = "https://app.rental.example/android/appmember/rent/queryAppeal.json";
            RequestParams params = new RequestParams(url);
            // For example, after pages 1 and 2 have loaded, a load more sends page 3 with 15 rows
            // per page.
            params.addBodyParameter("page", "" + loadPage);
            params.addBodyParameter("pageSize", "15");
            DialogUtil.showProgressDialog(this, "正在查询反馈信息");
            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {
                    DialogUtil.dismissProgressDialog();
                    Log.i("反馈信息", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        switch (status) {
                            case "1":
                                JSONObject resultJO = json.optJSONObject("result");
                                JSONArray appealJSONArray = resultJO.getJSONArray("rows");
                                // appealList is replaced each time and holds only this page's
                                // rows, not the accumulated list.
                                appealList = FormatUtil.jsonArrayToArrayListJSONObject(appealJSONArray);
                                // The page is recorded only here. An error reply therefore leaves
                                // page unchanged, and the next load more asks for the same page
                                // again.
                                page = loadPage;
                                Log.i("反馈信息11", appealList.toString());
                                // The adapter is changed from the handler message rather than
                                // directly in this callback.
                                handler.sendEmptyMessage(REFRESH_OR_ADD);
                                break;
                            case "0":
                                String errorcode = json.optString("errorcode");
                                // Code 50001 triggers a quick login followed by a retry with the
                                // same loadPage. Other codes toast the server's message.
                                if (errorcode.equals("50001")) {
                                    //未登录
                                    quickLogin(new QuickLoadCallBack() {
                                        @Override
                                        public void onQuickLoginResult(Boolean result) {
                                            if (result) {
                                                getAppealList();
                                            } else {
                                                showLoginNotice();
                                            }
                                        }
                                    });
                                } else {
                                    String msg = json.optString("msg");
                                    Toast.makeText(AppealActivity.this, msg, 0).show();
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


    @Override
    public void onRefresh() {
        // After one second the request restarts from page 1. The successful reply then sets page
        // to 1, which makes the handler replace the list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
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
                // Derived from the last committed page when the delayed task runs. For example,
                // page 2 gives loadPage 3.
                loadPage = page + 1;
                handler.sendEmptyMessage(ADD_DATA);
            }
        }, 1000);
    }

    /**
     * Stops both the header refresh and footer load animations and updates the refresh time label.
     */
    private void onLoad() {
        xlv.stopRefresh();
        xlv.stopLoadMore();
        xlv.setRefreshTime("刚刚");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    getAppealList();
                    // Runs right after the request is sent, so the indicators stop before the
                    // reply arrives.
                    onLoad();
                    break;

                case ADD_DATA:
                    getAppealList();
                    onLoad();
                    break;

                case REFRESH_OR_ADD:
                    // Page 1 replaces the adapter contents and any later page appends. For
                    // example, a refresh after page 3 resets page to 1 and replaces every row.
                    if (page==1){
                        adapter.refresh(appealList);
                    }else {
                        adapter.addData(appealList);
                    }
                    break;
            }
        }
    };
}
