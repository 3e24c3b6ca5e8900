/*
 * Shows one help answer in a WebView, choosing the page by appending the whichquestion extra to
 * the page name.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

/**
 * 帮助详情：显示问题 whichquestion 的解答
 */
public class HelpDetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_agreactivity);
        initToolbar(true, "", "帮助详情");
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // If the extra is missing, the page name ends in "null", because string concatenation
        // turns null into that text.
        webView.loadUrl("http://app.example/static/help/question" + getIntent().getStringExtra("whichquestion") + ".html");
    }
}
