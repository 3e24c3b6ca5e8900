/*
 * Shows a lottery page in a WebView under a toolbar, using the web_view from
 * activity_rent_agreactivity. It clears history and cache and turns on JavaScript before loading
 * the page.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

/**
 * 幸运抽奖
 */
public class ChouJiangActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rent_agreactivity);

        initToolbar(true, "", "幸运大抽奖");
        

        WebView webView = findViewById(R.id.web_view);
        webView.clearHistory();                                //清除历史记录
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);      //设置js可用
        /**
         * 链接在当前WebView内打开
         */
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load each clicked link itself instead of
                // passing it to another app.
                return false;
            }
        });

        //通过get传参
        webView.loadUrl("https://engine.seefarger.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID");
    }
}
