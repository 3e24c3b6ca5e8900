/*
 * Shows a full-screen web page in a WebView. onCreate removes the title bar, inflates the layout
 * and calls initView, which loads a fixed activity URL with caching off and JavaScript on. Every
 * link the user follows stays inside the same view, and onDestroy tears the WebView down.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

public class Choujiang2Activity extends BaseActivity {
    private String whichweb = "";
    private WebView join_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_join);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        join_web = findViewById(R.id.join_web);
        WebSettings webSettings = join_web.getSettings();
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        join_web.loadUrl("https://engine.seefarger.com/index/activity?appKey=YOUR_APP_KEY&adslotId=301316");
        join_web.setWebViewClient(new WebViewClient(){

            // Loading the URL here and returning true keeps each followed link inside this WebView
            // instead of handing it to an external browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSetting=join_web.getSettings();
        webSetting.setJavaScriptEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        join_web.removeAllViews();
        join_web.destroy();
    }

    private void initData() {

    }

    private void initListener() {

    }
}
