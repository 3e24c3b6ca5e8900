/*
 * Verifies a phone number by SMS code, then finishes one of three server flows picked by the int
 * isSMS extra: 1 registers, 2 changes the password, and 3 binds the push client id to the user id
 * from the id extra. Clicks and onCreate only post codes to a Handler, so each request runs on a
 * later pass of the message loop. Registration and password change both end in uploadClientId with
 * the id the server returns, and only that call's success saves the user, returns RESULT_OK and
 * closes the screen. A 60-second CountDownTimer labels the resend view while SMS requests go out
 * on entry and on each resend tap.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.alrenia.customer.R;
import com.alrenia.customer.util.AppUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class SMSActivity extends BaseActivity {

	private TextView usernameView;
	private EditText verifyInput;
	private TextView resendView;
	private Button nextButton;
	/**
	 * Kept as empty strings rather than null because uploadClientId skips its request when either
	 * value equals the empty string; in mode 3 both are filled from the intent and the push SDK
	 * just before binding.
	 */
	private String userId  = "";
	private String username = "";
	private String clientId = "";
	private String password = "";
	private CountDownTimer countDownTimer;
	/**
	 * Flow selector read from the isSMS extra, 0 when absent, which the next button's switch
	 * treats as bad data.
	 */
	private int mode;

	/**
	 * What codes understood by handler; each one maps to exactly one request method, so a new flow
	 * needs both a code here and a case in handleMessage.
	 */
	private final int messageBindCid = 1;
	private final int messageRegister = 2;
	private final int messageModifyPassword = 3;
	private final int messageSendSms = 4;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case messageBindCid:
					uploadClientId(userId, clientId);
					break;
				case messageRegister:
					register();
					break;
				case messageModifyPassword:
					modifyPassword();
					break;
				case messageSendSms:
					sendSms();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		initViews();
		initData();
		initListeners();
	}

	private void initViews() {
		initToolbar(true, "短信验证", "");

		usernameView = findViewById(R.id.tv_username);
		verifyInput = findViewById(R.id.et_verify);
		resendView = findViewById(R.id.tv_verify);
		nextButton = findViewById(R.id.btn_next);
	}

	private void initData() {
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		mode = getIntent().getIntExtra("isSMS", 0);
		// The separator between the country prefix and the number is a tab character.
		usernameView.setText("+86" + "	" + username);
		// Ticks every second for 60 seconds; onTick shows whole seconds left by integer division,
		// so 59400 ms remaining displays as 59.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				resendView.setTextColor(Color.parseColor("#B6B6B6"));
				resendView.setText((millisUntilFinished / 1000) + "秒");
			}

			@Override
			public void onFinish() {
				resendView.setTextColor(Color.parseColor("#4DB6AC"));
				resendView.setText("重新发送");
			}
		};
		// Posting the message defers the first SMS request until after onCreate returns, and the
		// timer starts in the same pass so the label counts from that first send.
		handler.sendEmptyMessage(messageSendSms);
		countDownTimer.start();
	}

	private void initListeners() {
		resendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling start() again restarts the countdown from the full 60 seconds, then a
				// fresh SMS request is queued.
				countDownTimer.start();
				handler.sendEmptyMessage(messageSendSms);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server checks the typed code with the request that follows
				if (!verifyInput.getText().toString().trim().equals("")) {
					// Only a non-blank code gets here; mode 3 reads the user id and push client id
					// at click time, so they reflect the SDK state when the user confirms.
					switch (mode) {
						case 1:
							handler.sendEmptyMessage(messageRegister);
							break;
						case 2:
							handler.sendEmptyMessage(messageModifyPassword);
							break;
						case 3:
							userId = getIntent().getStringExtra("id");
							clientId = PushManager.getInstance().getClientid(SMSActivity.this);
							handler.sendEmptyMessage(messageBindCid);
							break;
						default:
							Toast.makeText(SMSActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
							break;
					}
				} else {
					Toast.makeText(SMSActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void register() {
		if(NetUtil.hasNet(SMSActivity.this)) {
			RequestParams requestParams = new RequestParams("https://app.example/register");
			requestParams.addBodyParameter("username", username);
			requestParams.addBodyParameter("password", password);
			// The trimmed typed code is sent with the credentials, and the same value is sent
			// again later by uploadClientId.
			requestParams.addBodyParameter("code", verifyInput.getText().toString().trim());

			DialogUtil.showProgressDialog(SMSActivity.this, "正在注册");
			doHttp(requestParams, new NetUtil.CallBack() {
				@Override
				public void onResponse(String response) {
					// Dismissed before parsing so that a JSON error, which is only printed, does
					// not leave the dialog showing.
					DialogUtil.dismissProgressDialog();
					Log.i("短信验证界面", "response" + response);
					try {
						JSONObject responseObject = new JSONObject(response);
						// getString throws JSONException when code_id or msg is missing, which
						// skips both branches and shows nothing.
						String code = responseObject.getString("code_id");
						String msg = responseObject.getString("msg");
						switch (code) {
							case "ss":
								// On success the returned id is kept in the field and bound to the
								// current push client id; the screen stays open until that second
								// request also answers ss.
								userId = responseObject.getString("id");
								uploadClientId(userId, PushManager.getInstance().getClientid(SMSActivity.this));
								break;
							default:
								Toast.makeText(SMSActivity.this, msg, Toast.LENGTH_SHORT).show();
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void modifyPassword() {
		if (NetUtil.hasNet(SMSActivity.this)) {
			RequestParams requestParams = new RequestParams("https://app.example/modifyPassword");
			requestParams.addBodyParameter("username", username);
			requestParams.addBodyParameter("password", password);
			requestParams.addBodyParameter("code", verifyInput.getText().toString().trim());

			DialogUtil.showProgressDialog(SMSActivity.this, "正在修改");
			doHttp(requestParams, new NetUtil.CallBack() {
				@Override
				public void onResponse(String response) {
					DialogUtil.dismissProgressDialog();
					Log.i("短信验证界面", "response" + response);
					try {
						JSONObject responseObject = new JSONObject(response);
						String code = responseObject.getString("code_id");
						String msg = responseObject.getString("msg");
						switch (code) {
							case "ss":
								// Same success path as register: the flow completes for the user
								// only once the client id upload returns ss.
								userId = responseObject.getString("id");
								uploadClientId(userId, PushManager.getInstance().getClientid(SMSActivity.this));
								break;
							default:
								Toast.makeText(SMSActivity.this, msg, Toast.LENGTH_SHORT).show();
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			Toast.makeText(SMSActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendSms() {
		if (NetUtil.hasNet(SMSActivity.this)) {
			RequestParams requestParams = new RequestParams("https://app.example/sendSMS");
			// The username extra is sent as the phone number, and unlike the other requests no
			// progress dialog is shown.
			requestParams.addBodyParameter("telephone", username);

			doHttp(requestParams, new NetUtil.CallBack() {
				@Override
				public void onResponse(String response) {
					Log.i("验证码", "response received");
					try {
						JSONObject responseObject = new JSONObject(response);
						// optString yields an empty string when code_id is absent, so such a
						// response still toasts its msg and leaves the button as it is; a missing
						// msg throws and shows nothing.
						String code = responseObject.optString("code_id");
						String msg = responseObject.getString("msg");
						Toast.makeText(SMSActivity.this, msg, Toast.LENGTH_SHORT).show();
						// Both ss and ee enable the next button; any other code leaves its enabled
						// state unchanged.
						switch (code) {
							case "ss":
								nextButton.setEnabled(true);
								break;
							case "ee":
								nextButton.setEnabled(true);
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			Toast.makeText(SMSActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The parameters shadow the fields of the same names, and the success branch stores the
	 * parameter userId. With either value empty the method returns without a request, dialog or
	 * message.
	 */
	private void uploadClientId(final String userId, final String clientId) {
		if(!userId.equals("") && !clientId.equals("")) {
			RequestParams requestParams = new RequestParams("https://app.example/setGeTuiCid");
			requestParams.addBodyParameter("id", userId);
			requestParams.addBodyParameter("cid", clientId);
			// system is always the literal 2, sent alongside the OS version and device model from
			// AppUtil.
			requestParams.addBodyParameter("system", "2");
			requestParams.addBodyParameter("systemVersion", AppUtil.getAndroidVersion());
			requestParams.addBodyParameter("systemModel", AppUtil.getPhoneModel());
			requestParams.addBodyParameter("code", verifyInput.getText().toString().trim());

			DialogUtil.showProgressDialog(SMSActivity.this, "正在更新数据");
			doHttp(requestParams, new NetUtil.CallBack() {
				@Override
				public void onResponse(String response) {
					DialogUtil.dismissProgressDialog();
					Log.i("个推上传", response);
					try {
						JSONObject responseObject = new JSONObject(response);
						String code = responseObject.getString("code_id");
						String msg = responseObject.getString("msg");
						switch (code) {
							case "ss":
								Log.i("PushReceiver", "CID设置成功");
								// Persisting id and username through the shared editor, then
								// RESULT_OK and finish, is the only path that reports success to
								// the caller.
								editor.putString("id", userId);
								editor.putString("username", username);
								editor.apply();
								setResult(RESULT_OK);
								finish();
								break;
							// e1 and e2 end silently; the progress dialog has already been
							// dismissed above.
							case "e1":
								break;
							case "e2":
								break;
							case "e3":
								// e3 calls MyApplication's exit, opens the login screen as a new
								// task, clears stored preferences, shows the message and stops the
								// push service.
								MyApplication.getApp().exit();
								Intent intent = new Intent(SMSActivity.this, LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								editor.clear();
								editor.apply();
								Toast.makeText(SMSActivity.this, msg, Toast.LENGTH_SHORT).show();
								PushManager.getInstance().stopService(SMSActivity.this);
								break;
							default:
								Toast.makeText(SMSActivity.this, msg, Toast.LENGTH_SHORT).show();
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
