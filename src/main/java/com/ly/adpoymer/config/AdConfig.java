/*
 * Holds the SDK's app-level settings and, when constructed, registers broadcast receivers on the
 * application context for screen-state changes and finished downloads. setChannel returns the same
 * object so settings can be chained. ScreenStateReceiver stores a boolean under the key
 * is_screen_on through SpUtil for each screen event it receives.
 */
package com.ly.adpoymer.config;

import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ly.adpoymer.util.SpUtil;

/**
 * ClassName:AdConfig
 * 广告配置类,作为Builder
 *
 */
public class AdConfig{

    public Context appContext;     //应用上下文
    public String appKey = null;   //应用的appKey
    public String channel = null;   //应用的App渠道

    public AdConfig(Context context){
        // Keeping the application context rather than the passed one ties the receivers to the
        // app's lifetime instead of a single Activity.
        this.appContext = context.getApplicationContext();
        registerReceivers();//注册SDK中所需要的广播
        registerScreenReceiver();
    }

    /**
     * 注册屏幕状态广播和下载完成广播
     */
    private void registerReceivers() {
        registerScreenReceiver();
        registerDownloadReceiver();
    }

    /**
     * 设置渠道号
     */
    public AdConfig setChannel(String channel){
        this.channel = channel;
       return this;
    }

    /**
     * 注册下载完成后的广播
     */
    private void registerDownloadReceiver() {
        DownloadReceiver receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        appContext.registerReceiver(receiver, intentFilter);
    }


    /**
     * 注册广告资源需要的广播
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        KeyguardManager km = (KeyguardManager) appContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        // USER_PRESENT is added to the filter only when the keyguard service is available.
        if(km != null){
            filter.addAction(Intent.ACTION_USER_PRESENT);
        }

        ScreenStateReceiver receiver = new ScreenStateReceiver();
        appContext.registerReceiver(receiver, filter);
    }


    /**
     * ClassName ScreenStateReceiver
     * SDK中基本的广播接收类
     * */
    private  class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the three filtered actions write the flag; any other action leaves the stored
            // value unchanged.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                SpUtil.putBoolean(context, "is_screen_on", true);
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                SpUtil.putBoolean(context, "is_screen_on", false);
            }else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                SpUtil.putBoolean(context, "is_screen_on", true);
            }
        }
    }


}
