/*
 * Collects a user's name, ID number and chosen district, and submits them for identity
 * verification. When the server rejects the check, the user is offered a manual verification
 * screen. On creation the activity reads the priority extra, starts location and requests member
 * info; if the member already has a verify record, its custid is used to look up and prefill the
 * district name. Tapping the district label queries districts for the city code set by
 * onLocationChanged and shows them in a list dialog, and the chosen entry replaces custid. The
 * fields custid, cityCode and districtArray are filled by asynchronous callbacks, so their values
 * depend on which responses have already arrived.
 */
package com.alrenia.customer.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 社会认证,芝麻认证
 */

public class CardIDActivity extends LocationBaseActivity {
    protected EditText et_card_name;
    protected EditText et_card_id;
    protected Button btn_confirm;
    protected TextView rf_help;
    private TextView tv_choose_district;
    private TextView tv_district;
    /**
     * Starts as "0", is replaced in initData by the intent extra, and is forwarded unchanged to
     * VerifyInfoActivity from both the help link and the rejection dialog.
     */
    private String priority = "0";/*认证优先级*/
    private String districtName = "";
    /**
     * Both ids are set from the verify record in getCustomerInfo. memberCustid drives the district
     * lookup in getCustomer, while custid is what inmVerifySociety submits and is overwritten when
     * a district is picked in the dialog.
     */
    String memberCustid;
    String custid;
    /**
     * Sized in getDistrictInfoByCity to match distList and filled by districtListDialog, so dialog
     * row i always corresponds to distList entry i.
     */
    private String[] districtArray;
    private ArrayList<JSONObject> distList = new ArrayList<>();
    /**
     * Stays empty until onLocationChanged sets it, so a district query made before any location
     * result sends an empty citycode.
     */
    private String cityCode = "";
    private String getUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_idcard);
        // Views and listeners are wired first, then the priority extra is read, before location
        // starts and the member-info request goes out, whose callback may later prefill the
        // district label.
        initView();
        initData();
        initAmap();
        getCustomerInfo();
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            intent.getData();
        }

    }


    private void initView() {
        initToolbar(true, "", "社会认证");
        et_card_name = findViewById(R.id.et_card_name);
        et_card_id = findViewById(R.id.et_card_id);
        btn_confirm = findViewById(R.id.btn_confirm);
        rf_help = findViewById(R.id.rf_help);
        tv_choose_district = findViewById(R.id.tv_choose_district);
        tv_district = findViewById(R.id.tv_district);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure. Name and ID are compared
                // without trimming, so text made only of spaces passes, while the district label
                // is trimmed before its check.
                if (et_card_name.getText().toString().equals("")) {
                    Toast.makeText(CardIDActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_card_id.getText().toString().equals("")) {
                    Toast.makeText(CardIDActivity.this, "请输入身份证", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The district label holds either the name prefilled by getCustomer or the row
                // picked in the dialog.
                districtName = tv_district.getText().toString().trim();
                if (TextUtils.isEmpty(districtName)) {
                    Toast.makeText(CardIDActivity.this, "请先选择区域", Toast.LENGTH_SHORT).show();
                    return;
                }
                inmVerifySociety();
            }
        });
        // The help link skips automatic verification and opens the manual screen with the same
        // priority.
        rf_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(CardIDActivity.this, VerifyInfoActivity.class);
                it.putExtra("priority", priority);
                startActivity(it);
            }
        });

        tv_choose_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDistrictInfoByCity();
            }
        });
    }

    /**
     * 读取认证优先级
     */
    private void initData() {
        // If the launching intent has no "priority" extra, getStringExtra yields null, and that
        // null is what later gets forwarded.
        priority = getIntent().getStringExtra("priority");
    }

    /**
     * 进行身份证验证
     */
    private void inmVerifySociety() {
        // Without a connection, the request is skipped and only a toast is shown, so no progress
        // dialog is left open.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://service.example/android/appmember/member/inmVerifySociety/v1.json");
        // custid comes from the verify record or from the latest dialog choice, whichever was set
        // last. The ID number is sent in the "studentid" field.
        params.addBodyParameter("custid", custid);
        params.addBodyParameter("truename", et_card_name.getText().toString());
        params.addBodyParameter("studentid", et_card_id.getText().toString());
        DialogUtil.showProgressDialog(this, "正在验证中");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("身份证验证", response);
                // The progress dialog is closed before parsing, so it is dismissed whatever the
                // status is and even when parsing fails.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    // Status "1" reports success and closes the screen. Status "0" shows the
                    // server message with a question about manual verification. Any other status
                    // only logs the response, and unlike the other requests there is no re-login
                    // branch here.
                    switch (status) {
                        case "1":
                            //成功
                            Toast.makeText(CardIDActivity.this, "身份认证成功!", Toast.LENGTH_SHORT).show();
                            CardIDActivity.this.finish();
                            break;
                        case "0":
                            // getString throws if "msg" is absent; the exception is caught below,
                            // so no dialog appears in that case.
                            DialogUtil.showNoticeDialog(json.getString("msg") + "\n是否进行人工认证?", CardIDActivity.this, new DialogUtil.NoticeCallBack() {
                                @Override
                                public void confirm() {
                                    Intent it = new Intent(CardIDActivity.this, VerifyInfoActivity.class);
                                    it.putExtra("priority", priority);
                                    startActivity(it);
                                }

                                @Override
                                public void cancel() {

                                }
                            });

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //    获取用户信息
    private void getCustomerInfo() {
        // Sent with no body parameters, no network check and no progress dialog.
        RequestParams params2 = new RequestParams("https://service.example/android/appmember/member/getMemberInfo.json");
        doHttp(params2, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("用户信息", response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = json.optJSONObject("result");
                            JSONObject member = result.optJSONObject("member");
                            JSONObject account = result.optJSONObject("account");
                            JSONObject verify = result.optJSONObject("verify");
                            // A missing verify record means the member never submitted
                            // verification. Both ids then stay unset, and custid is only filled
                            // once a district is picked.
                            if (verify == null) break;//未提交过认证
                            memberCustid = verify.optString("custid");
                            custid = verify.optString("custid");
                            //自动查询区域信息(memberCustid不为空)
                            if (!memberCustid.equals("")) {
                                getCustomer();
                            }
                            break;
                        case "0":
                            // status:0 ->判断是否重新登陆
                            if (json.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                // Any other status "0" reply just shows the server's message.
                                String msg = json.optString("msg");
                                Toast.makeText(CardIDActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //通过定位信息寻找客服信息
    private void getDistrictInfoByCity(){
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://service.example/android/appmember/open/queryCustomer.json");
        // Districts are filtered by the city code from the last location result.
        params.addBodyParameter("citycode", cityCode);
        DialogUtil.showProgressDialog(this, "正在获取区域信息");
        doHttp( params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("客服信息", response);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = json.optJSONObject("result");
                            // getJSONArray throws when "customers" is missing; the exception is
                            // caught and only logged, so no dialog is shown.
                            distList = FormatUtil.jsonArrayToArrayListJSONObject(result.getJSONArray("customers"));

                            // The label array is sized to the list. For example, three customers
                            // give a three-row dialog.
                            districtArray = new String[distList.size()];
                            districtListDialog(distList);

                            break;
                        case "0":
                            // status:0 ->判断是否重新登陆
                            if (json.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            // A successful re-login repeats the query with the
                                            // current cityCode.
                                            getDistrictInfoByCity();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = json.optString("msg");
                                Toast.makeText(CardIDActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //通过用户信息寻找区域
    private void getCustomer() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://service.example/android/appmember/open/getCustomer.json");
        // memberCustid is non-empty here because getCustomerInfo only calls this method after that
        // check.
        params.addBodyParameter("custid", memberCustid);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("区域信息", response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = json.optJSONObject("result");
                            JSONObject customer = result.optJSONObject("customer");
                            // Only the label is prefilled. custid already holds the same
                            // verify-record id set in getCustomerInfo.
                            tv_district.setText(customer.optString("custname"));
                            break;
                        case "0":
                            // status:0 ->判断是否重新登陆
                            if (json.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getCustomer();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = json.optString("msg");
                                Toast.makeText(CardIDActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void districtListDialog(final ArrayList<JSONObject> districtList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CardIDActivity.this);
        builder.setTitle("选择区域");

        // Each row shows the entry's custname; an entry without that key shows an empty row.
        for (int i = 0; i < districtList.size(); i++) {
            districtArray[i] = districtList.get(i).optString("custname");
        }

        builder.setItems(districtArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same index picks both the label and the id. For example, tapping the second
                // row sets the label to districtArray[1] and custid to distList entry 1, replacing
                // the verify-record id.
                tv_district.setText(districtArray[which]);
                custid = districtList.get(which).optString("custid");
            }
        });

        builder.show();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Null location results are ignored and leave cityCode unchanged.
        if (amapLocation != null) {
            // Error code 0 marks a successful fix. The city code is stored and updates are
            // stopped, so the first good result is kept.
            if (amapLocation.getErrorCode() == 0) {
                cityCode = amapLocation.getCityCode();
                locationClient.stopLocation();
            } else {
                // On failure, the value saved under "cityName" in sp is used instead. stopLocation
                // is called only on success, so it is not called on this path.
                cityCode = sp.getString("cityName", "");
                Log.e("jj", "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 芝麻认证
     */
    private void doVerify(String data) {
        // 判断用户是否已安装支付宝客户端，
        if (isAlipayInstalled()) {
            // The data string is URL-encoded into the url parameter of an alipays URI. The
            // activity is started with request code 1.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(data)));
            startActivityForResult(intent, 1);
        } else {
            // The prompt cannot be dismissed by back or an outside tap; its single button only
            // closes it.
            new AlertDialog.Builder(CardIDActivity.this).setTitle("提示").setMessage("请先安装支付宝再进行验证！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(false).show();

        }
    }

    /**
     * 判断是否安装支付宝
     *
     * @return true:已安装;false:未安装
     */
    private boolean isAlipayInstalled() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }


    private void zhimaVerifySocietyFinish() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Asks the server for the verification result with no parameters.
        RequestParams params = new RequestParams("https://service.example/android/appmember/member/newZhimaVerifySocietyFinish.json");
        DialogUtil.showProgressDialog(this, "正在查询认证信息");
        doHttp( params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("客服信息", response);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    switch (status) {
                        // Status "1" ends the screen exactly as a successful inmVerifySociety
                        // does.
                        case "1":
                            //芝麻认证成功
                            Toast.makeText(CardIDActivity.this, "身份认证成功!", Toast.LENGTH_SHORT).show();
                            CardIDActivity.this.finish();
                            break;
                        case "0":
                            // status:0 ->判断是否重新登陆
                            if (json.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            // After a successful re-login, the finish query is
                                            // sent again.
                                            zhimaVerifySocietyFinish();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = json.optString("msg");
                                Toast.makeText(CardIDActivity.this, msg, Toast.LENGTH_SHORT).show();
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
