/*
 * Shows a coupon page whose address comes from the url extra. On API 21 and up, the page loads in
 * this screen's WebView through configWeb, where links with one custom bank scheme are passed to
 * an outside app. On older versions, the address is handed to whatever app handles ACTION_VIEW
 * instead.
 */
package com.alrenia.customer.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

public class ShowLingQuanActivity extends BaseActivity {


    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_agreactivity);
        initToolbar(true, "", "我要领券");

        Intent intent = getIntent();

        mWebView = this.findViewById(R.id.web_view);
        // 清除历史和缓存
        mWebView.clearHistory();
        mWebView.clearCache(true);
        // 开启Javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The branch matches configWeb's use of the WebResourceRequest overload, which exists only
        // from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            configWeb(intent.getStringExtra("url"));
        } else {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(intent.getStringExtra("url")));
            startActivity(i);
        }


    }


    // 在WebView中加载链接，cmbmobilebank:// 开头的链接交给外部APP打开
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void configWeb(String url) {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().startsWith("cmbmobilebank://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        // NEW_TASK with SINGLE_TOP starts the outside app as its own task and
                        // avoids stacking a duplicate if that app is already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        return false;//没有安装该app时返回false
                    }
                }
                // Every other link returns false, so the WebView loads it itself.
                return false;
            }
        });
        mWebView.loadUrl(url);
    }


}
