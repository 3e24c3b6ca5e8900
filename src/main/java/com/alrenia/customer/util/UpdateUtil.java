package com.alrenia.customer.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.alrenia.customer.main.BaseActivity;

/**
 * App update: compares the server's version with this app's versionCode and downloads the new
 * APK from BaseActivity.URL_APK.
 */
public class UpdateUtil {
    private Context context;

    public UpdateUtil(Context context) {
        this.context = context;
    }

    /** True when version (a versionCode, like "least") is newer than this app's. */
    public boolean isUpdate(String version) {
        try {
            return Integer.parseInt(version.trim()) > AppUtil.getVersionCode(context);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void downloadApk() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(BaseActivity.URL_APK));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "app.apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
