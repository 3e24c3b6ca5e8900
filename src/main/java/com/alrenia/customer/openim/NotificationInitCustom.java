/*
 * Customizes the IM SDK's notifications so they use the app's launcher icon, R.mipmap.ic_launcher,
 * as the notification icon resource.
 */
package com.alrenia.customer.openim;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alrenia.customer.R;

public class NotificationInitCustom extends IMNotification {

    public NotificationInitCustom(Pointcut pointcut) {
        super(pointcut);
    }


    @Override
    public int getNotificationIconResID() {
        return R.mipmap.ic_launcher;
    }
}
