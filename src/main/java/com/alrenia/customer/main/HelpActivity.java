/*
 * Drives a help screen that shows a tabbed list of numbered questions and offers two ways to reach
 * support. initView binds every tappable view to one click handler, onClick. Depending on the
 * view, onClick opens HelpDetActivity with a question number, switches which of five category
 * panels is shown, opens the Unicorn online service screen, or shows a dialog of support phone
 * numbers. onCreate starts two network requests that do not depend on each other: one loads member
 * details into fields, and the other loads a comma-separated phone string into servicetel.
 * showServerPhoneDialog and its item clicks read servicetel when they run, and split it through
 * getPhoneList.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.alrenia.customer.R;
import com.alrenia.customer.adapter.ServerPhoneAdapter;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.AppUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 帮助中心
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Indicator images for the five category tabs. onClick makes one of them VISIBLE and the other
     * four INVISIBLE, so the hidden ones still keep their layout space.
     */
    protected ImageView img_bott1;//车辆信息
    protected ImageView img_bott2;//优惠抵扣
    protected ImageView img_bott3;//退回押金
    protected ImageView img_bott4;//我的账户
    protected ImageView img_bott5;//抢购月卡
    /**
     * Question rows. Tapping tv_linN opens HelpDetActivity with whichquestion set to the string
     * "N". tv_lin4 is declared as a RelativeLayout and the others as LinearLayout, so the view
     * types in the layout must keep matching these declarations or the assignments in initView
     * fail at runtime.
     */
    protected LinearLayout tv_lin1;
    protected LinearLayout tv_lin2;
    protected LinearLayout tv_lin3;
    protected RelativeLayout tv_lin4;
    protected LinearLayout tv_lin5;
    protected LinearLayout tv_lin6;
    protected LinearLayout tv_lin7;
    protected LinearLayout tv_lin8;
    protected LinearLayout tv_lin9;
    protected LinearLayout tv_lin10;
    protected LinearLayout tv_lin11;
    protected LinearLayout tv_lin12;
    protected LinearLayout tv_lin13;
    protected LinearLayout tv_lin14;
    protected LinearLayout tv_lin15;
    protected LinearLayout tv_lin16;
    protected LinearLayout tv_lin17;
    protected LinearLayout tv_lin18;
    protected LinearLayout tv_lin19;
    protected LinearLayout tv_lin20;
    protected LinearLayout tv_lin21;
    protected LinearLayout tv_lin22;
    /**
     * Category panels. onClick shows one of them and sets the other four to GONE, so hidden panels
     * take no space at all.
     */
    protected RelativeLayout lin_cheliang;//车辆信息
    protected RelativeLayout lin_yajin;//退回押金
    protected RelativeLayout lin_zhanghu;//我的账户
    protected RelativeLayout lin_youhui;//优惠抵扣
    protected RelativeLayout lin_yueka;//月卡
    /**
     * Tab images. Each one selects its matching img_bott indicator and lin_ panel in onClick.
     */
    protected ImageView img1;//车辆信息
    protected ImageView img2;//优惠抵扣
    protected ImageView img3;//退回押金
    protected ImageView img4;//我的账户
    protected ImageView img5;//抢购月卡
    /**
     * Taken from account.deposit in the member info response. optDouble gives NaN when that key is
     * absent.
     */
    private double depositMoney = 0.0;
    private String priority = ""; //认证状态
    protected RelativeLayout ll_yajin_chongzhi;
    protected RelativeLayout ll_post_car_problem;
    protected ImageView help_kefu;
    /**
     * Set to true only when the member's verifystatus is "1". Any other value sets it to false.
     */
    private boolean isPriority = false;
    /**
     * Rule texts for billing and related topics. They open HelpDetActivity with question numbers
     * 32 to 35, which do not continue on from the row numbers 1 to 22.
     */
    private TextView tv_jifei, tv_zuche, tv_huanche, tv_youhui;
    /**
     * Comma-separated support numbers written by getServerPhone. The value stays at its initial
     * value until that response arrives, and getPhoneList splits whatever the field holds at the
     * moment it is called.
     */
    private String servicetel = "";
    /**
     * First read from the "custid" intent extra in initView. A successful member info response
     * later overwrites it with member.custid.
     */
    private String custid="";
    /**
     * Replaced with a new adapter every time showServerPhoneDialog opens the dialog.
     */
    private ServerPhoneAdapter serverPhoneAdapter;
    private ImageView help_call;
    /**
     * Holds the most recent split of servicetel and is overwritten on every getPhoneList call.
     */
    String phones[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before getServerPhone, because it reads the custid that
        // getServerPhone posts. initData and getServerPhone both start asynchronous requests, and
        // nothing here fixes which response arrives first.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help);
        initView();
        initData();
        getServerPhone();
    }

    /**
     * Finds each view and registers this activity as its click listener. A view added to the
     * layout needs a findViewById call and a setOnClickListener call here, plus a branch in
     * onClick, before it responds to taps.
     */
    private void initView() {
        initToolbar(true, "", "我的客服");
        // getStringExtra returns null when the launching intent carries no "custid" extra.
        custid=getIntent().getStringExtra("custid");
        help_call=findViewById(R.id.help_call);
        tv_lin1 = findViewById(R.id.tv_lin1);
        tv_lin2 = findViewById(R.id.tv_lin2);
        tv_lin3 = findViewById(R.id.tv_lin3);
        tv_lin4 = findViewById(R.id.tv_lin4);
        tv_lin5 = findViewById(R.id.tv_lin5);
        tv_lin6 = findViewById(R.id.tv_lin6);
        tv_lin7 = findViewById(R.id.tv_lin7);
        tv_lin8 = findViewById(R.id.tv_lin8);
        tv_lin9 = findViewById(R.id.tv_lin9);
        tv_lin10 = findViewById(R.id.tv_lin10);
        tv_lin11 = findViewById(R.id.tv_lin11);
        tv_lin12 = findViewById(R.id.tv_lin12);
        tv_lin13 = findViewById(R.id.tv_lin13);
        tv_lin14 = findViewById(R.id.tv_lin14);
        tv_lin15 = findViewById(R.id.tv_lin15);
        tv_lin16 = findViewById(R.id.tv_lin16);
        tv_lin17 = findViewById(R.id.tv_lin17);
        tv_lin18 = findViewById(R.id.tv_lin18);
        tv_lin19 = findViewById(R.id.tv_lin19);
        tv_lin20 = findViewById(R.id.tv_lin20);
        tv_lin21 = findViewById(R.id.tv_lin21);
        tv_lin22 = findViewById(R.id.tv_lin22);
        help_kefu = findViewById(R.id.help_kefu);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        img5 = findViewById(R.id.img5);
        tv_jifei = findViewById(R.id.tv_jifei);//计费规则
        tv_zuche = findViewById(R.id.tv_zuche);
        tv_huanche = findViewById(R.id.tv_huanche);
        tv_youhui = findViewById(R.id.tv_youhui);
        tv_jifei.setOnClickListener(this);
        tv_zuche.setOnClickListener(this);
        tv_huanche.setOnClickListener(this);
        tv_youhui.setOnClickListener(this);
        img_bott1 = findViewById(R.id.img_bott1);
        img_bott2 = findViewById(R.id.img_bott2);
        img_bott3 = findViewById(R.id.img_bott3);
        img_bott4 = findViewById(R.id.img_bott4);
        img_bott5 = findViewById(R.id.img_bott5);
        lin_cheliang = findViewById(R.id.lin_cheliang);
        lin_youhui = findViewById(R.id.lin_youhui);
        lin_yajin = findViewById(R.id.lin_yajin);
        lin_zhanghu = findViewById(R.id.lin_zhanghu);
        lin_yueka = findViewById(R.id.lin_yueka);
        tv_lin1.setOnClickListener(this);
        tv_lin2.setOnClickListener(this);
        tv_lin3.setOnClickListener(this);
        tv_lin4.setOnClickListener(this);
        tv_lin5.setOnClickListener(this);
        tv_lin6.setOnClickListener(this);
        tv_lin7.setOnClickListener(this);
        tv_lin8.setOnClickListener(this);
        tv_lin9.setOnClickListener(this);
        tv_lin10.setOnClickListener(this);
        tv_lin11.setOnClickListener(this);
        tv_lin12.setOnClickListener(this);
        tv_lin13.setOnClickListener(this);
        tv_lin14.setOnClickListener(this);
        tv_lin15.setOnClickListener(this);
        tv_lin16.setOnClickListener(this);
        tv_lin17.setOnClickListener(this);
        tv_lin18.setOnClickListener(this);
        tv_lin19.setOnClickListener(this);
        tv_lin20.setOnClickListener(this);
        tv_lin21.setOnClickListener(this);
        tv_lin22.setOnClickListener(this);
        help_kefu.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img5.setOnClickListener(this);
        help_call.setOnClickListener(this);
    }

    /**
     * Starts the member info request, which fills priority, depositMoney, custid and isPriority
     * when it succeeds.
     */
    private void initData() {
        getCustomerInfo();

    }

    @Override
    public void onClick(View v) {
        // onClick holds three separate if-chains. The first covers tv_lin1 to tv_lin21. The second
        // covers tv_lin22, the four rule texts and the two support buttons. The third covers the
        // tab images. Every click is tested against all three chains, but each branch matches a
        // different view id, so a single tap triggers one action. For example, tapping tv_lin5
        // sends "5" in the first chain, and the second and third chains find no match.
        if (v.getId() == R.id.tv_lin1) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "1");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin2) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "2");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin3) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "3");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin4) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "4");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin5) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "5");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin6) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "6");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin7) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "7");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin8) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "8");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin9) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "9");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin10) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "10");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin11) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "11");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin12) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "12");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin13) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "13");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin14) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "14");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin15) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "15");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin16) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "16");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin17) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "17");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin18) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "18");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin19) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "19");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin20) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "20");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_lin21) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "21");
            startActivity(intent);
        }
        // This starts a new chain rather than continuing the one above. That is why tv_lin22 is
        // tested again here even after one of tv_lin1 to tv_lin21 has matched.
        if (v.getId() == R.id.tv_lin22) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "22");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_jifei) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "32");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_zuche) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "33");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_huanche) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "34");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_youhui) {
            Intent intent = new Intent(HelpActivity.this, HelpDetActivity.class);
            intent.putExtra("whichquestion", "35");
            startActivity(intent);
        } else if (v.getId() == R.id.help_kefu) {
            openCustService();
        }else if(v.getId()==R.id.help_call){
            showServerPhoneDialog();
        }

        // Tab switching. Tapping img3, for example, shows img_bott3 and lin_yajin, hides the other
        // indicators as INVISIBLE, and sets the other panels to GONE.
        if (v.getId() == R.id.img1) {
            img_bott1.setVisibility(View.VISIBLE);
            img_bott2.setVisibility(View.INVISIBLE);
            img_bott3.setVisibility(View.INVISIBLE);
            img_bott4.setVisibility(View.INVISIBLE);
            img_bott5.setVisibility(View.INVISIBLE);
            lin_cheliang.setVisibility(View.VISIBLE);
            lin_youhui.setVisibility(View.GONE);
            lin_yajin.setVisibility(View.GONE);
            lin_zhanghu.setVisibility(View.GONE);
            lin_yueka.setVisibility(View.GONE);
        } else if (v.getId() == R.id.img2) {
            img_bott2.setVisibility(View.VISIBLE);
            img_bott1.setVisibility(View.INVISIBLE);
            img_bott3.setVisibility(View.INVISIBLE);
            img_bott4.setVisibility(View.INVISIBLE);
            img_bott5.setVisibility(View.INVISIBLE);
            lin_cheliang.setVisibility(View.GONE);
            lin_youhui.setVisibility(View.VISIBLE);
            lin_yajin.setVisibility(View.GONE);
            lin_zhanghu.setVisibility(View.GONE);
            lin_yueka.setVisibility(View.GONE);
        } else if (v.getId() == R.id.img3) {
            img_bott3.setVisibility(View.VISIBLE);
            img_bott2.setVisibility(View.INVISIBLE);
            img_bott1.setVisibility(View.INVISIBLE);
            img_bott4.setVisibility(View.INVISIBLE);
            img_bott5.setVisibility(View.INVISIBLE);
            lin_cheliang.setVisibility(View.GONE);
            lin_youhui.setVisibility(View.GONE);
            lin_yajin.setVisibility(View.VISIBLE);
            lin_zhanghu.setVisibility(View.GONE);
            lin_yueka.setVisibility(View.GONE);
        } else if (v.getId() == R.id.img4) {
            img_bott4.setVisibility(View.VISIBLE);
            img_bott2.setVisibility(View.INVISIBLE);
            img_bott3.setVisibility(View.INVISIBLE);
            img_bott1.setVisibility(View.INVISIBLE);
            img_bott5.setVisibility(View.INVISIBLE);
            lin_cheliang.setVisibility(View.GONE);
            lin_youhui.setVisibility(View.GONE);
            lin_yajin.setVisibility(View.GONE);
            lin_zhanghu.setVisibility(View.VISIBLE);
            lin_yueka.setVisibility(View.GONE);
        } else if (v.getId() == R.id.img5) {
            img_bott5.setVisibility(View.VISIBLE);
            img_bott2.setVisibility(View.INVISIBLE);
            img_bott3.setVisibility(View.INVISIBLE);
            img_bott4.setVisibility(View.INVISIBLE);
            img_bott1.setVisibility(View.INVISIBLE);
            lin_cheliang.setVisibility(View.GONE);
            lin_youhui.setVisibility(View.GONE);
            lin_yajin.setVisibility(View.GONE);
            lin_zhanghu.setVisibility(View.GONE);
            lin_yueka.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests member info after a connectivity check, and shows a progress dialog while the
     * request runs. A response with status "1" fills the member fields. Status "0" with errorcode
     * "50001" runs quickLogin and retries. Any other status "0" shows the server's msg. A status
     * outside these cases changes nothing.
     */
    private void getCustomerInfo() {
        if (!NetUtil.hasNet(HelpActivity.this)) {
            Toast.makeText(HelpActivity.this, "请连接网络", 0).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.bikerental.example/android/appmember/member/getMemberInfo.json");
        DialogUtil.showProgressDialog(HelpActivity.this, "正在查询信息中...", false);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("用户信息", result);
                try {
                    // The dialog is dismissed before parsing, so a body that throws a
                    // JSONException still closes it.
                    DialogUtil.dismissProgressDialog();
                    JSONObject jsonObject = new JSONObject(result);
                    switch (jsonObject.optString("status")) {

                        case "1":
                            // The result object holds member, account and verify objects. Only
                            // member and account are read below.
                            JSONObject resultObj = jsonObject.optJSONObject("result");
                            JSONObject memberInfo = resultObj.optJSONObject("member");
                            JSONObject accountObj = resultObj.optJSONObject("account");
                            JSONObject priorityObj = resultObj.optJSONObject("verify");

                            priority = memberInfo.optString("verifystatus");
                            depositMoney = accountObj.optDouble("deposit");
                            // Overwrites the custid that came from the intent. A later
                            // getServerPhone retry posts this new value.
                            custid=memberInfo.optString("custid");

                            isLoad = true;
                            // Only "1" sets isPriority. Any other verifystatus, including a
                            // missing one, clears it.
                            switch (priority) {
                                case "1":
                                    isPriority = true;
                                    break;
                                default:
                                    isPriority = false;
                            }
                            break;
                        case "0":
                            // optString gives a non-null string, so this equals comparison does
                            // not throw when errorcode is absent.
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            // A successful quick login reruns the whole method,
                                            // including the connectivity check and the progress
                                            // dialog.
                                            getCustomerInfo();
                                        } else {
                                            isLoad = false;
                                        }
                                    }
                                });
                            } else {
                                // Shows the server-supplied message for any other failure code.
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(HelpActivity.this, msg, 0).show();
                            }
                            break;

                    }

                } catch (JSONException e) {
                    // Parse errors are only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the online service screen for the current user. userId comes from the stored
     * membername. The extra data is a JSON array of two items: mobile_phone, which repeats that
     * same membername value, and real_name, taken from the stored truename. The service activity
     * opens only in onSuccess. On a failure code or an exception, no screen opens and the user
     * sees nothing.
     */
    private void openCustService() {
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = sp.getString("membername", "");

        JSONArray array = new JSONArray();
        array.put(AppUtil.userInfoDataItem("mobile_phone", userInfo.userId));
        array.put(AppUtil.userInfoDataItem("real_name", sp.getString("truename", "")));

        // The SDK receives the array as a JSON string, not as a JSONArray object.
        userInfo.data = array.toString();
        Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Unicorn.openServiceActivity(HelpActivity.this, "在线客服", null);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });

    }

    /**
     * Loads the support phone string for custid. Unlike getCustomerInfo it shows no progress
     * dialog, so the user gets no sign that it is loading. Status "0" with errorcode "50001" runs
     * quickLogin. Any other status "0" shows the server's msg.
     */
    private void getServerPhone() {
        if (!NetUtil.hasNet(HelpActivity.this)) {
            Toast.makeText(HelpActivity.this, "请连接网络", 0).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.bikerental.example/android/appmember/open/getCustomer.json");
        // custid is read at call time. On the first call it is the intent value, and on a retry it
        // may be the value written by getCustomerInfo.
        params.addBodyParameter("custid", custid);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("客服信息", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    switch (jsonObject.optString("status")) {
                        case "1":
                            JSONObject object = jsonObject.optJSONObject("result");
                            JSONObject customer = object.optJSONObject("customer");
                            // Stored raw. Splitting is left to getPhoneList, which runs each time
                            // the dialog opens and on each item tap.
                            servicetel=customer.optString("servicetel");
                            break;
                        case "0":
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            // A successful quickLogin retries this request. A
                                            // failed one calls showLoginNotice instead of clearing
                                            // isLoad.
                                            getServerPhone();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(HelpActivity.this, msg, 0).show();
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
     * Builds the phone list dialog from the current servicetel. The btn_sure button, held in the
     * variable cancel, only dismisses the dialog. Tapping a number opens the dialer with it filled
     * in.
     */
    public void showServerPhoneDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(HelpActivity.this, R.style.CustomDialog);
        View view= LayoutInflater.from(HelpActivity.this).inflate(R.layout.server_phone_layout, null);
        Button cancel=view.findViewById(R.id.btn_sure);
        ListView listView=view.findViewById(R.id.phone_list);
        serverPhoneAdapter=new ServerPhoneAdapter(HelpActivity.this,getPhoneList());
        listView.setAdapter(serverPhoneAdapter);
        final Dialog dialog=builder.create();
        dialog.show();
        // The custom view is set after show(), so it replaces the content that AlertDialog
        // installs when it is first shown.
        dialog.getWindow().setContentView(view);
        // Touching outside the dialog does not close it, so the button is the visible way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The list is rebuilt from servicetel on each tap and the entry at the tapped position is
        // used. For example, with "111,222", tapping position 1 dials "tel:222". If servicetel
        // changed after the dialog opened, position refers to the new split.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("jj","serverPhoneAdapter  "+getPhoneList().get(position).get("phone").toString());
                // ACTION_DIAL fills in the number in the dialer without placing the call.
                Intent call=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getPhoneList().get(position).get("phone").toString()));
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(call);
            }
        });
    }

    // 将逗号分隔的客服电话拆分为列表数据
    private ArrayList<HashMap<String, Object>> getPhoneList() {
        // String.split drops trailing empty parts and does not trim spaces. For example, "111,
        // 222," becomes ["111", " 222"], which gives two maps whose "phone" values are "111" and "
        // 222".
        phones = servicetel.split(",");

        ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < phones.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone", phones[i]);
            list.add(map);
        }
        return list;
    }

}
