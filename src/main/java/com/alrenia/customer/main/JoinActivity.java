/*
 * Shows the franchise (加盟) page in a full-window WebView with no title bar. Links clicked inside
 * the page open in the same WebView rather than leaving the app. The back key walks back through
 * the WebView's history before it closes the activity.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

/**
 * 加盟页面
 */
public class JoinActivity extends BaseActivity {


    private WebView join_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_join);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        join_web = findViewById(R.id.join_web);
        join_web.loadUrl("http://www.service.example/cooperation.html");
        join_web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true marks the navigation as handled, so each
                // link stays inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings settings = join_web.getSettings();
        settings.setJavaScriptEnabled(true);

    }

    private void initData() {

    }

    private void initListener() {


    }


    //重写返回键  --退到上一界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // With history, back goes to the previous page and the key is consumed; on the first
            // page the activity finishes instead.
            if (join_web.canGoBack()){
                join_web.goBack();
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
