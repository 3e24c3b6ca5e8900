/*
 * Shows the logged-in member's profile: nickname, phone, society and student verification states,
 * credit score and WeChat binding. initData fills the views from intent extras at creation, and
 * every onResume calls getCustomerInfo, which overwrites those fields from the server. Tapping a
 * row opens the phone change, verification or credit page; a successful phone change clears stored
 * values and sends the user to login. The WeChat row either starts an authorization request or,
 * after the user confirms, unbinds the account and reloads the profile.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class CustomerInfoActivity extends BaseActivity {

	private static final String TAG = "个人信息";
	private TextView tv_nickname,tv_phone,tv_verify,tv_student,tv_credit;
	private RelativeLayout rl_nickname,rl_bind_phone,rl_verify,rl_student,rl_credit;
	/**
	 * These values are set from the intent extras in initData and again from each server response.
	 * A null or empty openid is treated as "no WeChat account bound".
	 */
	private String priority = "0",truename,username,societyVerifyStatus = "",studentVerifyStatus = "",openid="";
	protected TextView tvBindwx;
	protected RelativeLayout rlBindwx;
	private IWXAPI api;
	/**
	 * Initial credit value. tv_credit shows it only after getCustomerInfo succeeds and replaces it
	 * with the member's credit.
	 */
	private int credit = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_customer_info);
    	initView();
    	initData();
    	initListener();
	}
	
	/**
	 * Request code that links the NewPhoneActivity launch to the branch in onActivityResult.
	 */
	private final int REQUST_CHANGE_PHONE = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled phone change leaves the user on this page.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUST_CHANGE_PHONE:
				// Clears every value in the inherited editor and applies the change before the
				// login page opens. finish then removes this page from the back stack.
				editor.clear();
				editor.apply();
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				this.finish();
				break;

			default:
				break;
			}
		}
	}
	private void initData() {
		// The API object is registered with the app id here, before sendAuthRequest can call
		// sendReq on it.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		Intent intent = getIntent();
		truename = intent.getStringExtra("truename");
		username = intent.getStringExtra("username");
		// getStringExtra returns null when an extra is missing, so priority and openid may be null
		// here. The null checks below and in the bind listener cover that case.
		priority = intent.getStringExtra("priority");
		openid = intent.getStringExtra("openid");
		tv_nickname.setText(truename);
		tv_phone.setText(username);
		if(priority != null){
			if(priority.equals("1")){
				tv_verify.setText("已认证");
			}else{
				tv_verify.setText("未认证");
			}
		}else {
			tv_verify.setText("未认证");
		}
	}
	private void initView() {
		initToolbar(true, "", "个人信息");
		rl_nickname = findViewById(R.id.rl_nickname);
		rl_bind_phone = findViewById(R.id.rl_bind_phone);
		rl_verify = findViewById(R.id.rl_verify);
		rl_student = findViewById(R.id.rl_student);
		
		tv_nickname = findViewById(R.id.tv_nickname);
		tv_phone = findViewById(R.id.tv_phone);
		tv_verify = findViewById(R.id.tv_verify);
		tv_student = findViewById(R.id.tv_student);
		rl_credit = findViewById(R.id.rl_credit);
		tv_credit = findViewById(R.id.tv_credit);
		rlBindwx = findViewById(R.id.rl_bindwx);
		tvBindwx = findViewById(R.id.tv_bindwx);
	}
	
	private void initListener() {
		rl_bind_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CustomerInfoActivity.this,
						NewPhoneActivity.class);
				startActivityForResult(intent, REQUST_CHANGE_PHONE);
			}
		});
		
		rl_verify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerInfoActivity.this,AllVerifyActivity.class);
				intent.putExtra("priority", priority);
				startActivity(intent);
			}
		});
		
		// The student row opens the same verification page as the verify row, with the same
		// priority extra.
		rl_student.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerInfoActivity.this,AllVerifyActivity.class);
				intent.putExtra("priority", priority);
				startActivity(intent);
			}
		});
		rl_credit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerInfoActivity.this,ShowCreditActivity.class);
				startActivity(intent);
			}
		});
		rlBindwx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty openid asks for confirmation and then calls wxUnBind. A null or
				// empty openid starts authorization directly.
				if(openid != null){
					if(!openid.equals("")){
//						弹窗是否解绑
						DialogUtil.showNoticeDialog("确定解绑微信号吗？", CustomerInfoActivity.this, new DialogUtil.NoticeCallBack() {
							@Override
							public void confirm() {
								wxUnBind();
							}

							@Override
							public void cancel() {

							}
						});
					}else {
						sendAuthRequest();
					}
				}else {
					sendAuthRequest();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every return to this page, so the labels pick up changes made in the
		// verification, credit or binding flows opened from here.
		getCustomerInfo();
		super.onResume();
	}
	private void getCustomerInfo() {
		if(!NetUtil.hasNet(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
		RequestParams params = new RequestParams("https://app.example/android/appmember/member/getMemberInfo.json");
		DialogUtil.showProgressDialog(this,"查询中");
		doHttp(params, new NetUtil.CallBack() {
			@Override
			public void onResponse(String response) {
				Log.i("用户信息" , response);
				DialogUtil.dismissProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.optString("status");
					switch (status) {
						case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONObject member = result.optJSONObject("member");
                            result.optJSONObject("account");
                            JSONObject verify = result.optJSONObject("verify");
                            // optString gives "" and optInt gives 0 for missing keys, so an absent
                            // verify flag falls through to the not-verified label.
                            priority = member.optString("verifystatus");
                            username = member.optString("membername");
                            truename = verify.optString("truename");
                            societyVerifyStatus = verify.optString("verifysociety");
                            studentVerifyStatus = verify.optString("verifystudent");
                            credit = member.optInt("credit");
                            openid = member.optString("openid");
                            tv_credit.setText(""+credit);
                            tv_nickname.setText(truename);
                            tv_phone.setText(username);
                            // priority comes from optString and is never null, so this block runs
                            // on every successful response.
                            if(priority != null){
                                // Codes map to labels: 1 verified, 2 rejected, 3 pending, anything
                                // else not verified. For example, verifystudent "3" shows 待认证 in
                                // the student row.
                                if(societyVerifyStatus.equals("1")){
                                    tv_verify.setText("已认证");
                                }else if(societyVerifyStatus.equals("2")){
                                    tv_verify.setText("已拒绝");
                                }else if(societyVerifyStatus.equals("3")){
                                    tv_verify.setText("待认证");
                                }else {
                                    tv_verify.setText("未认证");
                                }
                                if(studentVerifyStatus.equals("1")){
                                    tv_student.setText("已认证");
                                }else if(studentVerifyStatus.equals("2")){
                                    tv_student.setText("已拒绝");
                                }else if(studentVerifyStatus.equals("3")){
                                    tv_student.setText("待认证");
                                }else {
                                    tv_student.setText("未认证");
                                }
                            }
                            // openid drives the row label: non-empty shows 解绑 (unbind), null or
                            // empty shows 未绑定 (not bound), matching the click handling in
                            // initListener.
                            if(openid != null){
                                if(!openid.equals("")){
                                    tvBindwx.setText("解绑");
                                }else {
                                    tvBindwx.setText("未绑定");
                                }
                            }else {
                                tvBindwx.setText("未绑定");
                            }
							break;
						case "0":
							String errorcode = jsonObject.optString("errorcode");
							// Error code 50001 calls quickLogin and, if it succeeds, reloads the
							// profile recursively. Any other code shows the server's msg.
							if(errorcode.equals("50001")){
//								快速登录
								quickLogin(new QuickLoadCallBack() {
									@Override
									public void onQuickLoginResult(Boolean success) {
										if(success){
//                                            如果成功重新请求数据
                                            getCustomerInfo();
                                            return;
                                        }else{
                                            showLoginNotice();
                                            return;
                                        }
									}
								});
							}else{
								String errorMsg = jsonObject.optString("msg");
								Toast.makeText(CustomerInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
							}
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void sendAuthRequest() {
		// Sets the inherited isWeiXin flag before the request leaves the app. The state value
		// "bindwx" is returned with the authorization response, so the receiver can tell a bind
		// request from other login requests.
		isWeiXin = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bindwx";
		api.sendReq(req);
	}
	/**
	 * Returns early when there is no network. It uses getString, so a missing status or msg throws
	 * JSONException, which is only logged. On status 1 it toasts success and reloads the profile
	 * so the row shows 未绑定.
	 */
	private void wxUnBind() {
		if(!NetUtil.hasNet(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams("https://app.example/android/appmember/member/wxUnBind.json");
		doHttp(params, new NetUtil.CallBack() {
			@Override
			public void onResponse(String response) {
				Log.i("个人信息","response"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					switch (status) {
						case "1":
							Toast.makeText(CustomerInfoActivity.this,"解绑成功", Toast.LENGTH_SHORT).show();
                            getCustomerInfo();
							break;
						case "0":
							String errorMsg = jsonObject.getString("msg");
							Toast.makeText(CustomerInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
