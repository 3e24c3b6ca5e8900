/*
 * Shows a sharing layout under a toolbar and fills one text view with a label, a tab and the app's
 * version name from AppUtil.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.util.AppUtil;

public class ShareActivity extends BaseActivity {

	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		initToolbar(true, "分享", "");

		versionView = findViewById(R.id.tv_version);
		versionView.setText("版本号" + "	" + AppUtil.getVersionName(this));
	}
}
