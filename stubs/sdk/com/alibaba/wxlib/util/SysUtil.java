// Stand-in for the Alibaba OpenIM SDK's process helper (not served by any registry): the app runs in one
// process here (no IM service process), so it is never the IM service process and always the main process,
// and the application it is given is not needed.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public final class SysUtil {
    private SysUtil() {
    }

    public static void setApplication(Application app) {
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }

    public static boolean isMainProcess() {
        return true;
    }
}
