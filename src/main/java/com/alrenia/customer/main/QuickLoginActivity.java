/*
 * Logs a member in with a phone number and an SMS code. Tapping the send-code link checks for an
 * 11-character number and takes the shared MyApplication.isMinute flag. It then starts baseTimer
 * and a 60-second countdown on the link, and posts sendCodeMsg so the handler calls sendSmsCode,
 * which requests a signed code. The next button posts loginMsg once a code is typed. login posts
 * the phone, code, push client id and device details, and on status "1" stores the member name and
 * token through editor and opens MainActivity. Both requests go through doHttp and show the
 * server's msg in a toast.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.alrenia.customer.R;
import com.alrenia.customer.util.AppUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.EncryptionUtil;
import com.alrenia.customer.util.NetUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class QuickLoginActivity extends BaseActivity {
    private String memberId = "";
    /**
     * Captured only when the send-code link is tapped; login reuses this value, so editing the
     * number field afterwards changes nothing that is sent.
     */
    private String phone = "";
    private TextView sendCodeView;
    private EditText usernameInput,verifyInput;
    private Button nextButton;
    private TextView protocolView;
    /**
     * Push client id sent as getuicid; a null value is replaced inside login.
     */
    private String clientId = "";
    private CountDownTimer countDownTimer;
    /**
     * What codes of handler messages; handleMessage dispatches the first two to sendSmsCode and
     * login.
     */
    private final int sendCodeMsg = 1;
    private final int loginMsg = 2;
    private final int reserveMsg = 3;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sendCodeMsg:
                    sendSmsCode();
                    break;
                case loginMsg:
                    login();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);
        // Must run before setListeners' send-code click can fire, because it creates the
        // countDownTimer that click starts.
        initPush();
        initViews();
        setListeners();
    }
    private void initViews() {
        initToolbar(true, "账号登陆", "");
        usernameInput=findViewById(R.id.et_username);
        verifyInput = findViewById(R.id.et_verify);
        sendCodeView=findViewById(R.id.tv_verify);
        nextButton=findViewById(R.id.btn_next);
        protocolView=findViewById(R.id.tv_protocol);
    }
    private void initPush(){
        clientId=PushManager.getInstance().getClientid(QuickLoginActivity.this);
        // Counts 60 000 ms in 1 000 ms ticks, keeping the link disabled; millisUntilFinished 45300
        // shows 45 seconds. onFinish re-enables the link.
        countDownTimer = new CountDownTimer(1000 * 60,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setEnabled(false);
                sendCodeView.setTextColor(Color.parseColor("#B6B6B6"));
                sendCodeView.setText((millisUntilFinished / 1000) + "秒后重新发送");
            }
            @Override
            public void onFinish() {
                sendCodeView.setEnabled(true);
                sendCodeView.setTextColor(getResources().getColor(R.color.colorPrimary));
                sendCodeView.setText("重新发送");
            }
        };
    }
    private void setListeners() {
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone=usernameInput.getText().toString().trim();
                // Only the trimmed length is checked; digits are not validated.
                if(phone.length()==11) {
                    // isMinute is a static flag on MyApplication; while it is true, every tap only
                    // shows the "wait" toast and sends nothing.
                    if (!MyApplication.isMinute) {
                        MyApplication.isMinute = true;
                        baseTimer();
                        countDownTimer.start();
                        hideKeyboard();
                        handler.sendEmptyMessage(sendCodeMsg);
                    } else {
                        Toast.makeText(QuickLoginActivity.this, "一分钟之内请不要重复发送验证码", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(QuickLoginActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the code itself is validated by the server.
                if(!verifyInput.getText().toString().trim().equals("")) {
                    handler.sendEmptyMessage(loginMsg);
                }
                else{
                    Toast.makeText(QuickLoginActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shows the agreement in a dialog that cannot be cancelled, so only its button closes it;
        // that button has no other action.
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(QuickLoginActivity.this);
                View view;
                view = inflater.inflate(R.layout.procotol_dialog,null);
                AlertDialog.Builder builder=new AlertDialog.Builder(QuickLoginActivity.this);
                builder.setTitle("速行租车协议")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                            }
                        })
                        .setCancelable(false).show();
            }
        });
    }
    private void sendSmsCode() {
        if (!NetUtil.hasNet(QuickLoginActivity.this)) {
            Toast.makeText(QuickLoginActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // This map exists only to compute the sign. The body's time is read back from it, so the
        // signed value and the sent value are the same string.
        HashMap params = new HashMap<>();
        params.put("telephone", phone);
        params.put("time", System.currentTimeMillis() + "");
        RequestParams smsParams = new RequestParams("https://app.carhire.example/android/appmember/member/sendSMS.json");
        smsParams.addBodyParameter("telephone", phone);
        smsParams.addBodyParameter("time", (String) params.get("time"));
        smsParams.addBodyParameter("sign", EncryptionUtil.buildSign(params));
        DialogUtil.showProgressDialog(QuickLoginActivity.this, "正在发送验证码中");
        doHttp(smsParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("验证码", result);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    // getString throws when msg is missing, which skips the toast and leaves the
                    // next button unchanged.
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(QuickLoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                    // Status "1" enables the next button and "0" disables it; any other status
                    // leaves it as it was.
                    switch (status) {
                        case "1":
                            nextButton.setEnabled(true);
                            break;
                        case "0":
                            nextButton.setEnabled(false);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void login() {
        if (!NetUtil.hasNet(QuickLoginActivity.this)) {
            Toast.makeText(QuickLoginActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.equals("")) {
            Toast.makeText(QuickLoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null id is replaced with a fixed string so the parameter is always present.
        if (clientId==null) {
            clientId = "wu";
        }
        RequestParams loginParams = new RequestParams("https://app.carhire.example/android/appmember/member/smsLogin.json");
        loginParams.addBodyParameter("telephone", phone);
        loginParams.addBodyParameter("code",verifyInput.getText().toString());
        loginParams.addBodyParameter("getuicid", clientId);
        loginParams.addBodyParameter("system", "2");
        loginParams.addBodyParameter("systemversion", AppUtil.getAndroidVersion());
        loginParams.addBodyParameter("systemmodel", AppUtil.getPhoneModel());
        DialogUtil.showProgressDialog(QuickLoginActivity.this, "正在登录");
        doHttp(loginParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                DialogUtil.dismissProgressDialog();
                Log.i("快速登录回调", result);
                try {
                    JSONObject res = new JSONObject(result);
                    // optString yields an empty string when status is absent, which matches no
                    // case, so nothing happens beyond the toast.
                    String status = res.optString("status");
                    String msg = res.optString("msg");
                    JSONObject resultObject = res.optJSONObject("result");
                    Toast.makeText(QuickLoginActivity.this, msg,Toast.LENGTH_SHORT).show();
                    switch (status) {
                        case "1":
                            // On success the push SDK is initialized and only membername and token
                            // are persisted. Finishing after starting MainActivity keeps this
                            // screen off the back stack.
                            PushManager.getInstance().initialize(getApplicationContext());
                            JSONObject member=resultObject.optJSONObject("member");
                            memberId=member.optString("memberid");
                            String verifyStatus=member.optString("verifystatus");
                            String custId=member.optString("custid");
                            String memberName=member.optString("membername");
                            String token=member.optString("token");
                            editor.putString("membername",memberName);
                            editor.putString("token",token);
                            editor.apply();
                            startActivity(new Intent(QuickLoginActivity.this,MainActivity.class));
                            QuickLoginActivity.this.finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
