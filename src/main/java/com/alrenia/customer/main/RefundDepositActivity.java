/*
 * Lists refund records in a plain ListView with no paging or pull gestures. onCreate installs an
 * empty adapter and then queries once. A success response parses "result.rows" into refundList and
 * messages the handler, which replaces the adapter's data. Failure with errorcode 50001 triggers a
 * quick login and a retry of the same query. Other failures show the server's message.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.RefundDepAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 退保记录
 */
public class RefundDepositActivity extends BaseActivity {

    private ListView refund_list;
    private RefundDepAdapter adapter;
    private int page=1;
    /**
     * Holds the rows of the latest response until the handler passes them to the adapter.
     */
    private ArrayList<JSONObject> refundList=new ArrayList<JSONObject>();

    private final int REFRESH_DATA=6;
    private final int ADD_DATA=7;
    /**
     * The only message code the handler reacts to. It applies the fetched rows.
     */
    private final int REFRESH_OR_ADD=8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_deposit);
        initView();
        initData();
        queryRefundDeposit();
    }

    private void initView() {
        initToolbar(true,"","退保记录");
        setRecyclerView();
    }


    private void setRecyclerView() {
        refund_list=findViewById(R.id.refund_list);
        setRecyclerViewData(new ArrayList<JSONObject>());
    }


    /**
     * Creates the adapter up front, so the handler's refresh call has a target before the first
     * response.
     */
    private void setRecyclerViewData(ArrayList<JSONObject> list) {
        adapter=null;
        adapter=new RefundDepAdapter(this,list);
        refund_list.setAdapter(adapter);
    }

    /**
     * 退款记录查询
     */
    private void queryRefundDeposit() {
        RequestParams params=new RequestParams("https://app.bikeapp.example/android/appmember/member/account/queryRefundDeposit.json");
        // Sends page as the fixed string "-1", not from the page field, together with pageSize 15.
        params.addBodyParameter("page","-1");
        params.addBodyParameter("pageSize","15");
        DialogUtil.showProgressDialog(RefundDepositActivity.this, "正在查询");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                // Closes the dialog before parsing, so it closes for any response, including
                // malformed JSON.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject object= new JSONObject(response);
                    // A missing "status" throws JSONException, which is only logged. Values other
                    // than "1" and "0" do nothing.
                    String ret_val = object.getString("status");
                    switch (ret_val){
                        case "1":
                            JSONObject obj=object.optJSONObject("result");
                            refundList=FormatUtil.jsonArrayToArrayListJSONObject(obj.getJSONArray("rows"));
                            // Routing through the handler applies the new rows on the thread that
                            // created the activity.
                            handler.sendEmptyMessage(REFRESH_OR_ADD);
                            break;
                        case "0":
                            String err_no = object.optString("errorcode");
                            // Errorcode 50001 starts a quick login. On success the query runs
                            // again and shows a fresh progress dialog; on failure a login notice
                            // appears.
                            if(err_no.equals("50001")){
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean is_quickload) {
                                        if(is_quickload){
                                            queryRefundDeposit();
                                        }else{
                                            showLoginNotice();
                                        }
                                    }
                                });
                            }else{
                                String msg = object.optString("msg");
                                // Shows the server's "msg", which is an empty string when the key
                                // is missing.
                                Toast.makeText(RefundDepositActivity.this, msg, Toast.LENGTH_SHORT).show();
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

    private void initData()
    {

    }


    /**
     * Created during field initialization, so it is bound to the looper of the activity's thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REFRESH_OR_ADD:
                     // Always replaces the list contents and never appends.
                     adapter.refresh(refundList);
                    break;
            }
        }
    };

}
