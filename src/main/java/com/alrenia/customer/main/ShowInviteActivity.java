/*
 * Shows the invite registration rules web page in the shared agreement layout, after clearing
 * history and cache and enabling JavaScript.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

public class ShowInviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_agreactivity);
        initToolbar(true, "", "邀请注册规则");
        WebView webView = this.findViewById(R.id.web_view);
        // 清除历史和缓存
        webView.clearHistory();
        webView.clearCache(true);

        // 开启Javascript
        webView.getSettings().setJavaScriptEnabled(true);

        String url = "http://app.example/static/help/invitingrules.html";
        webView.setWebViewClient(new WebViewClient() {
            // Links of any scheme are kept in this view; nothing here sends a link to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回false，由WebView自己加载该链接
                return false;
            }

        });
        webView.loadUrl(url);

    }
}
