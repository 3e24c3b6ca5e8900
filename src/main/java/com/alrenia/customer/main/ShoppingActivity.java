/*
 * Sends the user straight to an external store page: onCreate sets a title-less layout, then
 * initView hands a fixed link to whichever app handles ACTION_VIEW and finishes this activity at
 * once.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.alrenia.customer.R;

public class ShoppingActivity extends BaseActivity {

    private WebView join_web;

    private String whichweb = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_join);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        Uri uri = Uri.parse("https://k.weidian.com/5e8zLLH8");//跳转至商城
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        // finish does not stop onCreate, so initData and initListener still run after this
        // returns.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
    }

    private void initListener() {

    }
}
