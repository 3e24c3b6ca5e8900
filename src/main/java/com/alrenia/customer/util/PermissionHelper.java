package com.alrenia.customer.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.LocationManager;

/**
 * Location service and app-op checks.
 */
public class PermissionHelper {

    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The mode of the app-op named opString for this app (AppOpsManager.MODE_IGNORED = 1). The
     * public API reads ops by name, so op (the numeric code) is not needed.
     */
    public static int checkOp(Context context, int op, String opString) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return manager.checkOpNoThrow(opString, context.getApplicationInfo().uid, context.getPackageName());
    }
}
