/*
 * Shows the user's wallet and takes a deposit payment, inflating one of two screens into
 * rlContentWallet: a balance screen when a cash or frozen deposit is held, and a payment screen
 * when neither is. Each onResume reloads member info from the server, first reporting the last
 * payment when payClick is set. It stores the balances in fields and posts SET_CUSTOMER_INFO, so
 * initContentView rebuilds the screen and starts the refund, month-card and coupon queries.
 * Deposit payment runs through the main-thread handler: CREATE_DEPOSITE places an Alipay or WeChat
 * order, and the Alipay SDK runs on its own thread and sends its result back as ALIPAY_HANDLER.
 * The payClick, clickFlag and isFastDoubleClick guards keep repeated taps from placing duplicate
 * orders, and going back returns moneyTotal as the activity result.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

import com.alipay.sdk.app.PayTask;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DateUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 我的钱包
 */
public class MyWalletActivity extends LocationBaseActivity implements View.OnClickListener {

    private final int REQUSET_DEPOSIT = 5;
    protected RelativeLayout rlContentWallet;
    protected TextView tvMoney;
    protected TextView tvDepositMoney;
    protected TextView tvDeposit;
    protected Button btnSave;
    protected Button btnFreeDeposit;
    protected ImageView ivWxChecked;
    protected ImageView ivAliChecked;
    protected RelativeLayout rlAlipay;
    protected RelativeLayout rlWxpay;
    protected RelativeLayout rl_money;
    protected RelativeLayout rl_cuppon_card;
    protected RelativeLayout rel_change;
    private TextView tv_cuppon;

    private double payAccount = 0.00;// 可用余额
    private double depositMoney = 0.00;// 保证金金额
    private double freedepositMoney = 0.00;// freedepositMoney 蚂芝信用保证金
    private double getDepositMoney = 0.00;// 缴纳保证金金额
    private double moneyTotal = 0.00;// 总金额
    private double voucher = 0.00;// 优惠券
    /**
     * Filled from the member record by getMemberInfo and posted by getCustomerInfo; until the
     * first member response it keeps its initial value.
     */
    private String custid = "";
    private TextView tvDetail;
    /**
     * Starts true and gates the pay, free-deposit, buy, exchange and coupon clicks; setFlag clears
     * it, and TimeThread sets it true again after 30 seconds.
     */
    private boolean clickFlag = true;

    /**
     * The month-card record from the last member response. It is null until that response arrives
     * or when the response has none, and getMonthCardRule reads its endtime and freetime.
     */
    private JSONObject monthcard;

    /**
     * Static, so the 3-second window in isFastDoubleClick is shared by every instance of this
     * activity.
     */
    private static long lastClickTime;
    ImageView button_buy;
    /**
     * Result of DateUtil.getCardTime for the card's endtime, shown as the remaining-days count.
     */
    private long cardDay;

    protected TextView tv_card;
    protected TextView tv_card1;
    protected TextView tv_card2;

    String fundauth;
    private String disabled;
    private String freetime;
    String fundAuthCreditScore;

    private int payType = 0;// 0为支付宝，1为微信
    private int price = 0;
    ////////////////微信支付////////////////
    private IWXAPI api;

