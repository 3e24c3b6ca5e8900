// Stand-in for the Alibaba OpenIM SDK (not served by any registry): a plain IM sign-in service.
// init() records the app key; getIMKitInstance() hands out a YWIMKit for one user.
package com.alibaba.mobileim;

import android.app.Application;

public final class YWAPI {
    private static String appKey;

    private YWAPI() {
    }

    public static void init(Application app, String key) {
        appKey = key;
    }

    public static YWIMKit getIMKitInstance(String userId, String key) {
        return new YWIMKit(userId, key != null ? key : appKey);
    }
}
