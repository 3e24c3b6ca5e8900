/*
 * Shows the long-term rental agreement as a web page in a WebView with JavaScript enabled, after
 * clearing the view's history and cache.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

public class ShowXieYiActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_agreactivity);
        initToolbar(true, "", "长租服务协议");
        WebView webView = findViewById(R.id.web_view);
        webView.clearHistory();
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView.
                return false;
            }
        });
        webView.loadUrl("http://app.rentservice.example/static/help/longRentRule.html");


    }
}
