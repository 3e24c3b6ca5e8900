/*
 * Offers two buttons: btn_pay just closes the screen, while btn_no posts the deposit refund
 * request. The intent's boolean "tag" (default true) chooses the labels, and false switches the
 * heading and button to the authorization-release wording. Both labellings send the same refund
 * request. A successful refund shows a confirmation toast and closes the screen, and errorcode
 * 50001 goes through quickLogin, retrying the refund on success.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class TuiDepostActivity extends BaseActivity {
    protected TextView titleTV;
    protected Button btn_pay, btn_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_tui_depost);
        initView();
    }

    private void initView() {
        initToolbar(true, "", "");
        btn_pay = findViewById(R.id.btn_pay);
        btn_no = findViewById(R.id.btn_no);
        titleTV = findViewById(R.id.rf_money);
        // A missing extra counts as true, so the deposit-refund labels are the default.
        Boolean hasDeposit = getIntent().getBooleanExtra("tag", true);
        if (!hasDeposit) {
            titleTV.setText("解除芝麻信用授权后");
            btn_no.setText("解除授权");
        } else {
            btn_no.setText("退押金");
        }
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 确认退押金
         */
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refundDeposit();
            }
        });
    }

    /**
     * 确认退押金
     */
    private void refundDeposit() {
        // Without a network, only the toast is shown and no request is sent.
        if (!NetUtil.hasNet(TuiDepostActivity.this)) {
            Toast.makeText(TuiDepostActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://app.rentservice.example/android/appmember/deposit/refund.json";
        RequestParams params = new RequestParams(url);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    Log.e("jj", "response " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "0":
                            // On errorcode 50001, quickLogin either reruns the refund on success
                            // or shows the login notice.
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean quickStatus) {
                                        if (quickStatus) {
                                            refundDeposit();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(TuiDepostActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "1":
                            // After the success toast, finish returns to the previous screen.
                            Toast.makeText(TuiDepostActivity.this, "提现成功,具体信息请查看明细-提现记录！", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
