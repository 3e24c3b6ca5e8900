/*
 * Shows one of two introduction pages in a WebView, chosen by the whichIntudence extra: "1"
 * selects the app steps page and its title, and any other value selects the other page. The
 * WebView loads without cache and is torn down in onDestroy.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrenia.customer.R;

/*APP和车辆使用介绍*/
public class ShowIntudenceActivity extends BaseActivity {

    private WebView join_web;

    private String whichIntudence = "";//1:APP使用流程；2：车辆使用流程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_intudence);
        initView();
        initData();
        initListener();
    }

    private void initView() {

        whichIntudence = getIntent().getStringExtra("whichIntudence");
        join_web = findViewById(R.id.join_web);
        join_web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if(whichIntudence.equals("1")) {//APP使用流程
            initToolbar(true, "", "APP使用步骤");
            //加载链接
            join_web.loadUrl("http://app.example/static/introduce/app.html");

        }else {//车辆使用方法
            initToolbar(true, "", "车辆使用方法");
            //加载链接
            join_web.loadUrl("http://app.example/static/introduce/bike.html");
        }
        // The client is set after the first loadUrl, so it governs later link clicks: each one is
        // loaded into this same view, and returning true tells WebView not to handle it again.
        join_web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        join_web.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy so that the WebView releases its resources when
        // the screen closes.
        this.join_web.removeAllViews();
        this.join_web.destroy();
    }

    private void initData() {
    }

    private void initListener() {

    }
}
