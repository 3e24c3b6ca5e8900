/*
 * Shows a coupon-purchase screen and runs its payment. The buy button opens a full-screen confirm
 * dialog; confirming calls buy(), which asks the server for a request payload, URL-encodes it into
 * curReqData and then calls jumpToCMBApp to hand it to the cmbapi SDK. jumpToCMBApp builds its
 * CMBRequest from curReqData, so buy must fill that field first. SDK results come back through
 * handleIntent, which onCreate, onNewIntent and onActivityResult call with this activity as the
 * CMBEventHandler, so they arrive in onResp. Storage permission is requested from onResume at most
 * once per activity instance.
 */
package com.alrenia.customer.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBEventHandler;
import cmbapi.CMBRequest;
import cmbapi.CMBResponse;

import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class BuyZhaoActivity extends BaseActivity implements CMBEventHandler {

    private TextView tv_color;
    private Button card_buy;
    /**
     * Created in initView from onCreate; onNewIntent, onActivityResult and jumpToCMBApp use it, so
     * they depend on initView having run first.
     */
    CMBApi cmbApi = null;
    private double price = 0.00d;
    //业务入参
    String curReqData;

    private static final String APPID = "YOUR_CMB_APP_ID";
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Passed to the SDK request as isShowNavigationBar.
     */
    private boolean mShowTitleBar = true;
    private boolean permissionAsked = false;//存储权限只请求一次,拒绝后不再反复弹出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_buy_zhao);
        initView();
        initData();
    }

    private void initView() {
        initToolbar(true, "", "疯抢骑行券");
        //i.   注册招行sdk
        cmbApi = CMBApiFactory.createCMBAPI(this, APPID);
        // Handles the launch intent too, so a result delivered when the SDK starts this activity
        // fresh is still processed.
        cmbApi.handleIntent(getIntent(), this);

        tv_color = findViewById(R.id.tv_color);
        card_buy = findViewById(R.id.card_buy);

        card_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBuyPopupwindow();
            }
        });

        ForegroundColorSpan accentSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        ForegroundColorSpan helpkefuSpan = new ForegroundColorSpan(getResources().getColor(R.color.helpkefu));
        tv_color.setText("2.活动期间客户在此页面购买骑行宝优惠券可享受随机立减优惠，最高优惠9.99元。实际优惠金额会在最后支付界面显示。每位客户仅限参与一次，活动数量有限，先到先得；");
        SpannableStringBuilder colouredText = new SpannableStringBuilder(tv_color.getText().toString());
        // The offsets are fixed positions in the text set above: [0,40) gets the helpkefu colour
        // and [40,56) the accent colour. If the text is edited, the offsets must move with it, and
        // an end past the text length makes setSpan throw.
        colouredText.setSpan(helpkefuSpan, 0, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colouredText.setSpan(accentSpan, 40, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_color.setText(colouredText);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);

        //iii.在onNewIntent中，处理SDK返回的信息
        cmbApi.handleIntent(intent, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runtime permission checks exist only from API 23; older versions grant at install time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!permissionAsked && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Set before requesting because the permission dialog pauses and resumes the
                // activity; without the flag this onResume would ask again at once.
                permissionAsked = true;
                requestPermissions(PERMISSIONS_STORAGE, 100);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //ii.在onActivityResult中，处理SDK返回的信息
        cmbApi.handleIntent(data, this);
    }

    private void initData() {

    }

    //弹出支付弹出框
    private void showBuyPopupwindow() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.content_buyzhao_pop, null);
        RelativeLayout closeLayout = view.findViewById(R.id.iv_close);
        TextView tvMoney = view.findViewById(R.id.pop_card_money);
        ImageView btnBuy = view.findViewById(R.id.button_buy);
        // The window content and size are set after show(), because AlertDialog installs its own
        // content when it is first shown and would replace a view set earlier.
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        // With outside touches ignored, only the close area or the buy button dismisses the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before the request starts so the dialog is gone while the network call
                // runs.
                dialog.dismiss();
                buy();
            }
        });

    }


    private void buy() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams requestParams = new RequestParams("https://app.bikeshare.example/android/appmember/mall/event/cmb/2001/buy.json");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("购买招行卡", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    // "1" carries the payment payload and "0" is a failure; any other status falls
                    // through with no feedback.
                    switch (status) {
                        case "0":
                            // Error code 50001 triggers quickLogin; if that succeeds, buy() runs
                            // again from the start, otherwise the login notice is shown.
                            if (object.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            buy();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = object.optString("msg");
                                Toast.makeText(BuyZhaoActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "1":
                            JSONObject result = object.optJSONObject("result");
                            JSONObject jsonRequestData = result.optJSONObject("jsonRequestData");
                            Log.e("jj", "jsonRequestData " + jsonRequestData);

                            // The JSON is percent-encoded as UTF-8, so for example {"a":1} becomes
                            // %7B%22a%22%3A1%7D.
                            curReqData = "charset=utf-8&jsonRequestData=" + getURLEncoderString(jsonRequestData.toString());
                            jumpToCMBApp();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 4.调用支付跳转方法
     */
    private void jumpToCMBApp() {

        CMBRequest request = getCMBRequestByInput();
        // An empty app jump URL aborts with a toast before the SDK is called.
        if (TextUtils.isEmpty(request.CMBJumpAppUrl)) { // 检查scheme参数调试可用
            Toast.makeText(this, "调用失败,cmbJumpUrl不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean bOk = cmbApi.isCMBAppInstalled(); //判断招行APP是否安装
        Log.e("jj", "bOk  " + bOk);//返回为true 可以调起App
        // Exactly one target is kept: with the app installed, the H5 URL is blanked and only the
        // app jump URL remains; otherwise the app URL is blanked and the H5 URL is used.
        if (bOk) {
            request.CMBH5Url = "";
        } else {
            request.CMBJumpAppUrl = "";
        }
        try {
            // An IllegalArgumentException from sendReq is shown to the user as a toast instead of
            // crashing.
            cmbApi.sendReq(request);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 5.获得支付请求参数
     */
    private CMBRequest getCMBRequestByInput() {
        // Each call builds a new request from the current curReqData, so it reflects the latest
        // buy response.
        CMBRequest cmbReq = new CMBRequest();

        cmbReq.requestData = curReqData;
        cmbReq.CMBJumpAppUrl = "cmbmobilebank://CMBLS/FunctionJump?" +
                "action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here";

        cmbReq.CMBH5Url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK";//当不满足可会招行执行就跳h5进行支付
        cmbReq.method = "pay";

        cmbReq.isShowNavigationBar = mShowTitleBar;
        return cmbReq;
    }

    /**
     * 7.回调函数
     */
    @Override
    public void onResp(CMBResponse resp) {
        int respCode = resp.respCode;
        String payRespString = String.format("onResp：respcode:%s.respmsg:%s", resp.respCode, resp.respMsg);
    }

    /**
     * Returns "" for null. Otherwise returns the UTF-8 application/x-www-form-urlencoded form,
     * where a space becomes '+'. UTF-8 is always available in Java, so the catch branch leaves ""
     * only in theory.
     */
    public static String getURLEncoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }


}
