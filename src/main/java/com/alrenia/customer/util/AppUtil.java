/*
 * Static helpers for the app's version and the device's model and Android release. A lazily
 * created singleton holds the last known latitude and longitude, which other code writes and
 * reads. userInfoDataItem builds key/value entries for customer-service user data.
 */
package com.alrenia.customer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App and device facts, and the last known position (getInstance().latitude/longitude).
 */
public class AppUtil {
    private static AppUtil instance;

    /**
     * Both coordinates stay 0.0 until some caller stores a position.
     */
    public double latitude;
    public double longitude;

    /**
     * Synchronized so two threads cannot each create an instance and split the stored position
     * between them.
     */
    public static synchronized AppUtil getInstance() {
        if (instance == null) {
            instance = new AppUtil();
        }
        return instance;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the app's own package cannot be found.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * One item of the customer-service user data: {"key": key, "value": value}.
     */
    public static JSONObject userInfoDataItem(String key, String value) {
        JSONObject item = new JSONObject();
        try {
            item.put("key", key);
            item.put("value", value);
        } catch (JSONException e) {
            // If a put fails, the item is still returned, possibly without that entry.
            e.printStackTrace();
        }
        return item;
    }
}
