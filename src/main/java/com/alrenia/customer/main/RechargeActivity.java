/*
 * Runs the balance top-up screen: it loads the member's account, then the recharge tiers, shows up
 * to four tier amounts, and lets the user pick a tier and one of three payment channels (Alipay,
 * WeChat, CMB). Network results and payment outcomes go through one handler as message codes, so
 * loading runs in a fixed order: member info, then rules, then initData, which also creates the
 * CMB client. The chosen tier's amount is kept in the static money field and sent as totalamount
 * to the chosen channel's order endpoint. CMB results return through onActivityResult or
 * onNewIntent and reach onResp.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBEventHandler;
import cmbapi.CMBRequest;
import cmbapi.CMBResponse;

import com.alipay.sdk.app.PayTask;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Acts as the click listener for every tappable view and as the CMBEventHandler that
 * cmbApi.handleIntent calls back with onResp.
 */
public class RechargeActivity extends LocationBaseActivity implements View.OnClickListener, CMBEventHandler {
    /**
     * Codes 1 to 7, including GET_RECHARGE_RULES and SET_RECHARGE_RULES below, share one switch in
     * the handler, so each value must stay distinct.
     */
    private static final int ALIPAY_HANDLER = 3;
    private static final int PAYINFO_HANDLER = 4;
    private static final int CREATE_RENT = 5;
    private static final int CMB_Success = 6;
    private static final int CMB_Fail = 7;
    private String token = "";
    private String username = "";
    private double payAccount = 0;
    private double depositMoney = 0;
    private int getDepositMoney = 0;
    private double moneyTotal = 0;
    private double voucher = 0;//代金券
    private String custid = "";
    /**
     * Holds the raw amount string of the selected tier as the server sent it, for example "100".
     * It is null until setSelected first runs, and every order request sends it as totalamount.
     */
    public static String money;
    protected ImageView ivWxChecked;
    protected ImageView ivAliChecked;
    private Button btnPay;
    /**
     * 0 is Alipay, 1 is WeChat and 2 is CMB, matching the three row branches in onClick. The
     * default of 0 means Alipay is used until another row is tapped.
     */
    private int payType = 0;
    private IWXAPI api;
    protected RelativeLayout rlAlipay;
    protected RelativeLayout rlWxpay;
    private TextView tvRecharge1;
    private TextView tvRecharge2;
    private TextView tvRecharge3;
    private TextView tvRecharge4;
    private final int GET_RECHARGE_RULES = 1;
    private final int SET_RECHARGE_RULES = 2;
    /**
     * Null until getRechargeRules succeeds. setSelected and the pay button both check it, so
     * nothing can be chosen or paid before the tiers arrive.
     */
    private ArrayList<JSONObject> rules;
    /**
     * The position in this list is the index into rules, so tvRecharge1 shows rules[0], and so on.
     */
    private ArrayList<TextView> amountViews = null;
    private ArrayList<TextView> gift = null;
    protected ImageView ivCMBChecked;
    protected RelativeLayout rlCMBpay;
    /**
     * Created in initData, so it is null until the rules have loaded. The intent callbacks check
     * for null before using it.
     */
    private CMBApi cmbApi = null;
    /**
     * Set only when the campaign config is inside its time window. Null means there is no active
     * campaign, so onResume fetches it again.
     */
    private PayActivityModel payModel = null;
    protected ImageView ivCMBAD;
    protected TextView tvCMBSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_recharge);
        // The WeChat API is registered once here, before wxpay can call api.sendReq on it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        // Starts the load chain: member info, then recharge rules, then initData.
        getMemberInfo();
    }

    /**
     * A Handler built with the no-argument constructor is bound to the looper of the thread that
     * creates the activity, so handleMessage can update views. The Alipay worker thread posts its
     * result here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_HANDLER:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.e("jj", "resultStatus  " + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(RechargeActivity.this, RechargeSuccessActivity.class);
                        startActivity(intent);
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only success closes this screen. A pending result just shows a toast,
                        // and a failure opens the fail screen while leaving this one underneath.
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为"8000"则代表支付结果确认中，
                        // 支付结果确认中
                        Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(RechargeActivity.this, RechargeFailActivity.class);
                        startActivity(intent);
                    }
                    break;

                // Sent by getRechargeRules once rules is filled, so initData never runs with a
                // null list.
                case SET_RECHARGE_RULES:
                    initData();
                    break;
                // Sent by getMemberInfo on success, which makes the rules request always follow
                // the member request.
                case GET_RECHARGE_RULES:
                    getRechargeRules();
                    break;
                // The progress dialog shown here is dismissed by each pay method, either on its
                // no-network or no-app early return or in its response callback.
                case CREATE_RENT:
                    DialogUtil.showProgressDialog(RechargeActivity.this, "正在生成订单");
                    if (payType == 0) {
                        createRentMoneyOrder();
                    } else if (payType == 1) {
                        payMoneyByWx();
                    } else if (payType == 2) {
                        payMoneyByCMB();
                    }
                    break;
                // The CMB outcomes open the result screens but do not finish this activity.
                case CMB_Success:
                    Log.e("test", "CMB_Success ");
                    DialogUtil.dismissProgressDialog();
                    Intent intent = new Intent(RechargeActivity.this, RechargeSuccessActivity.class);
                    RechargeActivity.this.startActivity(intent);
                    break;
                case CMB_Fail:
                    Log.e("test", "CMB_Fail");
                    DialogUtil.dismissProgressDialog();
                    Intent failIntent = new Intent(RechargeActivity.this, RechargeFailActivity.class);
                    RechargeActivity.this.startActivity(failIntent);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // payModel stays null both when the config never loaded and when the campaign was outside
        // its window, so every resume clears the subtitle and asks again until an active campaign
        // is stored.
        if (payModel == null) {
            tvCMBSubTitle.setText("");
            getCMBActivity();//如果没有获取到数据,就再获取一遍;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_recharge1) {
            setSelected(tvRecharge1);
        } else if (v.getId() == R.id.tv_recharge2) {
            setSelected(tvRecharge2);
        } else if (v.getId() == R.id.tv_recharge3) {
            setSelected(tvRecharge3);
        } else if (v.getId() == R.id.tv_recharge4) {
            setSelected(tvRecharge4);
        } else if (v.getId() == R.id.btn_pay && rules != null) {
            //去支付
            handler.sendEmptyMessage(CREATE_RENT);
        } else if (v.getId() == R.id.rl_alipay) {
            // Each row tap resets all three check icons and then marks its own, so exactly one
            // channel shows as chosen and it matches payType.
            payType = 0;
            ivWxChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivCMBChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivAliChecked.setBackgroundResource(R.mipmap.icon_duihao);
        } else if (v.getId() == R.id.rl_wxpay) {
            payType = 1;
            ivAliChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivCMBChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivWxChecked.setBackgroundResource(R.mipmap.icon_duihao);
        } else if (v.getId() == R.id.rl_cmbpay) {
            payType = 2;
            ivAliChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivWxChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivCMBChecked.setBackgroundResource(R.mipmap.icon_duihao);
        } else if (v.getId() == R.id.img_cmbad) {
            // 活动配置尚未加载时没有链接可打开
            if (payModel == null) {
                return;
            }
            Intent cmbAdInfo = new Intent(RechargeActivity.this, ShowLingQuanActivity.class);
            cmbAdInfo.putExtra("url", payModel.imgLink);
            startActivity(cmbAdInfo);
        }
    }

    private void initView() {
        initToolbar(true, "", "余额充值");

        tvRecharge1 = findViewById(R.id.tv_recharge1);
        tvRecharge1.setOnClickListener(this);
        tvRecharge2 = findViewById(R.id.tv_recharge2);
        tvRecharge2.setOnClickListener(this);
        tvRecharge3 = findViewById(R.id.tv_recharge3);
        tvRecharge3.setOnClickListener(this);
        tvRecharge4 = findViewById(R.id.tv_recharge4);
        tvRecharge4.setOnClickListener(this);
        // 往list中添加数据
        amountViews = new ArrayList<>();
        amountViews.add(tvRecharge1);
        amountViews.add(tvRecharge2);
        amountViews.add(tvRecharge3);
        amountViews.add(tvRecharge4);
        gift = new ArrayList<>();
        btnPay = findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);

        ivAliChecked = findViewById(R.id.iv_ali_checked);
        rlAlipay = findViewById(R.id.rl_alipay);
        rlAlipay.setOnClickListener(this);
        ivWxChecked = findViewById(R.id.iv_wx_checked);
        rlWxpay = findViewById(R.id.rl_wxpay);
        rlWxpay.setOnClickListener(this);
        ivCMBChecked = findViewById(R.id.iv_cmb_checked);
        // 招行充值活动入口
        ivCMBAD = findViewById(R.id.img_cmbad);
        ivCMBAD.setOnClickListener(this);
        tvCMBSubTitle = findViewById(R.id.tv_cmbsubtitle);
        rlCMBpay = findViewById(R.id.rl_cmbpay);
        rlCMBpay.setOnClickListener(this);
    }

    /**
     * Shows up to four tiers, selects the first one and creates the CMB client. It runs only from
     * the SET_RECHARGE_RULES message.
     */
    private void initData() {
        DecimalFormat df = new DecimalFormat("###.##");
        // Bounded by both 4 and rules.size(). Extra tiers are ignored, and with fewer tiers the
        // remaining views keep their layout text.
        for (int i = 0; i < 4 && i < rules.size(); i++) {
            // The pattern "###.##" drops trailing zeros and keeps at most two decimals, so 100.0
            // shows as "¥ 100" and 49.99 as "¥ 49.99".
            amountViews.get(i).setText("¥ " + df.format(rules.get(i).optDouble("amount")));
            // A missing gift gives NaN from optDouble, and NaN > 0 is false. Otherwise the label
            // is replaced with amount and gift, for example amount 100 with gift 20 shows "充¥ 100
            // 送¥ 20".
            if (rules.get(i).optDouble("gift") > 0) {
                if (i == 0) {
                    tvRecharge1.setText("充¥ " + df.format(rules.get(0).optDouble("amount")) + " 送¥ " + df.format(rules.get(0).optDouble("gift")));
                }
                if (i == 1) {
                    tvRecharge2.setText("充¥ " + df.format(rules.get(1).optDouble("amount")) + " 送¥ " + df.format(rules.get(1).optDouble("gift")));
                }
                if (i == 2) {
                    tvRecharge3.setText("充¥ " + df.format(rules.get(2).optDouble("amount")) + " 送¥ " + df.format(rules.get(2).optDouble("gift")));
                }
                if (i == 3) {
                    tvRecharge4.setText("充¥ " + df.format(rules.get(3).optDouble("amount")) + " 送¥ " + df.format(rules.get(3).optDouble("gift")));
                }
            }

        }
        // Selecting the first tier by default sets money, so the pay button always has an amount
        // once rules exist.
        setSelected(tvRecharge1);
        //招行一网通
        cmbApi = CMBApiFactory.createCMBAPI(RechargeActivity.this, "YOUR_CMB_APP_ID");
    }

    /**
     * Highlights one amount view and records its tier amount in money, and resets the colour and
     * selected state of the others.
     */
    private void setSelected(TextView view) {
        // This guard ignores views without a matching tier. For example, with only two rules,
        // tapping tvRecharge3 (index 2) is ignored, so money never points past the list.
        if (null == rules || amountViews.indexOf(view) >= rules.size()) {
            return;
        }
        for (int i = 0; i < amountViews.size(); i++) {
            if (amountViews.get(i) == view) {
                view.setTextColor(getResources().getColor(R.color.colorAccent));
                view.setSelected(true);
                // money takes the raw JSON amount string rather than the formatted label, so the
                // server receives its own value back.
                money = rules.get(i).optString("amount");
            } else {
                amountViews.get(i).setTextColor(getResources().getColor(R.color.icons));
                amountViews.get(i).setSelected(false);
            }
        }
    }

    /**
     * 获取充值规则
     */
    private void getRechargeRules() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/account/getRechargeRule.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String status = jo.optString("status");
                    // A status other than "1" or "0" matches no case, and the callback does
                    // nothing.
                    switch (status) {
                        case "1":
                            JSONObject results = jo.optJSONObject("result");
                            // The whole list is replaced on each successful call. It is not
                            // appended to.
                            rules = FormatUtil.jsonArrayToArrayListJSONObject(results.optJSONArray("rules"));
                            Log.d("rules", "" + rules.toString());
                            handler.sendEmptyMessage(SET_RECHARGE_RULES);
                            break;
                        case "0":
                            String errorcode = jo.optString("errorcode");
                            // For errorcode 50001 the code runs quickLogin and, if that succeeds,
                            // repeats the whole request. If it fails, or for any other error, it
                            // clears isLoad; other errors also show the server's msg.
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getRechargeRules();
                                        } else {
                                            isLoad = false;
                                        }
                                    }
                                });
                            } else {
                                isLoad = false;
                                String msg = jo.optString("msg");
                                Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Fetches the CMB campaign config and keeps it only while the current time is inside its start
     * and end times.
     */
    private void getCMBActivity() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.service.example/activity/cmb_2021/activity.config");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    //判断活动是否有效
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    //将字符串转为时间型  
                    PayActivityModel model = new PayActivityModel(jo);
                    Date date = new Date();
                    // Both times must match the pattern yyyy-MM-dd HH:mm:ss. A mismatch throws
                    // ParseException, which is caught below, and payModel stays null.
                    Date start = sdf.parse(model.starttime);
                    Date end = sdf.parse(model.endtime);
                    // Both comparisons are strict, so a current time exactly equal to the start or
                    // the end counts as outside the campaign.
                    Boolean started = start.before(date);
                    Boolean notEnded = end.after(date);
                    if (started && notEnded) {
                        // Storing the model only when it is active is what lets the banner click
                        // open payModel.imgLink and stops onResume from fetching again.
                        RechargeActivity.this.payModel = model;
                        String description = model.des;
                        Log.e("response", description);
                        RechargeActivity.this.tvCMBSubTitle.setText(description);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Loads the member and account data, stores the token and, on success, triggers the rules
     * request.
     */
    private void getMemberInfo() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/getMemberInfo.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String status = jo.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject res = jo.optJSONObject("result");
                            JSONObject member = res.optJSONObject("member");
                            JSONObject account = res.optJSONObject("account");
                            res.optJSONObject("verify");
                            custid = member.optString("custid");
                            Log.d("----", "member info loaded");
                            username = member.optString("membername");
                            token = member.optString("token");
                            payAccount = account.optDouble("cashbalance");
                            depositMoney = account.optDouble("deposit");
                            voucher = account.optDouble("voucher");
                            // apply() writes the token to the preferences through the inherited
                            // editor asynchronously, without waiting for the disk write.
                            editor.putString("token", token);
                            editor.apply();
                            // The total adds spendable cash and voucher, for example cashbalance
                            // 30 plus voucher 5 gives 35.
                            moneyTotal = payAccount + voucher;
                            // The rules are requested only after member info loads, so a failed
                            // member call leaves rules null and the pay button inactive.
                            handler.sendEmptyMessage(GET_RECHARGE_RULES);
                            break;
                        case "0":
                            String errorcode = jo.optString("errorcode");
                            // Same recovery as in getRechargeRules: 50001 triggers quickLogin and
                            // then a full retry of this request.
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getMemberInfo();
                                        } else {
                                            isLoad = false;
                                        }
                                    }
                                });
                            } else {
                                isLoad = false;
                                String msg = jo.optString("msg");
                                Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    判断是否安装微信客户端
    mm表示微信
    */
    private boolean isWeChatAvailable() {
        // getPackageInfo throws when the package is not installed, and any exception here is
        // treated as not installed.
        try {
            getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 创建充值订单
     */
    private void createRentMoneyOrder() {
        // Creates the Alipay recharge order on the server and hands the returned order string to
        // pay.
        if (!NetUtil.hasNet(RechargeActivity.this)) {
            DialogUtil.dismissProgressDialog();
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/account/recharge.json");
        // The amount comes from the static money field that setSelected last set.
        params.addBodyParameter("totalamount", money);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                // The dialog is dismissed before parsing, so it closes whether the status is "1",
                // "0" or the JSON is malformed.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject res = jsonObject.optJSONObject("result");
                            final String url = res.optString("url");
                            // result.url is passed unchanged to pay, which uses it as the payV2
                            // order string.
                            pay(url);
                            break;
                        case "0":
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a WeChat recharge order on the server and passes its payment fields to wxpay.
     */
    private void payMoneyByWx() {
        if (!NetUtil.hasNet(RechargeActivity.this)) {
            DialogUtil.dismissProgressDialog();
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The installed-app check runs before the server request, so no WeChat order is created
        // when the client is missing.
        if (!isWeChatAvailable()) {
            DialogUtil.dismissProgressDialog();
            Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/account/wxpayRecharge.json");
        params.addBodyParameter("totalamount", money);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject res = jsonObject.optJSONObject("result");
                            final String wxpayInfo = res.optString("wxpay");
                            // wxpay throws JSONException if the wxpay value is not valid JSON, or
                            // if an error payload lacks retmsg. The catch below handles both.
                            wxpay(wxpayInfo);//进入微信界面进行支付
                            break;
                        case "0":
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a CMB recharge order and opens the CMB app or its H5 page with the returned request
     * data.
     */
    private void payMoneyByCMB() {
        if (!NetUtil.hasNet(RechargeActivity.this)) {
            DialogUtil.dismissProgressDialog();
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/account/cmbRecharge.json");
        params.addBodyParameter("totalamount", money);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject res = jsonObject.optJSONObject("result");
                            final JSONObject jsonRequestData = res.optJSONObject("jsonRequestData");
                            // The body is form-style, and the JSON is URL-encoded so that any & or
                            // = inside it cannot break the key=value pairs.
                            jumpToCMBApp("charset=utf-8&jsonRequestData=" + getURLEncoderString(jsonRequestData.toString()));
                            break;
                        case "0":
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * payV2 waits until the user finishes paying, so it runs on a new thread. The result map is
     * returned through the handler as ALIPAY_HANDLER, where it is checked for 9000 or 8000. The
     * true argument asks the SDK to show its loading view.
     */
    private void pay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = ALIPAY_HANDLER;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Turns the server's WeChat payload into a PayReq and sends it, or shows the server's error
     * message when the payload carries retcode.
     */
    private void wxpay(String wxpay) throws JSONException {
        JSONObject jsonObject;
        jsonObject = new JSONObject(wxpay);
        String appid;
        String noncestr;
        String packageValue;
        String partnerid;
        String prepayid;
        String sign;
        String timestamp;
        // The presence of a retcode key marks an error payload. Without it, the object is read as
        // a prepay order.
        if (!jsonObject.has("retcode")) {
            appid = jsonObject.optString("appid");
            noncestr = jsonObject.optString("noncestr");
            packageValue = jsonObject.optString("package");
            partnerid = jsonObject.optString("partnerid");
            prepayid = jsonObject.optString("prepayid");
            sign = jsonObject.optString("sign");
            timestamp = jsonObject.optString("timestamp");
            // The inherited wxDepost flag is cleared before the request is handed to WeChat.
            wxDepost = false;
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.packageValue = packageValue;
            request.sign = sign;
            api.sendReq(request);
            // The activity finishes right after sendReq, so the WeChat result is not delivered to
            // this screen.
            finish();
        } else {
            Toast.makeText(RechargeActivity.this, "返回错误" + jsonObject.getString("retmsg"), Toast.LENGTH_SHORT).show();
        }
    }

    // 招商银行一网通
    public static String getURLEncoderString(String str) {
        // Returns "" for null input. Otherwise it encodes as UTF-8 form data, for example "a b&c"
        // becomes "a+b%26c".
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

    private void jumpToCMBApp(String requestData) {
        // The request carries both an app-jump route and an H5 route, and one of them is blanked
        // below.
        CMBRequest request = getCMBRequestByInput(requestData);
        // 引导用户跳转链接,不能为空
        if (TextUtils.isEmpty(request.CMBJumpAppUrl)) {
            Toast.makeText(this, "调用失败,cmbJumpUrl不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only one route is left for the SDK: the app URL if the CMB app is installed, otherwise
        // the H5 page.
        if (cmbApi.isCMBAppInstalled()) {
            request.CMBH5Url = "";
        } else {
            request.CMBJumpAppUrl = "";
        }
        try {
            // An IllegalArgumentException from sendReq is shown to the user as a toast and does
            // not crash the screen.
            cmbApi.sendReq(request);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将输入的数据转换为需要的CMBRequest
     *
     */
    private CMBRequest getCMBRequestByInput(String requestData) {
        // requestData is already the encoded "charset=utf-8&jsonRequestData=..." body built in
        // payMoneyByCMB.
        CMBRequest cmbRequest = new CMBRequest();
        cmbRequest.requestData = requestData;
        cmbRequest.CMBJumpAppUrl = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here";//注释：支付跳转URL固定值
        cmbRequest.CMBH5Url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK";//注释：网银H5固定值
        cmbRequest.method = "pay";
        cmbRequest.isShowNavigationBar = true; //是否显示导航栏
        return cmbRequest;
    }

    /**
     * Reached through cmbApi.handleIntent. A respCode of 0 counts as success and any other value
     * as failure, and both are posted to the handler to switch screens.
     */
    @Override
    public void onResp(CMBResponse response) {
        // 处理被调起支付后的返回结果
        if (response.respCode == 0) {
            handler.sendEmptyMessage(CMB_Success);
        } else {
            handler.sendEmptyMessage(CMB_Fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在onActivityResult注册,处理返回的数据
        if (cmbApi != null) {
            // cmbApi is null until initData has run, so results that arrive before the rules load
            // are not handled.
            cmbApi.handleIntent(data, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        // 在onNewIntent注册,处理返回的数据
        if (cmbApi != null) {
            cmbApi.handleIntent(intent, this);
        }
    }
}
