/*
 * Changes the member's phone number in two requests. Tapping the verify text captures the trimmed
 * number, starts a 60-second countdown and asks the server, through the handler, to send an SMS
 * code; a status "1" reply enables the next button. Pressing next posts the entered code. On
 * success, the captured number is saved under "membername" and returned to the caller as the
 * "username" extra with RESULT_OK. The handler runs both requests on the main thread.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class NewPhoneActivity extends BaseActivity {
    private static final String TAG="更改手机号";
    private EditText et_username;
    private EditText et_verify;
    private TextView tv_verify;
    private Button btn_next;

    private CountDownTimer time;
    /**
     * Set only when the verify text is tapped; the later save and result use this value, not what
     * the field holds at submit time.
     */
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone);
        // The timer is created before the views are looked up. This works because its callbacks
        // only run after start(), by which point tv_verify is bound.
        initData();
        initView();
        initListener();
    }

    private void initView(){
        initToolbar(true,"","更改手机号");
        et_username = findViewById(R.id.et_username);
        et_verify = findViewById(R.id.et_verify);
        tv_verify = findViewById(R.id.tv_verify);
        btn_next = findViewById(R.id.btn_next);
    }

    private void initData(){
        // Counts down 60 seconds in one-second ticks. The label shows whole seconds remaining,
        // truncated, so a tick at 42,500 ms reads "42秒"; onFinish re-enables the control as a
        // resend option.
        time = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                tv_verify.setEnabled(false);
                tv_verify.setTextColor(Color.parseColor("#B6B6B6"));
                tv_verify.setText(l / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                tv_verify.setEnabled(true);
                tv_verify.setTextColor(getResources().getColor(R.color.sendsms));
                tv_verify.setText("重新发送");
            }
        };
    }

    private void initListener(){
        tv_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username = et_username.getText().toString().trim();
                // An empty number stops here with a prompt; no timer or request is started.
                if (!username.equals("")) {
                    time.start();
                    handler.sendEmptyMessage(SEND_SMS);
                } else
                    Toast.makeText(NewPhoneActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(MODIFY_USERNAME);
            }
        });
    }

    private final int SEND_SMS = 1;
    private final int MODIFY_USERNAME = 2;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SEND_SMS:
                    sendSMS();
                    break;
                case MODIFY_USERNAME:
                    modifyUsername();
                    break;
            }
        }
    };

    /**
     * 发送短信验证码
     */
    private void sendSMS(){
        if (!NetUtil.hasNet(this)){
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams ("https://app.bikeshare.example/android/appmember/member/sendSMSNewMobile.json");
        // The number captured at tap time is the only body field.
        params.addBodyParameter ("telephone", username);
        doHttp (params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("验证码", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // The server message is shown for every parsed reply, whatever its status.
                    Toast.makeText(NewPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
                    switch (status) {
                        case "1":
                            // On success the countdown is restarted and the next button becomes
                            // usable with its active background; status "0" disables the button.
                            time.start();
                            btn_next.setEnabled(true);
                            btn_next.setBackgroundResource(R.mipmap.change_phone_back2);
                            break;
                        case "0":
                            btn_next.setEnabled(false);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void modifyUsername(){
        if (!NetUtil.hasNet(this)){
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams ("https://app.bikeshare.example/android/appmember/member/newSmsChangeMobile.json");
        // Only the code from the field is posted in this request.
        params.addBodyParameter ("code", et_verify.getText().toString());
        DialogUtil.showProgressDialog(this,"正在修改");
        doHttp (params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                DialogUtil.dismissProgressDialog();
                Log.i(TAG, "response" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    switch (status) {
                        case "1":
                            Toast.makeText(NewPhoneActivity.this, "变更成功", Toast.LENGTH_SHORT).show();
                            // On success the captured number is written to shared preferences and
                            // handed back as the result before the screen closes.
                            editor.putString("membername",username);
                            editor.apply();
                            Intent intent = new Intent();
                            intent.putExtra("username",username);
                            setResult(RESULT_OK,intent);
                            finish();
                            break;
                        case "0":
                            // Status "0" shows the server's message and keeps the screen open for
                            // another try.
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(NewPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