    /**
     * Reassigned by both queryRefundDeposit (refund rows) and getMonthCardRule (card rules). Each
     * reads it only inside its own callback, right after assigning it.
     */
    ArrayList<JSONObject> orderList;
    /**
     * True only when the last month-card rule list was non-empty; while it is false the buy button
     * does nothing.
     */
    boolean isHaveCard = false;
    /**
     * True while the newest refund row has status WAIT. It makes a tap on the deposit amount show
     * a dialog instead of opening the refund screen.
     */
    boolean isTuibao = false;
    private ImageView qxk_img;
    /**
     * Last advert image downloaded for the balance screen; it stays null when the download fails.
     */
    Bitmap ggBitmap;
    /**
     * Message codes for handler. GET_CASHBACK_INFO and GET_MEMBER_INFO both lead to getMemberInfo,
     * and SET_CUSTOMER_INFO rebuilds the screen from the fields that method filled.
     */
    private final int SET_CUSTOMER_INFO = 1;
    private final int SET_DEPOSIT_MONEY = 2;
    private final int GET_CASHBACK_INFO = 4;
    private final int GET_MEMBER_INFO = 9;
    private final int REQUEST_RECHARGE = 3;
    /**
     * ALIPAY_HANDLER carries the Alipay result map from the payment thread; CREATE_DEPOSITE places
     * a deposit order according to payType.
     */
    private static final int ALIPAY_HANDLER = 6;
    private static final int CREATE_DEPOSITE = 7;
    private static final int PAYINFO_HANDLER = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_wallet);
        // The WeChat API object is registered here so that wxpay can later send a payment request
        // through it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // initData must run first: initContentView, reached from initView, reads the deposit
        // amounts that initData takes from the intent.
        initData();
        initView();
    }

    private void initData() {

        // Amounts from the caller default to 0.00 when absent; getMemberInfo later overwrites
        // depositMoney and freedepositMoney with server values.
        depositMoney = getIntent().getDoubleExtra("depositMoney", 0.00);
        freedepositMoney = getIntent().getDoubleExtra("freedepositMoney", 0.00);
        getDepositMoney = getIntent().getDoubleExtra("getDepositMoney", 0.00);
        // The deposit-recharge title is used only when neither a cash deposit nor a frozen deposit
        // is positive, which matches the screen initContentView picks.
        if (!(depositMoney > 0.00) && !(freedepositMoney > 0.00)) {
            initToolbar(true, "", "押金充值");
        } else {
            initToolbar(true, "", "我的钱包");
        }
    }

    private void initView() {
        tvDetail = findViewById(R.id.tv_detail);
        tvDetail.setOnClickListener(this);
        // The toolbar back arrow returns moneyTotal to the caller as RESULT_OK, the same as
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("moneyTotal", moneyTotal);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Every later screen is inflated into this container and replaces what it held.
        rlContentWallet = findViewById(R.id.rl_content);
        initContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // payClick is still set when the user comes back from a payment started here, so the last
        // payment is reported first and member info is reloaded after it. Otherwise GET_MEMBER_INFO
        // reloads member info directly.
        if(payClick){
            notifyLastPayment();
        }else{
            handler.sendEmptyMessage(GET_MEMBER_INFO);
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("moneyTotal", moneyTotal);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_detail) {// 交易明细
            startActivity(new Intent(this, RecodDetailActivity.class));

        } else if (v.getId() == R.id.tv_deposit_money) {// 退保证金
            // The 3-second guard applies only to this tap; the payment buttons use clickFlag and
            // payClick instead.
            if (isFastDoubleClick()) {
                return;
            }
            //查看退款状态
            if(!isTuibao){
                Intent intent = new Intent(this, TuiDepostActivity.class);
                // tag tells the refund screen whether a cash deposit is held. It is false for an
                // account that holds only a frozen deposit. Before the refund query answers,
                // isTuibao is false, so this screen opens.
                if (depositMoney > 0) {
                    intent.putExtra("tag", true);
                } else {
                    intent.putExtra("tag", false);
                }
                startActivity(intent);
            }else{
                DialogUtil.showAlerDialog(this);
            }

        } else if (v.getId() == R.id.rl_money) {// 充值
            startActivity(new Intent(this, RechargeActivity.class));
        } else if (v.getId() == R.id.btn_save) {// 确认支付
            // Both clickFlag and payClick must allow it. payClick stays set until an Alipay result,
            // a refused order or the next onResume clears it, and taps in the meantime only show a toast.
            if (clickFlag) {
                if(!payClick){
                    payClick=true;
                    handler.sendEmptyMessage(CREATE_DEPOSITE);
                }else{
                    Toast.makeText(this,"您的充值过于频繁,请稍后再试",Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.btn_nosave) {//蚂芝信用授权
            // Deposit-free authorization shares payClick with the deposit button, so a pending
            // flow from either one blocks the other.
            if (clickFlag) {
                if(!payClick){
                    payClick=true;
                    freeze();
                }else{
                    Toast.makeText(this,"您的充值过于频繁,请稍后再试",Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.rl_alipay) {// 支付宝
            // payType is read when CREATE_DEPOSITE is handled and when initDepositContent
            // re-inflates the checkmarks; these two rows exist only in the no-deposit layout.
            payType = 0;
            ivWxChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivAliChecked.setBackgroundResource(R.mipmap.icon_duihao);
        } else if (v.getId() == R.id.rl_wxpay) {// 微信
            payType = 1;
            ivAliChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivWxChecked.setBackgroundResource(R.mipmap.icon_duihao);
        } else if (v.getId() == R.id.button_buy) {

            // Opens the purchase screen only while the month-card rule list is non-empty and
            // clickFlag is set.
            if (clickFlag && isHaveCard) {
                Intent intent = new Intent(this, BuyCardActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.rel_change) {//兑换骑行卡
            if (clickFlag) {
                Intent intent = new Intent(this, ExchangeCardActivity.class);
                intent.putExtra("style", 0);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.rl_cuppon_card) {//优惠券
            if (clickFlag) {
                Intent intent = new Intent(this, VoucherActivity.class);
                startActivity(intent);
            }

        }

    }

    /**
     * Disables every click branch that checks clickFlag; TimeThread sets the flag true again 30
     * seconds after it starts.
     */
    synchronized private void setFlag() {
        clickFlag = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return for REQUEST_RECHARGE triggers a reload; any other request code,
        // or a cancelled result, is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_RECHARGE) {
                handler.sendEmptyMessage(GET_CASHBACK_INFO);
            }

        }
    }

    /**
     * Created while the activity is constructed on the main thread, so every message below runs
     * there. getMemberInfo's callback and the Alipay thread post here so that views are touched
     * only on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case SET_CUSTOMER_INFO:
                    initContentView();
                    break;
                case SET_DEPOSIT_MONEY:
                    initDepositContent();
                    break;
                case GET_CASHBACK_INFO:
                    getMemberInfo();
                    break;
                case GET_MEMBER_INFO:
                    getMemberInfo();
                    break;
                case ALIPAY_HANDLER://支付宝支付
                    // payClick is cleared for every Alipay outcome, so the next onResume skips
                    // notifyLastPayment and a new payment can start.
                    payClick = false;
                    // msg.obj is the map payV2 returned; PayResult reads the status and result
                    // text from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 shows the success toast and reloads member info, so the new
                    // deposit switches the screen. Status 8000 only reports that the result is
                    // being confirmed, and any other status is shown as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MyWalletActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        payTimer();
                        MyWalletActivity.this.handler.sendEmptyMessage(GET_MEMBER_INFO);

                    } else if(TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(MyWalletActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    }else { // 支付失败
                        Toast.makeText(MyWalletActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                case CREATE_DEPOSITE:
                    // A payType other than 0 or 1 places no order.
                    if (payType == 0) {// 支付宝
                        createDepositMoneyOrder();
                    } else if (payType == 1) {//微信
                        wxDepositMoneyOrder();
                    }
                    break;
            }
        }
    };

    /**
     * Reports a tap as too fast when it comes within 3000 ms of the last accepted tap. Only
     * accepted taps move lastClickTime, so a run of quick taps cannot stretch the window. Example:
     * with a tap accepted at 10000 ms, a tap at 12000 gives 2000 and is rejected, while one at
     * 13500 gives 3500 and is accepted. A difference of 0 or below counts as not fast.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean isFast = false;
        if (0 < timeD && timeD < 3000) {
            isFast = true;
        } else {
            lastClickTime = time;
        }

        return isFast;
    }

    /**
     * Picks the screen from the deposit fields. With a deposit held, it inflates the balance
     * layout, binds its views, then starts the advert download and the refund, month-card and
     * coupon queries; their callbacks write into the views bound here. With no deposit,
     * initDepositContent shows the payment screen. This runs again on every SET_CUSTOMER_INFO, so
     * each reload repeats the download and the queries.
     */
    private void initContentView() {

        if (depositMoney > 0.00 || freedepositMoney > 0.00) {// 已缴纳
            initToolbar(true, "", "我的钱包");
            // Clearing first keeps repeated calls from stacking a second layout on top of the
            // first.
            rlContentWallet.removeAllViews();
            rlContentWallet.addView(View.inflate(MyWalletActivity.this, R.layout.content_wallet_isdeposit, null));
            tvMoney = findViewById(R.id.tv_money);
            qxk_img = findViewById(R.id.qxk_img);
            // moneyTotal is cash balance plus voucher from the last member response, or 0.00
            // before one arrives.
            tvMoney.setText("¥ " + decimalShow.format(moneyTotal) + ", ");
            button_buy = findViewById(R.id.button_buy);
            button_buy.setOnClickListener(this);
            tvDepositMoney = findViewById(R.id.tv_deposit_money);
            tv_card1 = findViewById(R.id.tv_card1);
            tv_card2 = findViewById(R.id.tv_card2);
            
            tvDepositMoney.setOnClickListener(this);
            // The advert image name comes from MainActivity.custid, not from this activity's
            // custid field.
            final String ggUrl = "https://www.rentservice.example/static/images/adver/card/" + MainActivity.custid + ".png";
            // Captured locally so that the UI callback sets the view from this inflation, even if
            // a later rebuild rebinds qxk_img.
            final ImageView img = qxk_img;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getPhoto does network I/O, so it runs off the main thread. The bitmap is
                    // applied back on the UI thread, and a null result leaves the background as it
                    // was.
                    final Bitmap bitmap = getPhoto(ggUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ggBitmap = bitmap;
                            if (ggBitmap != null) {
                                BitmapDrawable bd = new BitmapDrawable(ggBitmap);
                                img.setBackground(bd);
                            }
                        }
                    });
                }
            }).start();

            // A cash deposit takes precedence: any nonzero depositMoney shows the amount with the
            // withdraw label, and only an account holding just a frozen deposit gets the
            // release-authorization text. queryRefundDeposit may later replace this label with the
            // processing text.
            if (depositMoney == 0.00) {
                if (freedepositMoney != 0.00) {
                    tvDepositMoney.setText("芝麻信用免押解除授权");
                }
            } else {
                tvDepositMoney.setText("¥ " + decimalShow.format(depositMoney) + ", 提现");
            }

            //查看退款状态
            queryRefundDeposit();

            rl_money = findViewById(R.id.rl_money);
            rl_money.setOnClickListener(this);
            rel_change = findViewById(R.id.rel_change);
            rel_change.setOnClickListener(this);
            rl_cuppon_card = findViewById(R.id.rl_cuppon_card);
            rl_cuppon_card.setOnClickListener(this);
            tv_cuppon = findViewById(R.id.tv_cuppon);

            // Needs button_buy, tv_card1 and tv_card2 bound above, and reads monthcard from the
            // last member response.
            getMonthCardRule();

            // Its response fills tv_cuppon, which is bound just above.
            queryCoupon();

        } else {// 未缴纳
            initDepositContent();
        }

    }

    /**
     * Downloads the image at path and decodes it, returning null on any exception, including a
     * network failure. The reported content length sets the read-buffer size; BufferedInputStream
     * rejects a size of 0 or less, so a response with no length (-1) also ends in null. A body
     * that cannot be decoded makes decodeStream return null.
     */
    public Bitmap getPhoto(String path) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            int fileLength = ((HttpURLConnection) connection).getContentLength();//获得服务器上该文件的长度
            connection.connect();
            InputStream stream = connection.getInputStream();
            BufferedInputStream bs = new BufferedInputStream(stream, fileLength);
            bitmap = BitmapFactory.decodeStream(bs);
            bs.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shown while no deposit is held. The checkmarks are restored from payType so the chosen
     * method survives re-inflation.
     */
    private void initDepositContent() {
        // Clearing first replaces the balance layout when a member reload finds no deposit.
        rlContentWallet.removeAllViews();
        rlContentWallet.addView(View.inflate(this, R.layout.content_wallet_nodeposit, null));
        tvDeposit = findViewById(R.id.tv_deposit);
        ivWxChecked = findViewById(R.id.iv_wx_checked);
        ivAliChecked = findViewById(R.id.iv_ali_checked);
        rlAlipay = findViewById(R.id.rl_alipay);
        rlAlipay.setOnClickListener(this);
        rlWxpay = findViewById(R.id.rl_wxpay);
        rlWxpay.setOnClickListener(this);
        if (payType == 0) {// 支付宝
            ivWxChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivAliChecked.setBackgroundResource(R.mipmap.icon_duihao);
        } else if (payType == 1) {// 微信
            ivAliChecked.setBackgroundResource(R.mipmap.icon_duihao_no);
            ivWxChecked.setBackgroundResource(R.mipmap.icon_duihao);
        }

        // Its response writes tvDeposit, bound above, and btnFreeDeposit, bound just below.
        getCustomerInfo();

        btnSave = findViewById(R.id.btn_save);
        btnFreeDeposit = findViewById(R.id.btn_nosave);
        btnSave.setOnClickListener(this);
        btnFreeDeposit.setOnClickListener(this);
    }

    //查询用户信息
    private void getMemberInfo() {
        // Loads the member record and account balances, stores them in fields and posts
        // SET_CUSTOMER_INFO so that the screen is rebuilt on the main thread. The progress dialog
        // is dismissed as soon as any response arrives.
        DialogUtil.showProgressDialog(this, "加载中");
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/member/getMemberInfo.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    DialogUtil.dismissProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONObject member = result.optJSONObject("member");
                            JSONObject account = result.optJSONObject("account");
                            monthcard = result.optJSONObject("monthcard");
                            // The custid stored here is what getCustomerInfo later posts.
                            custid = member.optString("custid");

                            Log.d("----", result.toString());
                            // optDouble yields NaN for a missing key, and NaN > 0.00 is false, so
                            // a missing deposit field sends initContentView to the payment screen.
                            payAccount = account.optDouble("cashbalance");
                            depositMoney = account.optDouble("deposit");
                            freedepositMoney = account.optDouble("freezedeposit");
                            voucher = account.optDouble("voucher");
                            // Example: a cash balance of 12.5 and a voucher of 3.0 give a
                            // moneyTotal of 15.5, which is both shown and returned to the caller
                            // when the user goes back.
                            moneyTotal = payAccount + voucher;
                            handler.sendEmptyMessage(SET_CUSTOMER_INFO);
                            break;
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            // Error 50001 starts a quick login and, if it succeeds, calls this
                            // method again. A failed login or any other error clears isLoad, and
                            // other errors also show the server message.
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getMemberInfo();
                                        } else {
                                            isLoad = false;
                                        }
                                    }
                                });
                            } else {
                                isLoad = false;
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * 充值成功后查询账号的余额
     */
    private  void notifyLastPayment(){
        // Posts to the last-payment endpoint, then reloads member info whatever the response says,
        // so a finished deposit shows up. payClick is cleared before the request, so the next
        // onResume goes straight to the member reload.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        payClick=false;
        DialogUtil.showProgressDialog(this, "加载中");
        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/member/account/notifyLastPayment.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                DialogUtil.dismissProgressDialog();
                MyWalletActivity.this.handler.sendEmptyMessage(GET_MEMBER_INFO);
            }
        });
    }

    /**
     * 押金充值订单
     */
    private void createDepositMoneyOrder() {
        // With no network it starts TimeThread, shows a toast and places no order; payClick stays
        // set until the next onResume clears it.
        if (!NetUtil.hasNet(this)) {
            new TimeThread().start();
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/member/account/deposit.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {

                        // Status 1 hands result.url to the Alipay SDK as the order string. Status
                        // 0 clears payClick, so the button works again, and shows the server
                        // message. Other statuses and parse failures leave payClick set.
                        case "1":
                            String url = jsonObject.optJSONObject("result").optString("url");
                            pay(url);
                            break;
                        case "0":
                            payClick = false;
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(MyWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

//蚂芝信用
    private void freeze() {

        // Requests a deposit pre-authorization order; the same network guard and payClick handling
        // as in createDepositMoneyOrder apply.
        if (!NetUtil.hasNet(this)) {
            new TimeThread().start();
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/deposit/freeze.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("创建保证金预授权订单", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {

                        case "1":
                            // For this order the string comes from result.orderstring and is also
                            // paid through pay.
                            String  orderString = jsonObject.optJSONObject("result").optString("orderstring");
                            pay(orderString);
                            break;
                        case "0":
                            payClick = false;
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(MyWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //调用微信支付
    private void wxDepositMoneyOrder() {

        // Same network guard as the Alipay order. The toast tells the user the order is being
        // fetched before the request goes out.
        if (!NetUtil.hasNet(this)) {
            new TimeThread().start();
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/member/account/wxpayDeposit.json");
        Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {

                        case "1":
                            // result.wxpay holds JSON text that wxpay parses; a JSONException
                            // thrown there is caught below and leaves payClick set.
                            String wxpayInfo = jsonObject.optJSONObject("result").optString("wxpay");
                            wxpay(wxpayInfo);
                            break;
                        case "0":
                            payClick = false;
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(MyWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //退款状态的查询
    private void queryRefundDeposit() {
        // Fetches the first page of up to 150 refund rows and checks only the first row. When its
        // refundstatus is WAIT, the deposit label switches to the processing text and isTuibao is
        // set; an empty list or any other status clears isTuibao. Error 50001 is ignored here,
        // while other errors show the server message.
        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/member/account/queryRefundDeposit.json");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pageSize", "150");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {

                        case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            orderList = FormatUtil.jsonArrayToArrayListJSONObject(result
                                    .optJSONArray("rows"));

                            if (!orderList.isEmpty() && orderList.get(0).optString("refundstatus").equals("WAIT")) {//退款中
                                tvDepositMoney.setText("提现处理中");
                                isTuibao = true;
                            } else {//没有退款
                                isTuibao = false;
                            }
                            break;
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            if (!errorcode.equals("50001")) {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //调用支付宝支付
    private void pay(final String orderString) {

        // payV2 returns only when the payment flow ends, so it runs on a new thread. The result
        // map goes back through handler as ALIPAY_HANDLER, where payClick is cleared and the
        // outcome is shown. The true argument asks the SDK to show its loading view.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MyWalletActivity.this);
                Map<String, String> result = alipay.payV2(orderString, true);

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
     * Loads the deposit amount and the deposit-free offer for custid. The free-deposit button is
     * hidden unless fundauth is "1", but its text is still set. The amount is joined as a raw
     * double, so 99 shows as "¥ 99.0". Error 50001 retries after a quick login or shows the login
     * notice.
     */
    private void getCustomerInfo() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/open/getCustomer.json");
        params.addBodyParameter("custid", custid);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {

                Log.i("获取加盟商信息", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {

                        case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONObject customer = result.optJSONObject("customer");
                            // Overwrites the getDepositMoney value that initData took from the
                            // intent.
                            getDepositMoney = customer.optDouble("deposit");
                            fundauth = customer.optString("fundauth");
                            fundAuthCreditScore = result.optString("fundAuthCreditScore");
                            if(!fundauth.equals("1")){
                                btnFreeDeposit.setVisibility(View.GONE);
                            }
                            btnFreeDeposit.setText("芝麻信用≥" + fundAuthCreditScore + "免押金");
                            tvDeposit.setText("¥ " + getDepositMoney);
                            break;
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //打开微信支付界面
    private void wxpay(String wxpayInfo) throws JSONException {

        // A retcode key marks an error reply: payClick is cleared and retmsg is shown, and a
        // missing retmsg throws JSONException to the caller's catch. Otherwise each field is
        // copied into PayReq and sent through api, and payClick stays set, so the next onResume
        // reports the last payment.
        JSONObject json = new JSONObject(wxpayInfo);
        if (!json.has("retcode")) {
            String appid = json.optString("appid");
            Log.e("appid:", appid);
            wxDepost = true;
            PayReq payReq = new PayReq();
            payReq.appId = appid;
            payReq.partnerId = json.optString("partnerid");
            payReq.prepayId = json.optString("prepayid");
            payReq.nonceStr = json.optString("noncestr");
            payReq.timeStamp = json.optString("timestamp");
            payReq.packageValue = json.optString("package");
            payReq.sign = json.optString("sign");
            api.sendReq(payReq);
        } else {
            payClick = false;
            Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
            Toast.makeText(MyWalletActivity.this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
        }
    }

    //月卡详情
    private void getMonthCardRule() {
        // Loads the current month-card rules and sets the buy-button image and the two card lines
        // from them and from monthcard. An empty rule list means no offer: the button shows nobuy
        // and isHaveCard is false. A non-empty list allows buying, with buyagain for a card holder
        // and buynow otherwise.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/member/account/getMonthCardRules.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("正在查询月卡信息", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {

                        case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            orderList = FormatUtil.jsonArrayToArrayListJSONObject(result
                                    .optJSONArray("rule"));

                            if (orderList.size() == 0) {
                                if(monthcard!=null){
                                    // optString gives "" for a missing endtime, so a card record
                                    // without one is handled the same as having no card.
                                    if(!monthcard.optString("endtime").equals("")){
                                        //有月卡没在活动时间内
                                        button_buy.setBackgroundResource(R.mipmap.nobuy);
                                        cardDay = DateUtil.getCardTime(monthcard.optString("endtime"));
                                        tv_card1.setText("剩余天数 : "+cardDay+"天");
                                        // freetime is divided by 60 using integer division, so
                                        // 1800 shows 30 and 90 shows 1.
                                        tv_card2.setText("八戒骑行卡 · 每天免费骑行"+monthcard.optInt("freetime")/60+"分钟");
                                    }else{
                                        button_buy.setBackgroundResource(R.mipmap.nobuy);
                                        tv_card1.setText("您所在的区域目前");
                                        tv_card2.setText("八戒骑行卡");
                                    }
                                }else{
                                    button_buy.setBackgroundResource(R.mipmap.nobuy);
                                    tv_card1.setText("您所在的区域目前");
                                    tv_card2.setText("八戒骑行卡");
                                }

                                isHaveCard = false;
                            } else {//有活动
                                isHaveCard = true;
                                if(monthcard!=null){
                                    if(!monthcard.optString("endtime").equals("")){
                                        //有月卡在活动时间内
                                        button_buy.setBackgroundResource(R.mipmap.buyagain);
                                        cardDay = DateUtil.getCardTime(monthcard.optString("endtime"));
                                        tv_card1.setText("剩余天数 : "+cardDay+"天");
                                        tv_card2.setText("八戒骑行卡 · 每天免费骑行"+monthcard.optInt("freetime")/60+"分钟");
                                    }else{
                                        tv_card1.setText("限时优惠进行中");
                                        tv_card2.setText("八戒骑行卡");
                                        button_buy.setBackgroundResource(R.mipmap.buynow);
                                    }
                                }else{// 没有购买月卡
                                    tv_card1.setText("限时优惠进行中");
                                    tv_card2.setText("八戒骑行卡");
                                    button_buy.setBackgroundResource(R.mipmap.buynow);
                                }

                            }

                            break;
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            if (errorcode.equals("50001")) {// 未登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getMonthCardRule();// 成功，加载数据
                                        } else {
                                            showLoginNotice();// 失败，显示登录界面
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //优惠券
    private void queryCoupon() {
        // Unlike the other loaders, this one returns at once when there is no network.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.rentservice.example/android/appmember/coupon/queryCoupon.json");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pageSize", "15");
        doHttp(params, new NetUtil.CallBack() {

            @Override
            public void onResponse(String response) {
                Log.i("正在查询代金券信息", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status is read with getString, so a reply without it throws, and the
                    // exception is only printed.
                    String status = jsonObject.getString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            int count = result.optInt("total");
                            // Example: a total of 4 shows "4张", while 0 or a negative total shows
                            // "0张".
                            if (count > 0) {
                                tv_cuppon.setText(count + "张");
                            } else {
                                tv_cuppon.setText("0张");
                            }
                            break;
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            if (errorcode.equals("50001")) {// 未登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            queryCoupon();// 成功，加载数据
                                        } else {
                                            showLoginNotice();// 失败，显示登录界面
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Sets clickFlag back to true 30 seconds after it starts; it is started when an order cannot
     * be placed for lack of network. An interruption during the sleep is caught and leaves
     * clickFlag unchanged.
     */
    private class TimeThread extends Thread {
        public void run() {
            try {
                Thread.sleep(30000);
                clickFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
