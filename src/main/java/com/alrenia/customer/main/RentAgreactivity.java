/*
 * Shows the user agreement web page. The toolbar title depends on the "login" extra: "1" selects
 * the rental terms title, and any other value, including a missing extra, selects the generic
 * title. The same URL loads in both cases, after history and cache are cleared, with JavaScript
 * enabled, and tapped links stay inside the WebView.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

/**
 * 用户协议
 */
public class RentAgreactivity extends BaseActivity{

    String agreementType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_agreactivity);
        agreementType=getIntent().getStringExtra("login");
        // Calling equals on the literal means a missing extra (null) simply takes the else branch
        // instead of throwing.
        if("1".equals(agreementType)){
            initToolbar(true,"","骑行宝租车服务条款");
        }else
        {
            initToolbar(true,"","用户协议");
        }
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
        web_view.loadUrl("http://app.bikeapp.example/static/help/agreement.html");
    }
}
