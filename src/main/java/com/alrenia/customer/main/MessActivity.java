/*
 * Shows the notice list five entries per page, excluding notices of type ACTIVITY, with
 * pull-to-refresh and load-more on an XListView. Opening the screen stores the current time as
 * "readtime" in the shared preferences and then requests page 1. Refresh and load-more set
 * loadPage and, after a one-second delay, send a message whose handler sends the request and stops
 * the list indicators. The response stores its rows in messList, copies loadPage into page and
 * posts REFRESH_OR_ADD, which replaces the adapter data on page 1 and appends otherwise. Tapping a
 * row opens its linkurl in ShowLingQuanActivity or, when it has none, shows its title and content
 * in a full-screen dialog.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.MessAdapter;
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
 * 消息中心
 */
public class MessActivity extends BaseActivity implements XListView.IXListViewListener {

    private MessAdapter adapter;//消息适配器

    private XListView message_list;//消息列表

    private int page = 1;// 已加载到的页
    private int loadPage = 1;// 请求中的页，加载成功才记入 page
    /**
     * Holds only the rows of the most recent response; the accumulated list lives in the adapter.
     */
    private ArrayList<JSONObject> messList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mess);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        initToolbar(true, "", "消息中心");

        //设置消息列表
        setRecyclerView();

    }

    private void initData() {
        //初始化未读消息
        long readTime = sp.getLong("readtime", 0L);  //获取已读时间
        long currentTime = System.currentTimeMillis(); //获取当前时间

        //如果已读时间小于当前时间则更新已读时间
        if (readTime < currentTime) {
            sp.edit().putLong("readtime", currentTime).apply();
        }
        queryNotice();
    }

    private void initListener() {
        message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position runs one ahead of the adapter data, so it is shifted by one
                // before indexing.
                JSONObject mess = adapter.getData().get(position - 1);
                // An empty linkurl selects the text dialog instead of the link screen.
                if (!mess.optString("linkurl").equals("")) {
                    Log.e("jj", "linkurl" + mess.optString("linkurl"));
                    Intent intent = new Intent(MessActivity.this, ShowLingQuanActivity.class);
                    intent.putExtra("whichActivity", "mess");
                    intent.putExtra("url", mess.optString("linkurl"));
                    startActivity(intent);
                } else {
                    showPopupwindow(mess.optString("title"), mess.optString("content"));
                }
            }
        });
    }

    private final int REFRESH_DATA = 6;        //刷新数据
    private final int ADD_DATA = 7;        //添加数据
    /**
     * Posted by a successful response to decide between replacing and appending the adapter data.
     */
    private final int REFRESH_OR_ADD = 8;

    /**
     * Asks for page loadPage, five rows per page, filtered to noticetype not equal to ACTIVITY;
     * without a network it returns before showing the progress dialog.
     */
    private void queryNotice() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", 0).show();
            return;
        }

        RequestParams params = new RequestParams("https://app.bikerent.example/android/appmember/open/queryNotice.json");
        params.addBodyParameter("filters[0].key", "noticetype");
        params.addBodyParameter("filters[0].opr", "NEQ");
        params.addBodyParameter("filters[0].values[0]", "ACTIVITY");
        params.addBodyParameter("page", loadPage + "");
        params.addBodyParameter("pageSize", "5");
        DialogUtil.showProgressDialog(this, "正在查询公告信息");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                //关闭进度条
                DialogUtil.dismissProgressDialog();
                Log.i("正在查询公告信息", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when "status" is missing, and the catch below then just
                    // prints the error.
                    switch (jsonObject.getString("status")) {
                        case "1":
                            JSONObject resultChild = jsonObject.optJSONObject("result");
                            messList = FormatUtil.jsonArrayToArrayListJSONObject(resultChild.getJSONArray("rows"));
                            // page advances only on success: with page 2 loaded, load-more asks
                            // for 3, and if that fails page stays 2 so the next load-more asks for
                            // 3 again.
                            page = loadPage;

                            handler.sendEmptyMessage(REFRESH_OR_ADD);
                            break;
                        case "0":
                            //返回结果异常
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isHaveToken) {
                                        if (isHaveToken) {
                                            queryNotice();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MessActivity.this, msg, 0).show();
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

    /**
     * 设置消息列表
     */
    private void setRecyclerView() {

        message_list = findViewById(R.id.message_list);
        message_list.setDividerHeight(0);
        message_list.setPullLoadEnable(true);
        //设置数据
        setRecyclerViewData(new ArrayList<JSONObject>());

    }

    /**
     * 设置列表数据
     */
    private void setRecyclerViewData(ArrayList<JSONObject> datas) {
        adapter = new MessAdapter(this, datas);

        message_list.setAdapter(adapter);
        message_list.setXListViewListener(this);
    }

    //刷新的处理
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    queryNotice();
                    // The indicators stop as soon as the request is sent, not when the response
                    // arrives.
                    onLoad();
                    break;
                case ADD_DATA:
                    queryNotice();
                    onLoad();
                    break;
                case REFRESH_OR_ADD:
                    // A response for page 1 replaces the list, so a refresh discards earlier
                    // pages; any later page is appended.
                    if (page == 1) {
                        adapter.refresh(messList);
                    } else {
                        adapter.addData(messList);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refresh always restarts from the first page.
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
                // Load-more asks for the page after the last one that loaded successfully.
                loadPage = page + 1;
                handler.sendEmptyMessage(ADD_DATA);
            }
        }, 1000);
    }

    private void onLoad() {
        message_list.stopRefresh();
        message_list.stopLoadMore();
        message_list.setRefreshTime("刚刚");
    }

    //显示管理端消息字对话框
    private void showPopupwindow(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.content_nomal, null);
        RelativeLayout exit = view.findViewById(R.id.iv_close);
        final Dialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.getWindow().setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            // The dialog window is stretched to fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            TextView mtitle = view.findViewById(R.id.iv_title);
            TextView mcontent = view.findViewById(R.id.iv_content);
            mtitle.setText(title);
            mcontent.setText(content);

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }
}
