// Stand-in for the Alibaba OpenIM SDK (not served by any registry): notification advice; the app overrides
// the icon (a resource id, 0 = none). Bound with PointCutEnum.NOTIFICATION_POINTCUT.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMNotification {
    public IMNotification(Pointcut pointcut) {
    }

    public int getNotificationIconResID() {
        return 0;
    }
}
