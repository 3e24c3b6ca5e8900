/*
 * Drives a student verification screen. On creation it starts location, reads the priority extra
 * and asks the server for the member's info. When that reply carries a verify record with a
 * custid, getCustomer writes the matching customer name into the district label. Tapping the
 * choose-district label queries customers for cityCode and shows them in a picker that sets both
 * the label and custid. Submitting checks that name, ID and district are non-empty, then posts
 * custid, name and ID. Each reply handler branches on the status string, and several handlers
 * retry after a quick login when errorcode is 50001.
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
 * Location callbacks come from the base class, and onLocationChanged below is where this class
 * gives the private cityCode its value.
 */
public class CardStudentActivity extends LocationBaseActivity {

    protected EditText et_card_name,et_card_id;
    protected Button btn_confirm;
    protected TextView rf_help;
    /**
     * Customer id sent with the verification request; it is first taken from the member's verify
     * record and then replaced by whichever district the user picks in the dialog.
     */
    String custid;
    /**
     * Custid from the verify record, used only to look up the district name shown in tv_district.
     */
    String memberCustid;
    /**
     * Passed on to the manual verification screen; initData overwrites this "0" default with the
     * intent extra.
     */
    private String priority = "0";
    private TextView tv_choose_district, tv_district;// 选择区域弹框
    private String districtName = "";//区域信息
    /**
     * Customers returned for the current city; the picker relies on this order matching
     * districtArray, so a tapped index maps to the right custid.
     */
    private ArrayList<JSONObject> distList = new ArrayList<>();//区域列表
    /**
     * Display names for the picker, sized to distList in getDistrictInfoByCity and filled in
     * districtListDialog.
     */
    private String[] districtArray;//区域数组
    /**
     * Holds an empty string until onLocationChanged receives its first result; a district query
     * sent before then carries an empty city code.
     */
    private String cityCode = "";// 城市信息
    private String getUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_studentcard);
        // The views are bound before the network calls start, so the reply handlers that write to
        // tv_district find it already set.
        initAmap();
        initView();
        initData();
        getCustomerInfo();
        Intent intent = getIntent();
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri uri = intent.getData();
        }
    }

    private void initView() {
        initToolbar(true, "", "学生认证");
        et_card_name = findViewById(R.id.et_card_name);
        et_card_id = findViewById(R.id.et_card_id);
        btn_confirm = findViewById(R.id.btn_confirm);
        rf_help = findViewById(R.id.rf_help);
        tv_choose_district = findViewById(R.id.tv_choose_district);
        tv_district = findViewById(R.id.tv_district);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order name, ID, district, and only the first empty one is
                // reported; name and ID are not trimmed, so a single space passes.
                if (et_card_name.getText().toString().equals("")) {
                    Toast.makeText(CardStudentActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                } else if (et_card_id.getText().toString().equals("")) {
                    Toast.makeText(CardStudentActivity.this, "请输入身份证", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The label can be filled by getCustomer from an earlier verify record or by
                    // the picker, so an earlier record lets the user submit without choosing
                    // again.
                    districtName = tv_district.getText().toString().trim();
                    if (TextUtils.isEmpty(districtName)){
                        Toast.makeText(CardStudentActivity.this, "请先选择区域", Toast.LENGTH_SHORT).show();
                    }else {
                        inmVerifyStudent();
                    }
                }
            }
        });
        rf_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens manual verification directly, carrying the same priority value that the
                // failure dialog in inmVerifyStudent passes on.
                Intent intent=new Intent(CardStudentActivity.this, VerifyStudentActivity.class);
                intent.putExtra("priority",priority);
                startActivity(intent);
            }
        });
        tv_choose_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is fetched from the server on every tap, so it follows the cityCode
                // current at that moment.
                getDistrictInfoByCity();
            }
        });
    }

    private void initData() {
        Intent intent=getIntent();
        // getStringExtra returns null when the launching intent has no "priority" extra, and that
        // null replaces the "0" default.
        priority=intent.getStringExtra("priority");
    }

    private void inmVerifyStudent() {
        // When offline, no request is made and no progress dialog is shown; the user only gets a
        // toast.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/inmVerifyStudent/v1.json");
        // custid is the last district picked in the dialog, or the verify record's custid when
        // nothing was picked.
        params.addBodyParameter("custid", custid);//区域编码
        params.addBodyParameter("truename", et_card_name.getText().toString());
        params.addBodyParameter("studentid", et_card_id.getText().toString());
        DialogUtil.showProgressDialog(this, "正在验证中");
        doHttp(params, new NetUtil.CallBack() {
            public void onResponse(String response) {
                Log.i("身份证验证", response);
                // The progress dialog is dismissed before the JSON is parsed, so a reply that
                // fails to parse still clears it.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    // Status "1" closes the screen after a success toast; a status other than "1"
                    // or "0" leaves the screen as it is with no message.
                    switch (status) {
                        case "1":
                            Toast.makeText(CardStudentActivity.this, "身份认证成功!", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case "0":
                            // On "0" the server's msg is shown with a question, and confirming
                            // opens manual verification while cancelling keeps this screen for
                            // another try. A missing msg makes getString throw, and the catch only
                            // prints the trace, so no dialog appears.
                            DialogUtil.showNoticeDialog(object.getString("msg") + "\n是否进行人工认证?", CardStudentActivity.this, new DialogUtil.NoticeCallBack() {
                                @Override
                                public void confirm() {
                                    Intent intent=new Intent(CardStudentActivity.this, VerifyStudentActivity.class);
                                    intent.putExtra("priority",priority);
                                    startActivity(intent);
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

    /**
     * Runs on start and again after a successful quick login. It sets custid and memberCustid from
     * the reply's verify object, then chains to getCustomer to show that customer's name.
     */
    private void getCustomerInfo() {
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/getMemberInfo.json");
        doHttp(params, new NetUtil.CallBack() {
            public void onResponse(String response) {
                Log.i("用户信息", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = object.optJSONObject("result");
                            JSONObject memberObject = result.optJSONObject("member");
                            JSONObject accountObject = result.optJSONObject("account");
                            JSONObject verifyObject = result.optJSONObject("verify");
                            // Without a verify object both ids stay unset and the district has to
                            // be picked in the dialog before submitting.
                            if (verifyObject == null) break;//未提交过认证
                            memberCustid = verifyObject.optString("custid");
                            custid = verifyObject.optString("custid");
                            // optString yields an empty string when custid is missing, so the name
                            // lookup is skipped in that case.
                            if (!memberCustid.equals("")) {
                                getCustomer();
                            }
                            break;
                        case "0":
                            String errorcode = object.optString("errorcode");
                            // With errorcode 50001 a quick login is attempted; if it succeeds this
                            // same request runs again, otherwise the login notice is shown. Any
                            // other errorcode only shows the server's msg.
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();//跳转登陆页面
                                        }
                                    }
                                });
                            } else {
                                String msg = object.optString("msg");
                                Toast.makeText(CardStudentActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * 获取区域信息
     */
    private void getDistrictInfoByCity() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/open/queryCustomer.json");
        // cityCode is the value last set by onLocationChanged: the located city code, the stored
        // fallback, or the initial empty string.
        params.addBodyParameter("citycode", cityCode);//城市编码
        DialogUtil.showProgressDialog(this, "正在获取区域信息");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("客服信息", response);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = object.optJSONObject("result");
                            // The customers array replaces distList entirely; a missing array
                            // throws JSONException, which is only printed, so no picker appears.
                            distList = FormatUtil.jsonArrayToArrayListJSONObject(result.getJSONArray("customers"));
                            // A fresh name array of the same length is allocated on each reply, so
                            // dialog indexes line up one-to-one with distList. For example, 3
                            // customers give indexes 0 to 2 in both.
                            districtArray = new String[distList.size()];
                            //区域信息弹框
                            districtListDialog(distList);
                            break;
                        case "0":
                            String errorcode = object.optString("errorcode");
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            // The same quick-login retry as in getCustomerInfo,
                                            // repeating the district query on success.
                                            getDistrictInfoByCity();
                                        } else {
                                            showLoginNotice();//跳转登陆页面
                                        }
                                    }
                                });
                            } else {
                                String msg = object.optString("msg");
                                Toast.makeText(CardStudentActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * 获取区域信息
     */
    private void getCustomer() {
        // Looks up one customer by memberCustid and writes its custname into tv_district.
        // getCustomerInfo calls it only when that id is non-empty, and it shows no progress
        // dialog.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/open/getCustomer.json");
        params.addBodyParameter("custid", memberCustid);
        doHttp(params, new NetUtil.CallBack() {
            public void onResponse(String response) {
                Log.i("区域信息", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = object.optJSONObject("result");
                            JSONObject dataObject = result.optJSONObject("customer");
                            // optString gives an empty string when custname is missing, which
                            // leaves the district label empty and blocks submission until a
                            // district is picked.
                            tv_district.setText(dataObject.optString("custname"));
                            break;
                        case "0":
                            String errorcode = object.optString("errorcode");
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            getCustomer();
                                        } else {
                                            showLoginNotice();//跳转登陆页面
                                        }
                                    }
                                });
                            } else {
                                String msg = object.optString("msg");
                                Toast.makeText(CardStudentActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * 区域信息弹框
     *
     * @param districtList
     */
    private void districtListDialog(final ArrayList<JSONObject> districtList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择区域");
        // Fills districtArray from the custname of each entry, so row i of the dialog shows the
        // name of districtList entry i.
        for (int i = 0; i < districtList.size(); i++) {
            districtArray[i] = districtList.get(i).optString("custname");
        }
        builder.setItems(districtArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped row index selects both the label text and the custid from the same
                // position in the two arrays.
                tv_district.setText(districtArray[which]);
                // Picking a district replaces any custid taken from the verify record, so the next
                // submission uses the chosen district's id.
                custid = districtList.get(which).optString("custid");
            }
        });
        builder.show();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored and cityCode keeps its previous value.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                cityCode = aMapLocation.getCityCode();
                // Only the error-free branch calls stopLocation; after a failure no stop is
                // requested, and cityCode holds the fallback.
                locationClient.stopLocation();//停止定位
            } else {
                // On failure cityCode falls back to the stored "cityName" preference, or to an
                // empty string when none is stored.
                cityCode = sp.getString("cityName", "");
                Log.e("jj", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    private void doVerify(String param){
        // Hands param to the app that handles the alipays scheme through a platform URI and waits
        // for a result with request code 1. When no such app resolves, a notice is shown that
        // cannot be dismissed by tapping outside it; its button only closes it.
        if(isAlipayInstalled()){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // param is encoded so that its own ? and & characters stay inside the url value
            // instead of splitting the outer query.
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067" + "&url=" + URLEncoder.encode(param)));
            startActivityForResult(intent, 1);
        }else {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请先安装支付宝再进行验证！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private boolean isAlipayInstalled(){
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://"));
        // Asks the package manager which activities can handle a VIEW intent for the bare alipays:
        // URI; one or more matches counts as installed.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    private void zhimaVerifyStudentFinish() {
        // Asks the server for the outcome of an external verification without sending any body
        // parameters. A "1" reply ends the screen with the success toast; a "0" reply follows the
        // same quick-login retry and msg toast as the other requests.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/newZhimaVerifyStudentFinish.json");
        DialogUtil.showProgressDialog(this, "正在查询认证信息");
        doHttp(params, new NetUtil.CallBack() {
            public void onResponse(String response) {
                Log.i("客服信息", response);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    switch (status) {
                        case "1":
                            Toast.makeText(CardStudentActivity.this, "身份认证成功!", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case "0":
                            String errorcode = object.optString("errorcode");
                            if (errorcode.equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean isSuccess) {
                                        if (isSuccess) {
                                            zhimaVerifyStudentFinish();
                                        } else {
                                            showLoginNotice();//跳转登陆页面
                                        }
                                    }
                                });
                            } else {
                                String msg = object.optString("msg");
                                Toast.makeText(CardStudentActivity.this, msg, Toast.LENGTH_SHORT).show();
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
