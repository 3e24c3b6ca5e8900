/*
 * Lets the user start identity card or student card verification, refreshing the verification
 * state from the member info endpoint each time the screen resumes. The verify flags in the reply
 * are stored in fields that both the tile images and the click handlers read, and only the value
 * "1" counts as verified. Before the first reply arrives the flags hold their empty defaults, so a
 * tap opens the matching verification screen. When the server answers with error code 50001, the
 * activity tries a quick login and repeats the request if it succeeds.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class AllVerifyActivity extends LocationBaseActivity {

    private ImageView auto_verify, people_verify;
    private String priority = " ";
    private ImageView iv_status;//审核状态

    /**
     * Both flags are overwritten by each successful reply. Any value other than "1", including the
     * empty default, is treated as not verified.
     */
    private String verifysociety = "";//身份证
    private String verifystudent = "";//学生证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_all_verify);
        initView();

    }

    private void initView() {
        initToolbar(true, "", "身份认证");
        auto_verify = findViewById(R.id.auto_verify);
        people_verify = findViewById(R.id.people_verify);
        iv_status = findViewById(R.id.iv_status);

        auto_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A verified user gets a toast instead of a second verification flow. Every other
                // value opens the identity card screen.
                if (verifysociety.equals("1")) {
                    Toast.makeText(AllVerifyActivity.this, "您已认证！", Toast.LENGTH_SHORT).show();
                } else {
                    AllVerifyActivity.this.startActivity(new Intent(AllVerifyActivity.this, CardIDActivity.class));
                }
            }
        });
        people_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the identity tile, but it opens the student card screen.
                if (verifystudent.equals("1")) {
                    Toast.makeText(AllVerifyActivity.this, "您已认证！", Toast.LENGTH_SHORT).show();
                } else {
                    AllVerifyActivity.this.startActivity(new Intent(AllVerifyActivity.this, CardStudentActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCustomerInfo();
    }

    /**
     * Sends the request through the inherited doHttp and parses the reply in the callback. Status
     * "1" carries data, status "0" carries an error, and any other status is ignored.
     */
    private void getCustomerInfo() {
        RequestParams params = new RequestParams("https://app.rental.example/android/appmember/member/getMemberInfo.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("用户信息", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            //正确请求
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONObject memberJO = result.optJSONObject("member");
                            final JSONObject accountJO = result.optJSONObject("account");
                            // The verify object supplies both card flags that the tiles and click
                            // handlers rely on.
                            JSONObject verifyJO = result.optJSONObject("verify");

                            priority = memberJO.optString("verifystatus");

                            verifysociety = verifyJO.optString("verifysociety");//身份证
                            verifystudent = verifyJO.optString("verifystudent");//学生证

                            accountJO.optDouble("deposit");
                            // Pressed images mark verified cards. For example, verifysociety "1"
                            // with verifystudent "0" shows the pressed identity tile and the
                            // normal student tile.
                            if (verifysociety.equals("1")) {
                                auto_verify.setBackgroundResource(R.mipmap.img_auto_press);
                            } else {
                                auto_verify.setBackgroundResource(R.mipmap.img_auto);
                            }
                            if (verifystudent.equals("1")) {
                                people_verify.setBackgroundResource(R.mipmap.img_people_press);
                            } else {
                                people_verify.setBackgroundResource(R.mipmap.img_people);
                            }
                            break;

                        case "0":
                            //返回错误
                            String errorcode = jsonObject.optString("errorcode");
                            // Code 50001 is treated as not logged in. Any other code shows the
                            // server's msg text in a toast.
                            if (errorcode.equals("50001")) {
                                //未登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean result) {
                                        if (result) {
                                            // The whole request runs again after a successful
                                            // quick login. It repeats for as long as the server
                                            // keeps returning 50001 and quick login keeps
                                            // succeeding.
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(AllVerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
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
