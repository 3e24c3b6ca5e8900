/*
 * Binds the problem-report form and registers this activity as the click listener for its scan
 * icon, nine problem buttons, photo picker and save button. onClick reads the button fields that
 * initView assigns, so onCreate must run initView before any click can arrive. Only the first
 * problem button reacts: it toggles its selected state and swaps its text and background colors to
 * match. The other cases do nothing.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrenia.customer.R;

public class RepairActivity extends BaseActivity implements View.OnClickListener {

	protected ImageView ivScan;
	protected EditText etBikeCode;
	protected Button tv1;
	protected Button tv2;
	protected Button tv3;
	protected Button tv4;
	protected Button tv5;
	protected Button tv6;
	protected Button tv7;
	protected Button tv8;
	protected Button tv9;
	protected GridLayout glProblems;
	protected EditText etProblem;
	protected TextView tvWordLimit;
	protected ImageView ivChoosePhoto;
	protected Button btnSave;
	protected LinearLayout activityRepair;

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			super.setContentView(R.layout.activity_repair);
			initView();
			iniData();
		}

	@Override
	public void onClick(View v) {
		// The switch matches view ids, so a case only runs for a view registered with
		// setOnClickListener in initView.
		switch (v.getId()){
			case R.id.iv_scan:
				break;
			case R.id.tv1:
				// Selection is flipped first and then read back, so the colors always follow the
				// new state. Selected gets colorText on colorAccent; unselected gets icons on
				// divider.
				tv1.setSelected(!tv1.isSelected());
				if (tv1.isSelected()){
					tv1.setTextColor(getResources().getColor(R.color.colorText));
					tv1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
				}else {
					tv1.setTextColor(getResources().getColor(R.color.icons));
					tv1.setBackgroundColor(getResources().getColor(R.color.divider));
				}

				break;
			case R.id.tv2:
				break;
			case R.id.tv3:
				break;
			case R.id.tv4:
				break;
			case R.id.tv5:
				break;
			case R.id.tv6:
				break;
			case R.id.tv7:
				break;
			case R.id.tv8:
				break;
			case R.id.tv9:
				break;
			case R.id.iv_choose_photo:
				break;
			case R.id.btn_save:
				break;
		}
	}

	private void initView() {
		//初始化toolbar界面
		initToolbar(true, "", "问题反馈");


		ivScan = findViewById(R.id.iv_scan);
		ivScan.setOnClickListener(this);

		// Reassigns the inherited toolbar field from this layout after initToolbar has already
		// run.
		toolbar = findViewById(R.id.toolbar);
		etBikeCode = findViewById(R.id.et_bike_code);
		tv1 = findViewById(R.id.tv1);
		tv1.setOnClickListener(this);
		tv2 = findViewById(R.id.tv2);
		tv2.setOnClickListener(this);
		tv3 = findViewById(R.id.tv3);
		tv3.setOnClickListener(this);
		tv4 = findViewById(R.id.tv4);
		tv4.setOnClickListener(this);
		tv5 = findViewById(R.id.tv5);
		tv5.setOnClickListener(this);
		tv6 = findViewById(R.id.tv6);
		tv6.setOnClickListener(this);
		tv7 = findViewById(R.id.tv7);
		tv7.setOnClickListener(this);
		tv8 = findViewById(R.id.tv8);
		tv8.setOnClickListener(this);
		tv9 = findViewById(R.id.tv9);
		tv9.setOnClickListener(this);
		glProblems = findViewById(R.id.gl_problems);
		etProblem = findViewById(R.id.et_problem);
		tvWordLimit = findViewById(R.id.tv_word_limit);
		ivChoosePhoto = findViewById(R.id.iv_choose_photo);
		ivChoosePhoto.setOnClickListener(this);
		btnSave = findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		activityRepair = findViewById(R.id.activity_repair);
	}
	private void iniData() {

	}
}
