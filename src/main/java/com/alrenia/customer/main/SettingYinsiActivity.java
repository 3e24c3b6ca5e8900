/*
 * Shows the privacy policy in a WebView, reusing the agreement screen's layout.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebView;

import com.alrenia.customer.R;

/**
 * 隐私政策
 */
public class SettingYinsiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_agreactivity);
        initToolbar(true, "", "隐私政策");
        WebView web_view = findViewById(R.id.web_view);
        // Unlike HelpDetActivity, this screen sets no WebViewClient and enables no JavaScript, so
        // the page runs with WebView defaults.
        web_view.loadUrl("http://app.bikeapp.example/static/help/privacy.html");
    }
}
