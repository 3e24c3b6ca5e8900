/*
 * Shows the handling progress of one appeal, taking its order number, type code, times, remark and
 * status from the launching intent. A WAIT status keeps the server response area hidden. CONFIRMED
 * and REJECTED fill in the handling time, order number and a status-specific message. A request to
 * the appeal types endpoint maps the stored type code to a display name. The contact button passes
 * stored login details to the Unicorn customer service SDK and opens its service screen once they
 * are accepted.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.AppUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

//申诉详细页面
public class AppealDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from intent extras in iniData. A missing extra leaves null, and appealstatus and
     * remark are later compared with equals, so the launching screen must supply them.
     */
    private String orderno = "";
    private String appealtype = "";
    private String reason = "";
    private String createtime = "";
    private String remark = "";
    private String appealtime = "";
    private String appealstatus = "";

    protected TextView tvUserCreat,//用户提交申诉
            tvAppealReason,
            tvAppealType,//申诉原因
            tvServerCreat,//处理时间
            tvServerReason,//处理意见
            tvServerResponse,//处理状态
            tvContactServer,//联系客服
            tvOrderno;//订单号

    /**
     * Holds the server response section, which is made invisible but keeps its space while the
     * appeal status is WAIT.
     */
    protected LinearLayout llServerReponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_detail);

        initView();
        // The reply handler in getProblem reads appealtype, which only iniData fills in, so the
        // type lookup depends on iniData having run before the callback.
        getProblem();
        iniData();
    }

    private void initView() {
        initToolbar(true, "", "处理进度");
        tvUserCreat = findViewById(R.id.tv_user_creat);
        tvAppealType = findViewById(R.id.tv_appeal_type);
        tvAppealReason = findViewById(R.id.tv_appeal_reason);
        tvServerCreat = findViewById(R.id.tv_server_creat);
        tvServerResponse = findViewById(R.id.tv_server_response);
        tvContactServer = findViewById(R.id.tv_contact_server);
        tvContactServer.setOnClickListener(this);
        tvOrderno = findViewById(R.id.tv_orderno);
        llServerReponse = findViewById(R.id.ll_server_response);
    }

    private void iniData() {
        orderno = getIntent().getStringExtra("orderno");
        appealtype = getIntent().getStringExtra("appealtype");
        reason = getIntent().getStringExtra("reason");
        createtime = getIntent().getStringExtra("createtime");
        appealtime = getIntent().getStringExtra("appealtime");
        remark = getIntent().getStringExtra("remark");
        appealstatus = getIntent().getStringExtra("appealstatus");

        tvUserCreat.setText("时间: " + createtime);

//        WAIT 申述中 CONFIRMED 申述成功 REJECTED 申述被拒绝

        if (appealstatus.equals("WAIT")) {
            llServerReponse.setVisibility(View.INVISIBLE);
        } else {
            tvAppealReason.setVisibility(View.VISIBLE);
            tvServerCreat.setText("时间: " + appealtime);

            if (appealstatus.equals("CONFIRMED")) {
                tvServerResponse.setText(R.string.tv_appeal_datail_done);
                // A confirmed appeal hides the contact button completely and shows a fixed closing
                // message.
                tvContactServer.setVisibility(View.GONE);
                tvAppealReason.setText("同学已经帮您处理完毕，记得再次使用哦！");
            } else if (appealstatus.equals("REJECTED")) {
                tvServerResponse.setText(R.string.tv_appeal_datail_reject);
                // A rejected appeal keeps the contact button. It shows the remark as the reason,
                // or an empty line when the remark is empty.
                tvContactServer.setVisibility(View.VISIBLE);
                if (!remark.equals("")){
                    tvAppealReason.setText("理由：" + remark);
                }
                else {
                    tvAppealReason.setText("");
                }

            }

            tvOrderno.setText("订单号：" + orderno);
        }
    }

    /**
     * Looks up the display name stored under appealtype in the returned appealTypes object. For
     * example, appealTypes {"2":"Overcharge"} with appealtype "2" shows Overcharge, and an unknown
     * code leaves an empty label.
     */
    private void getProblem() {
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", 0).show();
        } else {
            String url = "https://app.rental.example/android/appmember/open/getOrderAppealTypes.json";
            RequestParams params = new RequestParams(url);
            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        switch (status) {
                            case "1":
                                JSONObject resultJO = json.optJSONObject("result");
                                String appealTypeName = resultJO.optJSONObject("appealTypes")
                                        .optString(appealtype);

                                tvAppealType.setText(appealTypeName);
                                break;
                            case "0":
                                String errorcode = json.optString("errorcode");
                                // As on the other screens, 50001 leads to a quick login and then
                                // another lookup. Other codes toast the server's message.
                                if (errorcode.equals("50001")) {
                                    //未登录
                                    quickLogin(new QuickLoadCallBack() {
                                        @Override
                                        public void onQuickLoginResult(Boolean result) {
                                            if (result) {
                                                getProblem();
                                            } else {
                                                showLoginNotice();
                                            }
                                        }
                                    });
                                } else {
                                    String msg = json.optString("msg");
                                    Toast.makeText(AppealDetailActivity.this, msg, 0).show();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the contact view is registered with this listener.
        switch (v.getId()) {

            case R.id.tv_contact_server:
                openCustService();
                break;
        }
    }

    /**
     * Builds the service user info from sp. The membername value serves both as the user id and as
     * the mobile phone item, truename becomes the real name, and both default to empty strings.
     */
    private void openCustService() {
        final YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = sp.getString("membername", "");
        JSONArray array = new JSONArray();
        array.put(AppUtil.userInfoDataItem("mobile_phone", userInfo.userId));
        array.put(AppUtil.userInfoDataItem("real_name", sp.getString("truename", "")));
        userInfo.data = array.toString();

        // The service screen opens only on success. Failures and exceptions are ignored, so the
        // tap then has no visible effect.
        Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Unicorn.openServiceActivity(AppealDetailActivity.this, "示例客服", null);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

}
