/*
 * Shows the message screen: it sets a static layout and toolbar title and finishes when Back is
 * pressed, with no other logic.
 */
package com.alrenia.customer.main;

import android.os.Bundle;

import com.alrenia.customer.R;

/**
 * 消息界面
 */
public class MessageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_message);
        initView();
    }

    private void initView(){
        initToolbar(true,"","消息");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
