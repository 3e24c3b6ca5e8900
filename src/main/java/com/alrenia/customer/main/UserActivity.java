/*
 * Shows the personal-center screen. Launch extras choose between a logged-out layout with a login
 * button and a logged-in layout with a status badge and a six-entry menu list. While logged in,
 * every onResume reloads the member profile from the server and refreshes the badge, the name and
 * the money shown by the menu adapter. When the returned deposit is zero, it also requests the
 * withdrawable deposit. The fields keep the latest server values, and later menu taps pass them to
 * the wallet, verification and settings screens. initView must run before initData, because
 * initData writes into the views that initView looks up.
 */
package com.alrenia.customer.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrenia.customer.R;
import com.alrenia.customer.adapter.UserMenuAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.alrenia.customer.view.StatusBarTinter;
import com.alrenia.customer.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 个人中心
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    protected ImageView ivBack, ivUserImage, ivStatus;//ivStatus显示用户的认证状态
    protected Button btnLogin;
    /**
     * Holds exactly one inflated child, which is swapped between the logged-out and logged-in
     * content layouts.
     */
    protected LinearLayout llUserContent;
    protected LinearLayout llStatus;
    /**
     * Looked up only inside the logged-in layout, so it stays null while logged out.
     */
    protected RecyclerView rvUserTools;
    /**
     * Created only in initLoginedVD. getMemberInfo and the wallet result both use it, and both
     * happen only on logged-in paths.
     */
    private UserMenuAdapter userMenuAdapter;
    private LinearLayoutManager layoutManager;

    private String token = "";//登录token
    private String username = "";//用户名
    private String custid = "";//用户id
    /**
     * Filled from the account's cashbalance by getMemberInfo.
     */
    private double payAccount = 0;//余额
    private double depositMoney = 0;//押金
    private double voucher = 0;//优惠券
    private String priority = "";//认证状态，1为已认证
    /**
     * Shown on the wallet menu row; it is cash balance plus voucher, with the deposit left out.
     */
    private double moneyTotal = 0;//钱总数
    /**
     * Withdrawable deposit from getCustomer.json, passed to the wallet screen; it stays 0 unless
     * getCustomerInfo succeeds.
     */
    private double getDepositMoney = 0;
    private Toolbar toolbar;
    /**
     * Request code for the wallet screen; goToIntent passes the literal 1, which matches it.
     */
    private static final int UPDATE_MONEY = 1;
    /**
     * Starts from the launch extra, and getMemberInfo sets it true only when verifystatus is "1".
     */
    private boolean isPriority = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_user);
        // Views must be bound first, because initData sets text and visibility on btnLogin and
        // fills llUserContent.
        initView();
        initData();
        customStatusBar();
    }

    @Override
    public void onClick(View v) {
        // Tapping the avatar opens the profile when logged in; otherwise it opens login and closes
        // this screen.
        if (v.getId() == R.id.iv_user_image) {
            if (isLoad) {
                Intent intent = new Intent(UserActivity.this, CustomerInfoActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(UserActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_login) {
            // Acts only when logged out; in the logged-in layout the button shows the username and
            // is made unclickable.
            if (!isLoad) {
                Intent intent = new Intent(UserActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_toolbar.setText("个人中心");
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivUserImage = findViewById(R.id.iv_user_image);
        ivUserImage.setOnClickListener(this);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        llUserContent = findViewById(R.id.ll_user_content);
        toolbar = findViewById(R.id.toolbar);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // All values come from the launching intent; a missing username extra leaves username null
        // until the server reply sets it.
        isLoad = getIntent().getBooleanExtra("isload", false);
        isPriority = getIntent().getBooleanExtra("isPriority",false);
        depositMoney = getIntent().getDoubleExtra("depositMoney", 0);
        moneyTotal = getIntent().getDoubleExtra("moneyTotal", 0);
        username = getIntent().getStringExtra("username");
        // Logged-in mode builds the menu list, while logged-out mode turns the button into the
        // login/register entry.
        if (isLoad) {
            initLoginedVD();
        } else {
            btnLogin.setText(R.string.loginOrRegister);
            btnLogin.setVisibility(View.VISIBLE);
            btnLogin.setClickable(true);
            initUnloginedVD();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen returns to the foreground, so the
        // profile is refetched on every visit while logged in.
        if (isLoad) {
            getMemberInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for UPDATE_MONEY, which comes from the wallet screen, is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_MONEY:
                    //在钱包界面，将余额带过来
                    moneyTotal = data.getDoubleExtra("moneyTotal", 0);
                    userMenuAdapter.setMoney(moneyTotal);
                    userMenuAdapter.notifyDataSetChanged();
                    Log.d("moneyTotal", "" + moneyTotal);
                    break;
            }
        }
    }

    /**
     * 加载未登录时的数据
     */
    private void initUnloginedVD() {
        // Clearing first keeps the layouts from stacking when this is called more than once.
        llUserContent.removeAllViews();
        llUserContent.addView(View.inflate(UserActivity.this, R.layout.content_user_unlogined, null));
        ivUserImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_user_image));
    }

    /**
     * 加载登录后的数据
     */
    private void initLoginedVD() {
        // In logged-in mode the button works as a name label.
        btnLogin.setText(username);
        btnLogin.setVisibility(View.VISIBLE);
        btnLogin.setClickable(false);
        llUserContent.removeAllViews();
        llUserContent.addView(View.inflate(UserActivity.this, R.layout.content_user_logined, null));
        // These views live in the layout that was just added, so they can be found only after
        // addView.
        ivStatus = findViewById(R.id.iv_status);
        llStatus = findViewById(R.id.ll_status);
        setIvStatus(isPriority, depositMoney);
        rvUserTools = findViewById(R.id.rv_user_tools);
        userMenuAdapter = new UserMenuAdapter();
        // Icons and titles are parallel arrays, and positions 0 to 5 must line up with the cases
        // in goToIntent: wallet, voucher, travel, invite, join, setting.
        userMenuAdapter.setIcons(new int[]{R.mipmap.icon_wallet, R.mipmap.icon_voucher, R.mipmap.icon_travel, R.mipmap.icon_yaoqing, R.mipmap.join,
                R.mipmap.icon_setting});
        userMenuAdapter.setTittles(new int[]{R.string.wallet, R.string.voucher, R.string.travel, R.string.invite, R.string.join,
                R.string.setting});
        userMenuAdapter.setMoney(moneyTotal);
        //设置布局管理器
        layoutManager = new LinearLayoutManager(UserActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvUserTools.setLayoutManager(layoutManager);
        rvUserTools.setAdapter(userMenuAdapter);
        //防止数据获取到就出现被滑动
        rvUserTools.setFocusable(false);
        // A tap forwards the row position to goToIntent, and long presses do nothing.
        userMenuAdapter.setOnItemClickLitener(new UserMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                goToIntent(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 设置状态
     */
    private void setIvStatus(boolean priority, double depositMoney) {
        // A positive deposit outranks verification: the badge is hidden and the verified avatar is
        // shown. For example, priority false with deposit 99 still gives the verified avatar and
        // no badge. With no deposit, the badge shows verified or merely signed, and the avatar
        // matches it.
        if (depositMoney > 0) {
            ivStatus.setVisibility(View.GONE);
            ivUserImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_user_verify));
        } else {
            ivStatus.setVisibility(View.VISIBLE);
            if (priority) {
                ivStatus.setImageDrawable(getResources().getDrawable(R.mipmap.user_status_verified));
                ivUserImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_user_verify));
            } else {
                ivStatus.setImageDrawable(getResources().getDrawable(R.mipmap.user_status_signed));
                ivUserImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_user_unverify));
            }
        }
    }

    /**
     * 菜单项的响应事件
     */
    private void goToIntent(int position) {
        switch (position) {
            case 0:
                // The wallet opens only for verified users; anyone else is sent to verification
                // along with the raw status string.
                if (isPriority) {
                    Intent intent = new Intent(UserActivity.this, MyWalletActivity.class);
                    //将用户可提现的押金传递过去
                    intent.putExtra("depositMoney", depositMoney);
                    intent.putExtra("getDepositMoney", getDepositMoney);
                    // Request code 1 equals UPDATE_MONEY, so the wallet's returned total reaches
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(UserActivity.this, VerifyInfoActivity.class);
                    intent.putExtra("priority", priority);
                    startActivity(intent);
                }
                break;
            case 1:
                startActivity(new Intent(UserActivity.this, VoucherActivity.class));
                break;
            case 2:
                startActivity(new Intent(UserActivity.this, RentRecordActivity.class));
                break;
            case 3:
                startActivity(new Intent(UserActivity.this, WXEntryActivity.class));
                break;
            case 4:
                startActivity(new Intent(UserActivity.this, JoinActivity.class));
                break;
            case 5:
                Intent intent = new Intent(UserActivity.this, SettingActivity.class);
                // custid is empty until getMemberInfo has filled it.
                intent.putExtra("custid", custid);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取memberinfo并更新ui
     */
    private void getMemberInfo() {
        if (!NetUtil.hasNet(UserActivity.this)) {
            Toast.makeText(UserActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/getMemberInfo.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("用户信息", response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Status "1" means data and "0" means an error; any other value is ignored.
                    String status = json.optString("status");
                    switch (status) {
                        case "1":
                            //status为1，获取正常数据
                            JSONObject result = json.optJSONObject("result");
                            JSONObject member = result.optJSONObject("member");
                            JSONObject account = result.optJSONObject("account");
                            JSONObject verify = result.optJSONObject("verify");
                            // The result holds member, account and verify objects, and only member
                            // and account are read.
                            priority = member.optString("verifystatus");
                            username = member.optString("membername");
                            custid = member.optString("custid");
                            token = member.optString("token");
                            payAccount = account.optDouble("cashbalance");
                            depositMoney = account.optDouble("deposit");
                            voucher = account.optDouble("voucher");
                            // For example, cashbalance 12.5 and voucher 3 give 15.5; a deposit of
                            // 99 does not change it.
                            moneyTotal = payAccount + voucher ;
                            // The new token is stored under the key "token" through the shared
                            // editor.
                            editor.putString("token", token);
                            editor.apply();
                            // Only the exact string "1" counts as verified, and every other status
                            // clears the flag.
                            switch (priority){
                                case "1":
                                    isPriority = true;
                                    break;
                                default:
                                    isPriority = false;
                                    break;
                            }
                            setIvStatus(isPriority, depositMoney);
                            btnLogin.setText(username);
                            userMenuAdapter.setMoney(moneyTotal);
                            userMenuAdapter.notifyDataSetChanged();
                            // The withdrawable deposit is looked up only when the account deposit
                            // is exactly 0.
                            if (depositMoney == 0) {
                                getCustomerInfo();
                            }
                            break;
                        case "0":
                            //status为0，不正常
                            String errorcode = json.optString("errorcode");
                            // For error code 50001, quickLogin is attempted. On success the whole
                            // member request is retried; on failure isLoad is cleared.
                            if (errorcode.equals("50001")){
                                quickLogin(new QuickLoadCallBack(){

                                    @Override
                                    public void onQuickLoginResult(Boolean isReload) {
                                        if (isReload) {
                                            getMemberInfo();
                                        } else {
                                            // With isLoad false, later onResume calls stop
                                            // refreshing, and the on-screen layout is left as it
                                            // is.
                                            isLoad = false;
                                        }
                                    }
                                });
                            }else{
                                // Any other error also marks the user as logged out and shows the
                                // server's message.
                                isLoad = false;
                                String error = json.optString("msg");
                                Toast.makeText(UserActivity.this, error, Toast.LENGTH_SHORT).show();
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
     * 获取可提现的押金
     */
    private void getCustomerInfo() {
        if (!NetUtil.hasNet(UserActivity.this)) {
            Toast.makeText(UserActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/open/getCustomer.json");
        // Called only from a successful getMemberInfo, after custid has been set.
        params.addBodyParameter("custid", custid);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    switch (status) {
                        case "1":
                            //status为1，获取正常数据
                            JSONObject result = json.optJSONObject("result");
                            JSONObject customer = result.optJSONObject("customer");
                            // Kept for the next wallet launch and not shown on this screen.
                            getDepositMoney = customer.optDouble("deposit");
                            break;
                        case "0":
                            //status为0，不正常
                            String errorcode = json.optString("errorcode");
                            if (errorcode.equals("50001")){
                                // Same retry pattern as getMemberInfo, except a failed quick login
                                // shows the login notice and leaves isLoad unchanged.
                                quickLogin(new QuickLoadCallBack(){

                                    @Override
                                    public void onQuickLoginResult(Boolean isReload) {
                                        if (isReload) {
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            }else{
                                String error = json.optString("msg");
                                Toast.makeText(UserActivity.this, error, Toast.LENGTH_SHORT).show();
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
     * 设置沉浸式状态栏
     */
    private void customStatusBar() {
        // The translucent flag is applied on KitKat and later, then the tinter colors the status
        // bar behind the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarTinter tintManager = new StatusBarTinter(this);
        tintManager.setTranslucent(true);
        tintManager.setDarkMode(true);
        tintManager.setColor(Color.parseColor("#8DD9FF"));
    }

    //透明化状态栏
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were; this screen always passes true.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
