/*
 * Loads an external promotion page in a WebView under a prize-draw toolbar title. History and
 * cache are cleared first, JavaScript is enabled, and tapped links load inside the same view.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

/**
 * 充值广告页面
 */
public class RechargeSuActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the rent agreement layout, which supplies the web_view id looked up below.
        setContentView(R.layout.activity_rent_agreactivity);
        initToolbar(true,"","幸运大抽奖");
        WebView web_view=findViewById(R.id.web_view);
        web_view.clearHistory();
        web_view.clearCache(true);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        web_view.loadUrl("https://engine.seefarger.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID");
    }
}
