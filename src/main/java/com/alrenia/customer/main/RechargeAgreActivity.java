/*
 * Shows the recharge agreement page in a WebView under a titled toolbar. History and cache are
 * cleared before loading, and JavaScript is enabled.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

/**
 * 充值协议
 */
public class RechargeAgreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_agre);
        initToolbar(true,"","充值协议");
        WebView web_view=findViewById(R.id.web_view);
        web_view.clearHistory();
        web_view.clearCache(true);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load tapped links itself instead of handing
                // them to another app.
                return false;
            }
        });
        web_view.loadUrl("http://app.bikeapp.example/static/help/recharge.html");
    }
}
