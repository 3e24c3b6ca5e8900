/*
 * Confirms a successful recharge by showing the amount from RechargeActivity's static money field.
 * When enableAdver is true, a banner ad is created at once and loaded only after its container has
 * been laid out; otherwise the container is hidden. It then opens a full-screen popup. The popup's
 * close button dismisses it, and its image dismisses it and opens RechargeSuActivity. onDestroy
 * releases the banner only when one was created.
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

/**
 * 充值成功
 */
public class RechargeSuccessActivity extends BaseActivity {

    /**
     * Stays null when ads are disabled, which is why onDestroy checks it.
     */
    private BannerAd adView;
    private  FrameLayout adViewContainer;
    TextView tv_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rech_succsee);
        initToolbar(true,"","充值成功");
        tv_money=findViewById(R.id.tv_money);
        // Reads a static field of RechargeActivity, so it shows whatever value that screen last
        // stored, after "¥ ".
        tv_money.setText("¥ "+RechargeActivity.money);
        adViewContainer = findViewById(R.id.adView);
        if(enableAdver) {
            // The listener callbacks only log the ad's lifecycle events.
            adView = new BannerAd(this, "YOUR_BANNER_AD_ID", new BannerAdListener() {
                @Override
                public void onAdFailed(int errorCode) {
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
            }, 5000L);

            adViewContainer.post(new Runnable() { // 容器布局之后才有宽度
                @Override
                public void run() {
                    final float adWidth = adViewContainer.getWidth();
                    // Height is the width divided by 6.4 and rounded. A 1080-pixel-wide container
                    // gives round(168.75) = 169.
                    int adHeight = Math.round(adWidth / 6.4f);
                    adView.loadAd(adWidth, adHeight, adViewContainer);
                }
            });
            // The container is shown right away, before the ad has loaded.
            adViewContainer.setVisibility(View.VISIBLE);
        }else{
            adViewContainer.setVisibility(View.INVISIBLE);
        }
        showPopupwindow();
    }

    private void showPopupwindow() {
        // Builds the popup as an AlertDialog with the CustomDialog style. Its content is replaced
        // by the inflated content_scan_pop_gg view.
        AlertDialog.Builder builder =new AlertDialog.Builder(this,R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.content_scan_pop_gg, null);
        RelativeLayout iv_close = view.findViewById(R.id.iv_close);
        ImageView iv_main = view.findViewById(R.id.iv_main);
        final Dialog  dialog =   builder.create();
        dialog.show();
        // The content is set after show() because showing an AlertDialog installs its own layout,
        // which would replace a view set earlier.
        dialog.getWindow().setContentView(view);
        // Touches outside do not dismiss the popup, but the back key still can, since the builder
        // leaves it cancelable.
        dialog.setCanceledOnTouchOutside(false);
        // MATCH_PARENT in both directions makes the popup fill the screen, with its content
        // centered.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        iv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(RechargeSuccessActivity.this, RechargeSuActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the superclass teardown.
        if (adView != null) adView.destroy();

        super.onDestroy();
    }

}
