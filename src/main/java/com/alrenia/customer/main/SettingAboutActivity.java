/*
 * Shows a static layout under a toolbar set up by BaseActivity's initToolbar, with no data or
 * listeners.
 */
package com.alrenia.customer.main;

import android.os.Bundle;

import com.alrenia.customer.R;

public class SettingAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		initToolbar(true, "关于我们", "");
	}
}
