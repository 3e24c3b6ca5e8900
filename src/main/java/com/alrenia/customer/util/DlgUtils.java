package com.alrenia.customer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Dialogs that send the user to the system settings for location.
 */
public class DlgUtils {

    /** Location service is off: offers the location settings. */
    public static void showLocServiceDialog(Activity activity) {
        showSettingsDialog(activity, "定位服务未开启，请打开定位服务", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** Location permission is refused: offers the app's settings. */
    public static void showLocIgnoredDialog(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        showSettingsDialog(activity, "定位权限被禁止，请在设置中允许定位权限", intent);
    }

    private static void showSettingsDialog(final Activity activity, String msg, final Intent intent) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
