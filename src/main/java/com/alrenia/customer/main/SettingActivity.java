/*
 * Handles the settings screen's rows; onClick dispatches each click by view id to a dialog, a
 * screen launch, an update check or a phone call. initData reads the customer id from the
 * launching intent and shows the app version. It also fetches the service phone number into
 * servicetel, which the contact row later dials. Logging out asks for confirmation, blanks the
 * stored token and member name, signs out of the messaging kit when one is held, then calls the
 * server. Only a success status from the server clears all stored preferences and opens the login
 * screen.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.AppUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    protected RelativeLayout tvClean;
    protected RelativeLayout tvUpdate;
    protected RelativeLayout tvAgreement;
    protected RelativeLayout tvRecharge;
    protected RelativeLayout tvAboutUs;
    protected Button btnLogout;
    protected RelativeLayout tvContactUs;
    private TextView tvVersion;
    private final int SET_UPDATE = 1;
    private final int DISMISS_DIA = 2;
    /**
     * Empty until getServerPhone succeeds; while it is empty the contact dialog falls back to a
     * fixed number.
     */
    private String servicetel = "";
    /**
     * Taken from the launching intent's custid extra and sent with the service-phone request;
     * getStringExtra gives null when the extra is absent.
     */
    private String custid = "";
    /**
     * Read only by logoutOpenIm, which skips the sign-out while this is null.
     */
    private YWIMKit mIMKit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    private void initView() {
        //初始化toolbar界面
        initToolbar(true, "", "设置");


        tvClean = findViewById(R.id.tv_clean);
        tvClean.setOnClickListener(this);
        tvUpdate = findViewById(R.id.tv_update);
        tvUpdate.setOnClickListener(this);
        tvAgreement = findViewById(R.id.tv_agreement);
        tvAgreement.setOnClickListener(this);
        tvRecharge = findViewById(R.id.tv_recharge);
        tvRecharge.setOnClickListener(this);
        tvAboutUs = findViewById(R.id.tv_about_us);
        tvAboutUs.setOnClickListener(this);
        // The logout button uses the btn_save id, so onClick recognises it under that id.
        btnLogout = findViewById(R.id.btn_save);
        btnLogout.setOnClickListener(this);
        tvContactUs = findViewById(R.id.tv_contact_us);
        tvContactUs.setOnClickListener(this);
        tvVersion = findViewById(R.id.tv_version);


    }

    private void initData() {
        custid = getIntent().getStringExtra("custid");
        tvVersion.setText("V:" + AppUtil.getVersionName(SettingActivity.this));
        // No progress dialog is shown for this request, so the screen stays usable while the
        // number loads.
        getServerPhone();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clean) {
            //清理缓存

            DialogUtil.showProgressDialog(this, "清理缓存中");
            // A TimerTask runs on the Timer's own thread, so the dismissal goes through handler
            // instead of touching the dialog directly; the dialog stays up for 500 ms.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(DISMISS_DIA);
                }
            }, 500);

        } else if (v.getId() == R.id.tv_update) {
            //检查更新

            update(true);

        } else if (v.getId() == R.id.tv_agreement) {
            //租车协议
            Intent intent = new Intent(this, RentAgreactivity.class);
            startActivity(intent);


        } else if (v.getId() == R.id.tv_recharge) {
            //充值协议

            Intent intent = new Intent(this, RechargeAgreActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.tv_about_us) {
            //关于我们

            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.btn_save) {
            //退出登录


            DialogUtil.showNoticeDialog("确定要退出吗？", this, new DialogUtil.NoticeCallBack() {
                @Override
                public void confirm() {

                    // Token and member name are blanked before logout checks connectivity, so they
                    // stay blank even if the server call is skipped for lack of network.
                    editor.putString("token", "");
                    editor.putString("membername", "");
                    editor.apply();
                    // The messaging sign-out starts before the server request, and its result is
                    // not awaited.
                    logoutOpenIm();
                    logout();


                }

                @Override
                public void cancel() {

                }
            });

        } else if (v.getId() == R.id.tv_contact_us) {
            //联系我们


            DialogUtil.showNoticeDialog("确定电话联系客服吗？", this, new DialogUtil.NoticeCallBack() {
                @Override
                public void confirm() {

                    // Falls back to a fixed number when getServerPhone has not succeeded or has
                    // returned an empty servicetel.
                    if (servicetel.equals("")) {
                        servicetel = "12300000000";
                    }

                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicetel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }

                @Override
                public void cancel() {

                }
            });


        }
    }

    /**
     * @method 处理退出登录的方法
     */
    private void logout() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.example/android/appmember/member/logout.json");
        DialogUtil.showProgressDialog(this, "加载中");

        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {

                Log.i("车辆信息", response);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives an empty string for a missing status; that matches neither
                    // case and leaves the screen as it is.
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");

                    //判断返回状态
                    switch (status) {
                        case "1":
                            //相应成功
                            //清空SharedPreferences存储信息
                            editor.clear();
                            editor.apply();
                            //跳转到登录
                            startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                            // Closes the settings screen once the login screen has been started in
                            // its place.
                            finish();

                            break;
                        case "0":
                            //返回错误信息

                            Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();

                            break;


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SET_UPDATE:
                    //获取更新版本号
                    update(false);


                    break;
                case DISMISS_DIA:
                    //隐藏对话框
                    DialogUtil.dismissProgressDialog();
                    // Shown when the timed DISMISS_DIA message arrives, 500 ms after the clean row
                    // was tapped.
                    Toast.makeText(SettingActivity.this, "清理成功", Toast.LENGTH_SHORT).show();


                    break;

            }

        }
    };

    /**
     * @method 请求服务电话
     */
    private void getServerPhone() {

        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {

            RequestParams params = new RequestParams("https://app.example/android/appmember/open/getCustomer.json");
            params.addBodyParameter("custid", custid);


            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {
                    Log.i("客服信息", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status");
                        switch (status) {
                            case "1":
                                //成功获取

                                JSONObject jsonResult = jsonObject.optJSONObject("result");
                                JSONObject jsonCustomer = jsonResult.optJSONObject("customer");
                                // optString yields an empty string when servicetel is absent,
                                // which keeps the contact fallback in effect.
                                servicetel = jsonCustomer.optString("servicetel");



                                break;
                            case "0":
                                //返回错误信息

                                if (jsonObject.optString("errorcode").equals("50001")) {
                                    // Error code 50001 leads to quickLogin. On success this
                                    // request is repeated with the same custid; otherwise the
                                    // login prompt is shown.
                                    quickLogin(new QuickLoadCallBack() {
                                        @Override
                                        public void onQuickLoginResult(Boolean success) {
                                            if (success) {
                                                getServerPhone();
                                            } else {
                                                showLoginNotice();

                                            }
                                        }
                                    });

                                } else {

                                    // For any other error code the server's msg text is shown as a
                                    // toast.
                                    String msg = jsonObject.optString("msg");
                                    Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * @method 退出登录
     */
    public void logoutOpenIm() {

        // The sign-out is skipped while no kit is held, and neither of its callbacks changes any
        // state of this activity.
        if (mIMKit != null) {
            mIMKit.getLoginService().logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... results) {
                    //退出成功，在这里处理自己的逻辑

                }

                @Override
                public void onError(int code, String info) {
                    //退出失败，在这里处理自己的逻辑
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }


    }

}
