/*
 * Runs the SMS-code login screen. A send tap checks the phone number and opens a dialog with a
 * server-supplied image captcha. Once the captcha is typed in, a signed SMS request goes out, and
 * success starts a 60-second countdown that blocks resending. The login tap posts the phone, the
 * code, the push client id and device details. On status "1" it stores the member name and token
 * in preferences and opens MainActivity. The fields phoneNum, imageCode, dialog, img_psw and
 * tv_error are shared between the dialog and the network callbacks, so sendSMS only works after
 * showImgDialog has built the dialog.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.igexin.sdk.PushManager;
import com.qiyukf.unicorn.api.Unicorn;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.AppUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.EncryptionUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    protected EditText etPhone;
    protected EditText etPswd;
    protected Button btnSendMsg;
    protected Button btnConfirm;
    protected TextView tvAgreement;            //租赁协议
    protected TextView tvYinsi;                //隐私设置
    protected CheckBox cbAgreement;            //多选框
    protected ImageButton ibBack;              //返回
    protected EditText et_invite_num;           //邀请码
    protected ImageView btn_wx;                 //微信快捷登录
    private LinearLayout lin_invite;            //邀请码区域，根据enableInvite隐藏
    private CountDownTimer time;
    /**
     * Filled in initData from the push SDK; it may still be null then, so login() sends "wu" in
     * its place.
     */
    private String cid = "";                   //个推的id
    /**
     * Captured from the phone field when the send button is tapped and read later by sendSMS;
     * login() reads the field again, so edits made after sending the code are what gets submitted.
     */
    private String phoneNum;                   //输入的手机号码
    /**
     * Taken from the captcha dialog's input just before SEND_SMS is posted, and both sent and
     * signed by sendSMS.
     */
    private String imageCode;
    protected EditText img_edit;
    private String id = "";
    /**
     * The captcha dialog most recently built by showImgDialog; the sendSMS callback dismisses it
     * after a successful send, so it must be set before any SEND_SMS message is handled.
     */
    private Dialog dialog;
    /**
     * Both rebound to the views of each newly inflated captcha dialog, so network responses always
     * write into the latest dialog.
     */
    protected ImageView img_psw;
    protected TextView tv_error;
    private IWXAPI api;//微信快捷登录


    /**
     * Message codes dispatched by handler below; SEND_SMS runs sendSMS and SET_LOGIN runs login.
     */
    private final int SEND_SMS = 1;      //发送短信验证码
    private final int SET_LOGIN = 2;      //快速登录
    private final int SMS_AGAIN = 3;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and the posted sendSMS or login call runs on a later pass of the message loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_SMS:
                    sendSMS();
                    break;
                case SET_LOGIN:
                    login();
                    break;
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.setContentView(R.layout.activity_login);
        initView();
        initData();
        // The "yinsizhi" preference defaults to "0" and is written as "1" before the dialog is
        // shown, so the privacy dialog appears only on the first launch with these preferences,
        // whichever button closes it.
        if (!(sp.getString("yinsizhi", "0").equals("1"))) {
            editor.putString("yinsizhi","1");
            editor.apply();
            showPrivacyDialog();
        }
    }

    /**
     * 控件的点击回调
     *
     * @param v 点击控件的实例
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_msg) {       //发送短信验证
            phoneNum = etPhone.getText().toString().trim();
            // Only the length is checked: "13800000000" passes, but "138 0000 0000" is 13
            // characters after trim and is rejected.
            if (phoneNum.length() == 11) {
                // The shared MyApplication.isMinute flag becomes true after a successful SMS send;
                // while it stays true the captcha dialog is not opened and a toast is shown
                // instead.
                if (!MyApplication.isMinute) {
                    showImgDialog();
                }
                else {
                    Toast.makeText(this,"一分钟之内请不要重复发送验证码",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            }
        }else if (v.getId() == R.id.btn_confirm){   //登录
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);        //点击登录后把键盘关闭
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // Only an empty code is caught here; the network, phone and agreement checks happen
            // inside login().
            if (!etPswd.getText().toString().trim().equals("")) {
                handler.sendEmptyMessage(SET_LOGIN);
            }else {
                Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId() == R.id.tv_agreement){   //租赁协议
            Intent intent = new Intent(this, RentAgreactivity.class);
            // The agreement screen is opened with "login" set to "1" here, while the link in the
            // privacy dialog sends "2".
            intent.putExtra("login","1");
            startActivity(intent);
        }else if (v.getId() == R.id.tv_yinsi){      //隐私设置
            Intent intent = new Intent(this, SettingYinsiActivity.class);
            startActivity(intent);
        }else if (v.getId() == R.id.ib_back){        //返回
            // Routes through the overridden onBackPressed, which also opens MainActivity.
            onBackPressed();
        }
    }


    /**
     * 初始化view控件
     */
    private void initView() {
        //微信登录
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
         etPhone = findViewById(R.id.et_phone);
         etPswd = findViewById(R.id.et_pswd);
         btnSendMsg = findViewById(R.id.btn_send_msg);
         btnSendMsg.setOnClickListener(this);
         btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
         tvAgreement = findViewById(R.id.tv_agreement);
        tvAgreement.setOnClickListener(this);
        cbAgreement = findViewById(R.id.cb_agreement);
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
         tvYinsi = findViewById(R.id.tv_yinsi);
        tvYinsi.setOnClickListener(this);
         ibBack = findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        et_invite_num = findViewById(R.id.et_invite_num);
        btn_wx = findViewById(R.id.btn_wx);
        lin_invite = findViewById(R.id.lin_invite);
        api.registerApp("YOUR_WECHAT_APP_ID");

        Log.e("jj", "enableInvite" + enableInvite);
        // enableInvite comes from the base class; INVISIBLE keeps the row's space in the layout,
        // and login() still sends whatever the invite field holds, an empty string if nothing was
        // typed.
        if (!enableInvite) {
            lin_invite.setVisibility(View.INVISIBLE);
        }


        Unicorn.setUserInfo(null);   //清除客服的用户信息
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //个推cid关联
        cid = PushManager.getInstance().getClientid(this);

        // 创建倒计时器
        time = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // The button stays disabled for the whole countdown and is re-enabled only in
                // onFinish.
                btnSendMsg.setEnabled(false);
                btnSendMsg.setTextColor(getResources().getColor(R.color.rent_record_time));
                btnSendMsg.setText(l/1000+"秒后重新发送");
            }

            @Override
            public void onFinish() {
                btnSendMsg.setTextColor(getResources().getColor(R.color.notice_msg));
                btnSendMsg.setEnabled(true);
                btnSendMsg.setText("重新发送");
            }
        };
        etPhone.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;//记录文字
            private int selectionStart;//光标开始位置
            private int selectionEnd;//光标结束为止

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the colour changes at exactly 11 characters; the button stays clickable,
                // and the length is checked again in onClick.
                if (charSequence.length() == 11) {
                    btnSendMsg.setTextColor(getResources().getColor(R.color.notice_msg));
                }
                else {
                    btnSendMsg.setTextColor(getResources().getColor(R.color.colorText));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            /**
             *
             * 输入后的回调，可改变其中内容
             *
             */

            }
        });
        btn_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isWeiXin, from the base class, is set before the request is sent. The WeChat
                // reply carries the "loginwx" state back and is not handled in this activity,
                // which finishes at once.
                isWeiXin = true;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "loginwx";
                api.sendReq(req);
                finish();
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSMS(){
        if(!NetUtil.hasNet(this)){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
            return;
        }
        // The same millisecond timestamp goes into both the sign map and the body, so the signed
        // values match the posted ones.
        String times = System.currentTimeMillis()+"";
        // The map holds the three values that are posted; the computed sign is sent as a fourth
        // body parameter and is not itself part of the map.
        HashMap<String,String> signMap = new HashMap<>();
        signMap.put("imagecode",imageCode);
        signMap.put("telephone", phoneNum);
        signMap.put("time",times);
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/member/sendSMS.json");
        params.addBodyParameter("telephone", phoneNum);
        params.addBodyParameter("time",times);
        params.addBodyParameter("imagecode",imageCode);
        params.addBodyParameter("sign", EncryptionUtil.buildSign(signMap));

        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("验证码", response);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    String msg = json.optString("msg");
                    // Only statuses "1" and "0" are handled; any other status is ignored apart
                    // from dismissing the progress dialog above.
                    switch (status) {
                        case "1":
                            String errorcode = json.optString("errorcode");
                            // With errorcode "50011" the server message appears in the dialog's
                            // error line and the dialog stays open for another try. Any other
                            // errorcode under status "1" takes the same path as status "0".
                            if (errorcode.equals("50011")) {
                                tv_error.setVisibility(View.VISIBLE);
                                tv_error.setText(msg);

                            }else {
                                //计时开始
                                dialog.dismiss();
                                // Setting isMinute makes onClick refuse to reopen the captcha
                                // dialog; the countdown and baseTimer start together here.
                                MyApplication.isMinute = true;
                                time.start();
                                baseTimer();
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            // The error line is hidden after 2 seconds in both branches of status
                            // "1".
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_error.setVisibility(View.GONE);
                                }
                            },2000);

                            break;
                        // Status "0" closes the captcha dialog and starts the resend countdown.
                        case "0":
                            //计时开始
                            dialog.dismiss();
                            MyApplication.isMinute = true;
                            time.start();
                            baseTimer();
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登陆逻辑
     */
    private void login(){
        if(!NetUtil.hasNet(this)){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
            return;
        }
        phoneNum = etPhone.getText().toString().trim();
        // An empty phone stops the login before any request is built.
        if (phoneNum.equals("")){
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!cbAgreement.isChecked()) {
            Toast.makeText(this, "尊敬的用户，你需要详细阅读并勾选用户服务条款、隐私协议，才可以进入哦", 4000).show();
            return;
        }
        // Sends "wu" when the push SDK gave no client id.
        if (cid == null) {
            cid = "wu";
        }
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/member/smsLogin.json");
        params.addBodyParameter("telephone", phoneNum);
        params.addBodyParameter("code", etPswd.getText().toString());
        params.addBodyParameter("getuicid", cid);
        params.addBodyParameter("system","2");
        params.addBodyParameter("systemversion",AppUtil.getAndroidVersion());
        params.addBodyParameter("systemmodel",AppUtil.getPhoneModel());
        // The invite code is sent even when the invite row is hidden.
        params.addBodyParameter("inviter",et_invite_num.getText().toString());
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    String msg = json.optString("msg");
                    JSONObject result = json.optJSONObject("result");
                    // The server message is toasted for every status, including failures, which
                    // get no further handling.
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();

                    switch (status) {
                        // On success the member object's name and token are written to
                        // preferences, "readtime" is reset to 0, and the memberid is kept in the
                        // id field before MainActivity opens.
                        case "1"://成功
                            JSONObject member = result.optJSONObject("member");
                            id = member.optString("memberid");
                            String verifyStatus = member.optString("verifystatus");
                            String custid = member.optString("custid");
                            String membername = member.optString("membername");
                            String token = member.optString("token");
                            editor.putString("membername", membername);
                            editor.putString("token", token);
                            editor.putLong("readtime",0);
                            // apply() writes the preferences asynchronously; the in-memory values
                            // are visible at once to MainActivity through the same preferences.
                            editor.apply();
                            startActivity(new Intent(LoginActivity.this,MainActivity.class));
                            finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is opened and this activity finishes, so
        // leaving the login screen always lands on the main screen.
        super.onBackPressed();
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    /**
     * 显示图形验证码
     */
    public void showImgDialog(){
        // The captcha is requested first; its response writes into img_psw, which is rebound a few
        // lines below to this dialog's image view.
        smsVerifyImage();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        // 获取布局
        View view = LayoutInflater.from(this).inflate(
                R.layout.content_scan_img_psw, null);
        // 获取自定义按钮Id
        ImageView btnImgConfirm = view
                .findViewById(R.id.button_buy);
        ImageView img_delete = view
                .findViewById(R.id.img_delete);
        img_psw = view.findViewById(R.id.img_psw);
        img_edit = view.findViewById(R.id.img_edit);
        tv_error = view.findViewById(R.id.tv_error);

        // The field is overwritten on every open, so sendSMS dismisses whichever captcha dialog
        // was built last.
        dialog = builder.create();
        dialog.show();
        // The custom view is set on the window after show(), which replaces the builder's default
        // alert layout.
        dialog.getWindow().setContentView(view);
        // 设置点击外部是否取消
        dialog.setCanceledOnTouchOutside(false);
        // 获取Dialog布局
        Window window = dialog.getWindow();
        // 设置Dialog大小
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置居中展示
        window.setGravity(Gravity.CENTER);

        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//使弹窗中的输入框可以弹出软键盘

        btnImgConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确认进入发送短信验证码
                imageCode = img_edit.getText().toString().trim();

                // An empty captcha keeps the dialog open and shows a prompt in the error line for
                // 2 seconds instead of sending.
                if (!imageCode.equals("")){
                    handler.sendEmptyMessage(SEND_SMS);
                }else {
                    //提示没有输入图形验证密码
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("请输入图形验证码");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_error.setVisibility(View.GONE);
                        }
                    },2000);
                }
            }
        });
        //点击图片更新验证码
        img_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image asks the server for a new captcha, and the response replaces
                // the bitmap in place.
                smsVerifyImage();

            }
        });
        //点击关闭弹窗
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog leaves isMinute and the countdown unchanged, so the send
                // button works again immediately.
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取服务器的图形验证码
     */
    private void smsVerifyImage(){
        // Unlike sendSMS and login, this request has no network check before it is sent.
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/member/smsVerifyImage.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    String msg;
                    switch (status) {
                        case "1"://成功

                            JSONObject result = json.optJSONObject("result");
                            String image = result.optString("image");
                            // The image field is Base64 text decoded with DEFAULT flags;
                            // BitmapFactory returns null for bytes it can't decode, and setting a
                            // null bitmap clears the image.
                            byte[] decodedString = Base64.decode(image,
                                    Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(
                                    decodedString, 0, decodedString.length);
                            img_psw.setImageBitmap(decodedByte);

                            break;
                        case "0"://失败
                            String errorcode = json.optString("errorcode");
                            // For errorcode "50001", quickLogin from the base class is tried. A
                            // true result repeats the captcha request, and a false result calls
                            // showLoginNotice.
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean result) {
                                        if (result) {
                                            smsVerifyImage();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                // Any other failure just toasts the server's message.
                                msg = json.optString("msg");
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * 隐私设置弹窗
     */
    public void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        // 获取布局
        View view = LayoutInflater.from(this).inflate(
                R.layout.custom_yisi_layout, null);
        // 获取自定义按钮Id
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        TextView tvUpdate = view.findViewById(R.id.tv_update);
        SpannableStringBuilder  ssb = new SpannableStringBuilder();
        ssb.append("你可阅读《用户协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
        // Characters 4 to 9 of the text are "《用户协议》", so the span runs from 4 up to the exclusive
        // end 10 and opens the agreement screen.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RentAgreactivity.class);
                intent.putExtra("login","2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setColor(getResources().getColor(R.color.car_red));
                //去掉下划线
                tp.setUnderlineText(false);
            }
        }, 4, 10,  0);

        // Characters 11 to 16 are "《隐私政策》", so the span runs from 11 to the exclusive end 17 and
        // opens the privacy settings.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SettingYinsiActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setColor(getResources().getColor(R.color.car_red));
                //去掉下划线
                tp.setUnderlineText(false);
            }
        }, 11, 17,  0);
        // This local shadows the captcha dialog field, so closing the privacy dialog never touches
        // the captcha dialog; it is assigned only once, which lets the click listeners below use
        // it.
        Dialog dialog;
        // LinkMovementMethod is what lets taps on the clickable spans reach their onClick
        // handlers.
        tvUpdate.setMovementMethod(LinkMovementMethod.getInstance());
        tvUpdate.setText(ssb,TextView.BufferType.SPANNABLE);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        // 设置点击外部是否取消
        dialog.setCanceledOnTouchOutside(false);
        // 获取Dialog布局
        Window window = dialog.getWindow();
        // 设置居中展示
        window.setGravity(Gravity.CENTER);
        // Both buttons only dismiss the dialog; the "yinsizhi" preference was already written in
        // onCreate, so neither choice brings the dialog back.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
        });

    }

}
