/*
 * Shows a static layout under a toolbar; onCreate calls the usual views, data and listeners hooks
 * in order, but all three are empty.
 */
package com.alrenia.customer.main;

import android.os.Bundle;

import com.alrenia.customer.R;

public class SettingLawActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_law);

		initToolbar(true,"法律条款","");

		initViews();
		initData();
		initListeners();
	}

	private void initViews() {}

	private void initData() {}

	private void initListeners() {}
}
