/*
 * Confirms that the user controls the stored phone number before it is changed. A code is
 * requested by SMS for the number kept under "membername", with a 60-second countdown on the
 * resend label, and the code the user enters is sent back for checking. Both clicks only post a
 * message to the handler, which runs the matching request. A status "1" from the check opens
 * NewPhoneActivity and closes this screen.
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

/**
 * 修改用户登陆名
 * */
public class ChangePhoneActivity extends BaseActivity {

    private static final String TAG = "更改手机号";
    private TextView tv_username;
    private EditText et_verify;
    private Button btn_next;
    private TextView tv_verify;
    private String oldPhone;
    private CountDownTimer time;
    
    /**
     * Message codes the handler switches on; any other what value is ignored.
     */
    private final int SEND_SMS = 1;
    private final int CHECK_CODE  = 2;
    /**
     * Created without a Looper argument, this Handler binds to the thread that builds the
     * activity, the main thread, and runs each request there after the click handler has returned.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_SMS:
                    sendSMS();
                    break;
                case CHECK_CODE:
                    checkOldPhoneCode();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        // initData must run before initListener, because the resend click starts the timer that
        // initData creates.
        initData();
        initView();
        initListener();
    }

    private void initView() {
        initToolbar(true,"","更改手机号");
        // The old number comes from preferences and is empty when none is stored; it is both shown
        // and sent with the SMS request.
        oldPhone = sp.getString("membername","");
        tv_username = findViewById(R.id.tv_username);
        et_verify = findViewById(R.id.et_verify);
        tv_verify = findViewById(R.id.tv_verify);
        btn_next = findViewById(R.id.btn_next);
        tv_username.setText(oldPhone);
    }

    private void initData(){
         // Counts down 60000 ms in 1000 ms steps and keeps the label disabled while it runs; for
         // example, 59000 ms left shows 59秒. onFinish turns the label back into an enabled resend
         // link.
         time = new CountDownTimer(1000* 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_verify.setEnabled(false);
                tv_verify.setTextColor(Color.parseColor("#B6B6B6"));
                tv_verify.setText(millisUntilFinished/1000+"秒");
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
            public void onClick(View v) {
                // The countdown starts on click before any reply, so the label stays locked even
                // when no request goes out for lack of network.
                time.start();
                handler.sendEmptyMessage(SEND_SMS);
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(CHECK_CODE);
            }
        });
    }

    private void sendSMS(){
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/sendSMSOldMobile.json");
        params.addBodyParameter("telephone",oldPhone);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("验证码",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when status or msg is missing; the catch only
                    // prints it, so neither the button nor the timer changes.
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(ChangePhoneActivity.this,msg,Toast.LENGTH_SHORT).show();
                    switch (status) {
                        case "1":

                            // On success the timer is started again and the next button is
                            // enabled; a "0" reply disables next so no code can be submitted.
                            time.start();
                            btn_next.setEnabled(true);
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

    /**
     * 验证手机号
     */
    private void checkOldPhoneCode(){
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/authSMSOldMobile.json");
        // The code is sent as typed, without trimming or a length check, and the server decides
        // whether it matches.
        params.addBodyParameter("code",et_verify.getText().toString());
        DialogUtil.showProgressDialog(this,"正在验证");

        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                DialogUtil.dismissProgressDialog();
                Log.i("更改手机号","response"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    switch (status) {
                        case "1":
                            Intent intent = new Intent(ChangePhoneActivity.this,NewPhoneActivity.class);
                            startActivity(intent);
                            // Finishing after starting NewPhoneActivity removes this screen from
                            // the back stack, so going back from the new-number screen does not
                            // return here.
                            ChangePhoneActivity.this.finish();
                            break;
                        case "0":
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(ChangePhoneActivity.this,msg,Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike sendSMS, a reply that fails to parse here also shows a generic
                    // data-error toast.
                    Toast.makeText(ChangePhoneActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
