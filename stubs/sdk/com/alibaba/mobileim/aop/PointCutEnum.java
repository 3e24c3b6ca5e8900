// Stand-in for the Alibaba OpenIM SDK (not served by any registry): the hook points an app can bind an
// advice class to with AdviceBinder.bindAdvice.
package com.alibaba.mobileim.aop;

public final class PointCutEnum {
    public static final int CHATTING_FRAGMENT_UI_POINTCUT = 1;   // advice extends custom.IMChattingPageUI
    public static final int NOTIFICATION_POINTCUT = 2;           // advice extends custom.IMNotification
    public static final int YWSDK_GLOBAL_CONFIG_POINTCUT = 3;    // advice extends custom.YWSDKGlobalConfig

    private PointCutEnum() {
    }
}
