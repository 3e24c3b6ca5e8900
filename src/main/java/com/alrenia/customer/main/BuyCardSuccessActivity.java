/*
 * Shows the amount paid for a riding card, taken from the "price" extra that BuyCardActivity
 * sends. When enableAdver is set, it creates a banner ad and loads it into the adView container
 * after layout, with a height taken from the container's width. The banner is destroyed in
 * onDestroy. showPopupwindow builds a full-screen dialog whose image opens RechargeSuActivity.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beizi.fusion.BannerAd;
import com.beizi.fusion.BannerAdListener;
import com.alrenia.customer.R;

public class BuyCardSuccessActivity extends BaseActivity {


    TextView tv_money;
    private double price = 0.00;

    private FrameLayout adViewContainer; //Banner广告容器
    private BannerAd adView; // Banner广告对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_succsee);
        initToolbar(true, "", "购买成功");
        // Falls back to 0.00 when the extra is missing, so the label then shows zero formatted by
        // decimalShow.
        price = getIntent().getDoubleExtra("price", 0.00);
        tv_money = findViewById(R.id.tv_money);
        tv_money.setText("¥ " + decimalShow.format(price));

        adViewContainer = findViewById(R.id.adView); //1. 获取adcontainer FrameLayout容器
        if (enableAdver) {
            adView = new BannerAd(this, "YOUR_AD_SLOT_ID", new BannerAdListener() {

                @Override
                public void onAdFailed(int errorCode) {
                    // The listener callbacks only log events and do not change the screen.
                    Log.i("AdHubsDemo", " Banner ad onAdFailed " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    Log.i("AdHubsDemo", " Banner ad onAdLoaded");
                }

                @Override
                public void onAdShown() {
                    Log.i("AdHubsDemo", " Banner ad onAdShown");
                }

                @Override
                public void onAdClosed() {
                    Log.i("AdHubsDemo", " Banner ad onAdClosed");
                }

                @Override
                public void onAdClick() {
                    Log.i("AdHubsDemo", " Banner ad onAdClick");

                }
            }, 5000L); //2. 初始化Banner对象
            // A width of 1080 px gives 1080 / 6.4 = 168.75, which rounds to a height of 169.
            adViewContainer.post(new Runnable() { // 容器布局之后才有宽度
                @Override
                public void run() {
                    float adWidth = adViewContainer.getWidth();
                    int adHeight = Math.round(adWidth / 6.4f);
                    adView.loadAd(adWidth, adHeight, adViewContainer); //3. 加载并显示广告
                }
            });
            adViewContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still keeps the container's space in the layout, unlike GONE.
            adViewContainer.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 广告弹窗
     */
    private void showPopupwindow() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.content_scan_pop_gg, null);
        RelativeLayout iv_close = view.findViewById(R.id.iv_close);
        ImageView iv_main = view.findViewById(R.id.iv_main);
        Dialog dia = dialog.create();
        dia.show();
        // Content is replaced after show(), so the inflated view takes the place of the dialog's
        // own layout.
        dia.getWindow().setContentView(view);
        dia.setCanceledOnTouchOutside(false);
        dia.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dia.getWindow().setGravity(Gravity.CENTER);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dia.dismiss();
            }
        });
        // Tapping the image closes the dialog and then opens RechargeSuActivity without finishing
        // this screen.
        iv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dia.dismiss();
                Intent intent = new Intent(BuyCardSuccessActivity.this, RechargeSuActivity.class);
                startActivity(intent);

            }

        });
    }


    /**
     * adView is only created when enableAdver was true in onCreate; otherwise it stays null, hence
     * the check.
     */
    @Override
    protected void onDestroy() {
        /* activity销毁时，销毁Banner广告对象 */
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

}
