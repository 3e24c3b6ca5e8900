/*
 * Collects feedback text and posts it with the stored user id, closing the screen once the server
 * answers ss. The user id and username are read from BaseActivity's preferences in onCreate. The
 * submit click only posts a message code to a Handler, so validation and the request run on a
 * later pass of the message loop. The server's msg is shown as a toast on every parsed response,
 * whether it reports success or not.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alrenia.customer.R;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class SuggestionsActivity extends BaseActivity {

	private EditText feedbackInput;
	private Button submitButton;
	private String username;
	private String userId;

	private final int messageSubmit = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case messageSubmit:
					submitFeedback();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestions);
		initViews();
		initData();
		initListeners();
	}

	private void initViews() {
		initToolbar(true, "意见反馈", "");
		feedbackInput = findViewById(R.id.et_suggestion);
		submitButton = findViewById(R.id.btn_submit);
	}

	private void initData() {
		username = sp.getString("username", "");
		userId = sp.getString("id", "");
	}

	private void initListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(messageSubmit);
			}
		});
	}

	private void submitFeedback() {
		String feedback = feedbackInput.getText().toString().trim();
		// The input is trimmed before the test, so text made only of whitespace counts as empty
		// and no request is made.
		if (feedback.equals("")) {
			Toast.makeText(SuggestionsActivity.this, "请输入反馈信息", Toast.LENGTH_SHORT).show();
		} else {
			if (NetUtil.hasNet(SuggestionsActivity.this)) {
				RequestParams requestParams = new RequestParams("https://app.example/addSuggestion");
				// userId falls back to an empty string when the preferences hold no id, and it is
				// still sent.
				requestParams.addBodyParameter("id", userId);
				requestParams.addBodyParameter("info", feedback);

				DialogUtil.showProgressDialog(SuggestionsActivity.this, "正在提交");
				doHttp(requestParams, new NetUtil.CallBack() {
					@Override
					public void onResponse(String response) {
						// Dismissed first so the dialog closes even when parsing fails.
						DialogUtil.dismissProgressDialog();
						try {
							JSONObject responseObject = new JSONObject(response);
							String code = responseObject.getString("code_id");
							String msg = responseObject.getString("msg");
							Toast.makeText(SuggestionsActivity.this, msg, Toast.LENGTH_SHORT).show();
							switch (code) {
								case "ss":
									finish();
									break;
								default:
									break;

							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not JSON, or that lacks code_id or msg, ends here
							// with a generic error toast, and the screen stays open for another
							// attempt.
							Toast.makeText(SuggestionsActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				Toast.makeText(SuggestionsActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
