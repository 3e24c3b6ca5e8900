/*
 * Shows the member's long-term rental application. onCreate binds the views and requests it; the
 * response fills fields and sets a status line, and a SET_MESSAGE sent to handler then copies
 * those fields into the labels. Tapping the address opens a store location screen with the stored
 * address, phone and coordinates; the help text opens the agreement screen; and the confirm button
 * posts the completion request, which opens FinishRentActivity and closes this screen on success.
 * Both requests handle errorcode 50001 by quick-logging in and calling themselves again.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ShowRentActivity extends BaseActivity {
    /**
     * Application price, shown formatted in initData.
     */
    private double applyMoney;
    private  long deadTime;

    private RelativeLayout rel_address;
    private final int SET_MESSAGE = 1;//刷新界面数据
    private TextView show_address, showday, show_time_day, showmoney, tv_rent_help, tv_xinxi;
    private Button confirm_car;
    /**
     * Filled by getLongrent's response and null or 0 until it arrives; the address row passes
     * these fields on as they are.
     */
    private String day, createtime, storeaddress, servicetel;
    private double storelat, storelng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_showrent);
        initView();
        getLongrent();
    }

    private void initView() {
        initToolbar(true, "", "我的长租");
        show_address = findViewById(R.id.show_address);
        showday = findViewById(R.id.showday);
        show_time_day = findViewById(R.id.show_time_day);
        showmoney = findViewById(R.id.showmoney);
        confirm_car = findViewById(R.id.confirm_car);
        rel_address = findViewById(R.id.rel_address);
        tv_rent_help = findViewById(R.id.tv_rent_help);
        tv_xinxi = findViewById(R.id.tv_xinxi);

        // Coordinates go in as double extras, so the receiving screen has to read them as doubles.
        rel_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowRentActivity.this, LocationShopActivity.class);
                intent.putExtra("storeaddress", storeaddress);
                intent.putExtra("servicetel", servicetel);
                intent.putExtra("storelat", storelat);
                intent.putExtra("storelng", storelng);
                startActivity(intent);
            }
        });
        tv_rent_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRentAgreement();
            }
        });
        /**
         * 确认取车
         */
        confirm_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishLongrent();
            }
        });
    }

    /**
     * Reached only through handler after a successful response; for example, day "30" shows as 畅骑
     * 30 天.
     */
    private void initData() {
        showday.setText("畅骑 " + day + " 天");
        show_time_day.setText(createtime + "");
        showmoney.setText("¥ " + decimalShow.format(applyMoney) + "");
        show_address.setText(storeaddress);
    }

    /**
     * Bound at construction to the creating thread's looper; SET_MESSAGE refreshes the labels from
     * the stored fields.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SET_MESSAGE:
                    initData();
                    break;
            }
        }
    };

    /**
     * Requests the current application; when there is no network, the toast is shown and the
     * request is still sent.
     */
    private void getLongrent() {
        String url = "https://app.rentservice.example/android/appmember/rent/getLongrent.json";
        if (!NetUtil.hasNet(ShowRentActivity.this)) {
            Toast.makeText(ShowRentActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams(url);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("获取长租信息", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "0":
                            // errorcode 50001 starts quickLogin; on success this same method runs
                            // again, otherwise the login notice is shown.
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean quickStatus) {
                                        if (quickStatus) {
                                            getLongrent();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(ShowRentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "1":
                            JSONObject jsonResult = jsonObject.optJSONObject("result");
                            JSONObject longrentApply = jsonResult.optJSONObject("longrentapply");
                            // An applystatus other than WAIT, CONFIRM or READY leaves tv_xinxi
                            // unchanged.
                            String applystatus = longrentApply.optString("applystatus");
                            createtime = longrentApply.optString("createtime");
                            day = longrentApply.optString("day");
                            // optDouble gives NaN if price is missing.
                            applyMoney = longrentApply.optDouble("price");
                            storeaddress = jsonResult.optString("storeaddress");
                            servicetel = jsonResult.optString("servicetel");
                            storelat = jsonResult.optDouble("storelat");
                            storelng = jsonResult.optDouble("storelng");
                            if (applystatus.equals("WAIT")) {
                                tv_xinxi.setText("您已成功预约，请等待商家确认");
                            } else if (applystatus.equals("CONFIRM")) {
                                tv_xinxi.setText("预约已通过，请等待商家备车");
                            } else if (applystatus.equals("READY")) {
                                tv_xinxi.setText("请在截止时间前往门店取车");
                            }
                            // The other labels are updated only when handler processes this queued
                            // message and runs initData.
                            handler.sendEmptyMessage(SET_MESSAGE);

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Posts the pickup confirmation, with the same 50001 retry as getLongrent; on status "1" it
     * opens FinishRentActivity and finishes this one, so Back does not return here.
     */
    private void finishLongrent() {
        String url = "https://app.rentservice.example/android/appmember/rent/finishLongrent.json";
        if (!NetUtil.hasNet(ShowRentActivity.this)) {
            Toast.makeText(ShowRentActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams(url);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("确认长租", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "0":
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean quickStatus) {
                                        if (quickStatus) {
                                            finishLongrent();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(ShowRentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "1":
                            Intent intent = new Intent(ShowRentActivity.this, FinishRentActivity.class);
                            startActivity(intent);
                            finish();//关闭当前界面
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Opens the agreement screen; no extras are passed.
     */
    public void showRentAgreement() {
        Intent intent = new Intent(ShowRentActivity.this, ShowXieYiActivity.class);
        startActivity(intent);
    }
}
