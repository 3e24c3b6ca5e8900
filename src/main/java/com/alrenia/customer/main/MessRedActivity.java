/*
 * Shows activity-type notices in a pull-to-refresh list that pages five rows at a time. onCreate
 * marks notices read, then queryNotice posts the filter with the page held in loadPage. A success
 * copies loadPage into page and sends REFRESH_OR_ADD to the handler, which replaces the adapter
 * rows on page 1 and appends them otherwise. onRefresh and onLoadMore set loadPage after a
 * one-second delay and go through the same handler, so all list changes run on the main thread.
 * Tapping a row opens its link in ShowLingQuanActivity or, when it has no link, shows a
 * full-screen text dialog.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
 * 活动中心界面
 */
public class MessRedActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView message_list;
    private MessAdapter adapter;
    private int page = 1;// 已加载到的页
    private int loadPage = 1;// 请求中的页，加载成功才记入 page
    /**
     * Holds only the rows of the latest successful response; it is replaced on each load, so the
     * handler passes just the new page to the adapter.
     */
    private ArrayList<org.json.JSONObject> messList = new ArrayList<JSONObject>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mess_red);
        initView();
        initData();
        initListener();
    }

    private void initView(){
        initToolbar(true,"","活动中心");
        setRecyclerView();
    }

    private void initData(){
        // Writes the open time under "readtime" only when it is later than the saved value, so the
        // stamp never moves backward; with nothing saved, the default 0 makes the first visit
        // always write.
        long readTime = sp.getLong("readtime",0);
        long currentTime = System.currentTimeMillis();
        if (readTime < currentTime){
            sp.edit().putLong("readtime",currentTime).apply();
        }
        queryNotice();
    }

    private void initListener(){

        message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the data index, so position 1 maps to the
                // first row; optString yields an empty string for a missing key.
                JSONObject dataBean = adapter.getData().get(position-1);
                // A non-empty linkurl opens the page with "messred" as the source tag; an item
                // without one shows its title and content in a dialog instead.
                if (!dataBean.optString("linkurl").equals("")){
                    Log.e("jj","linkurl"+dataBean.optString("linkurl"));
                    Intent intent = new Intent(MessRedActivity.this, ShowLingQuanActivity.class);
                    intent.putExtra("whichActivity","messred");
                    intent.putExtra("url",dataBean.optString("linkurl"));
                    startActivity(intent);
                }else {
                    showPopupwindow(dataBean.optString("title"),dataBean.optString("content"));
                }
            }
        });
    }

    /**
     * 查询公告信息
     */
    private void queryNotice(){
        // Without a network the request is skipped, and page and loadPage keep their values.
        if (!NetUtil.hasNet(this)){
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams ("https://app.bikeshare.example/android/appmember/open/queryNotice.json");
        params.addBodyParameter ("filters[0].key","noticetype" );
        params.addBodyParameter ("filters[0].opr","EQ" );
        params.addBodyParameter ("filters[0].values[0]","ACTIVITY" );
        // loadPage is sent rather than page, so a page only counts as loaded after the server
        // confirms it.
        params.addBodyParameter ("page",loadPage+"" );
        params.addBodyParameter ("pageSize","5" );
        DialogUtil.showProgressDialog(this,"正在查询公告信息");
        doHttp (params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                DialogUtil.dismissProgressDialog();
                Log.i("正在查询公告信息", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    switch (status) {
                        case "1":
                            JSONObject resultObject = jsonObject.optJSONObject("result");
                            // The rows replace messList wholesale. page advances only here, on
                            // status "1", so a failed or unparsed response leaves page at the last
                            // loaded value and the next load-more asks for the same page again.
                            messList = FormatUtil.jsonArrayToArrayListJSONObject(resultObject.getJSONArray("rows"));
                            page = loadPage;
                            handler.sendEmptyMessage(REFRESH_OR_ADD);
                            break;
                        case "0":
                            // Error code 50001 triggers a quick login; on success the same request
                            // is repeated with the unchanged loadPage, otherwise the login prompt
                            // is shown.
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            queryNotice();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MessRedActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the progress dialog was already dismissed
                    // above.
                    e.printStackTrace();
                }
            }
        });
    }

    private void setRecyclerView(){
        message_list = findViewById(R.id.message_list);
        message_list.setDividerHeight(0);
        // Load-more is switched on so onLoadMore can fire; the adapter starts empty until the
        // first response.
        message_list.setPullLoadEnable(true);
        setRecyclerViewData(new ArrayList<JSONObject>());
    }
    /**
     * Builds a new adapter on each call and reattaches this activity as the pull listener.
     */
    private void setRecyclerViewData(ArrayList<JSONObject> data){
        adapter = new MessAdapter(this,data);
        message_list.setAdapter(adapter);
        message_list.setXListViewListener(this);
    }

    /**
     * Handler codes: 6 and 7 start a new request, and 8 applies a finished response to the
     * adapter.
     */
    private final int REFRESH_DATA = 6;
    private final int ADD_DATA = 7;
    private final int REFRESH_OR_ADD = 8;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_DATA:
                    // queryNotice only starts an asynchronous request, so onLoad closes the
                    // refresh header and footer right away, before the data arrives.
                    queryNotice();
                    onLoad();
                    break;
                case ADD_DATA:
                    queryNotice();
                    onLoad();
                    break;
                case REFRESH_OR_ADD:
                    // page was set from loadPage just before this message, so page 1 means a first
                    // page that replaces the list. For example, after load-more moves loadPage to
                    // 3 and succeeds, page is 3 and the five rows are appended.
                    if (page == 1){
                        adapter.refresh(messList);
                    }else {
                        adapter.addData(messList);
                    }
                    break;
            }
        }
    };
    @Override
    public void onRefresh() {
        // Both pull actions wait one second before setting loadPage and then go through the
        // handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //重置请求页不然刷新后的下拉是第二页开始
                loadPage = 1;
                handler.sendEmptyMessage(REFRESH_DATA);
            }
        },1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page comes from the last successful page, not from loadPage. With page
                // 2 and a failed request for 3, the next pull asks for 3 again.
                loadPage = page + 1;
                handler.sendEmptyMessage(ADD_DATA);
            }
        },1000);
    }

    private void onLoad(){
        message_list.stopRefresh();
        message_list.stopLoadMore();
        message_list.setRefreshTime("刚刚");
    }

    private void showPopupwindow(String title,String content){
        // A new dialog is built on every call, so the isShowing check is false here. After show(),
        // its window content is swapped for the inflated layout and stretched to fill the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.content_nomal, null);
        RelativeLayout iv_close = view.findViewById(R.id.iv_close);
        final Dialog dialog = builder.create();
        if (!dialog.isShowing()){
            dialog.show();
            dialog.getWindow().setContentView(view);
            // Touches outside are ignored, so the close control is what dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            final TextView iv_title =  view.findViewById(R.id.iv_title);
            final TextView iv_content =  view.findViewById(R.id.iv_content);
            iv_title.setText(title);
            iv_content.setText(content);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }
    }
}
