/*
 * Shows the user's long-term rental. On creation it requests the rental record, stores its finish
 * time, day count and price in fields, and then posts SET_MESSAGE to a handler whose handleMessage
 * fills the views through initData. The remaining time is worked out from finishtime and the
 * current time when the views are filled. Two links open the help screen for question 5 and the
 * rental agreement screen.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DateUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 我的长租界面
 */
public class FinishRentActivity extends BaseActivity {
    private RelativeLayout showHelp;
    private TextView finish_day;
    private TextView show_have_day;
    private TextView showmoney;
    private TextView showday;
    private TextView tv_rent_help;
    private String finishtime;
    private double applyMoney;
    private int day;
    /**
     * The only message code handleMessage acts on.
     */
    private final int SET_MESSAGE = 1;
    private long deadTime, useTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_finishrent);
        initView();
        getLongrent();
    }

    private void initView() {

        initToolbar(true, "", "我的长租");
        showHelp = findViewById(R.id.showHelp);
        show_have_day = findViewById(R.id.show_have_day);
        finish_day = findViewById(R.id.finish_day);
        tv_rent_help = findViewById(R.id.tv_rent_help);
        showmoney = findViewById(R.id.showmoney);

        showHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FinishRentActivity.this, HelpDetActivity.class);
                intent.putExtra("whichquestion", "5");
                startActivity(intent);
            }
        });

        tv_rent_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRentAgreement();
            }
        });


    }

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and initData runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_MESSAGE://显示信息
                    initData();
                    break;
            }
        }
    };

    /**
     * Reads the fields set by getLongrent, so it is only meaningful after a successful response.
     */
    private void initData() {
        finish_day.setText("畅骑 " + day + " 天");
        Date today = new Date();
        // The current time is formatted as yyyy-MM-dd HH:mm:ss text so it can be passed to
        // DateUtil.getRemainTime together with the finishtime string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeNow = sdf.format(today);
        long[] time = DateUtil.getRemainTime(finishtime, timeNow);
        long hours = time[1];
        // Index 0 of the result is shown as days and index 1 as hours; for example, {3, 5} reads
        // 3天5小时.
        show_have_day.setText(time[0] + "天" + hours + "小时");
        showmoney.setText("¥ " + decimalShow.format(applyMoney));
    }

    private void getLongrent() {
        // There is no return after the toast, so the request is made even without network.
        if (!NetUtil.hasNet(FinishRentActivity.this)) {
            Toast.makeText(FinishRentActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }

        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/rent/getLongrent.json");

        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {

                Log.i("获取长租信息", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");//返回状态
                    switch (status) {
                        case "1"://成功
                            JSONObject rootObj = jsonObject.optJSONObject("result");
                            JSONObject longrentObj = rootObj.optJSONObject("longrentapply");
                            // The opt getters do not throw here: a missing finishtime becomes an
                            // empty string, a missing day becomes 0 and a missing price becomes
                            // NaN.
                            finishtime = longrentObj.optString("finishtime");
                            day = longrentObj.optInt("day");
                            applyMoney = longrentObj.optDouble("price");

                            // The views are updated through the handler after all three fields are
                            // assigned, not directly in this callback.
                            handler.sendEmptyMessage(SET_MESSAGE);
                            break;
                        case "0"://失败
                            String code = jsonObject.optString("errorcode");
                            // Code 50001 triggers quickLogin, and getLongrent repeats on success;
                            // any other code shows the server's msg.
                            if (code.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getLongrent();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {

                                String msg = jsonObject.optString("msg");
                                Toast.makeText(FinishRentActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * 长租说明
     */
    public void showRentAgreement() {
        Intent intent = new Intent(this, ShowXieYiActivity.class);
        startActivity(intent);
    }


}
