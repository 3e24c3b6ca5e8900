package com.alrenia.customer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Network check and the xUtils POST every screen uses (through BaseActivity.doHttp).
 */
public class NetUtil {

    public interface CallBack {
        void onResponse(String response);
    }

    public static boolean hasNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Posts params and hands the body to callBack on the main thread. The stored token and
     * membername are added when the caller has not set them; a failed request is only logged.
     */
    public static void doXutilsHttp(Context context, final RequestParams params, final CallBack callBack) {
        SharedPreferences sp = context.getSharedPreferences("newzupig", Context.MODE_PRIVATE);
        addStored(params, sp, "token");
        addStored(params, sp, "membername");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("NetUtil", params.getUri() + " failed: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void addStored(RequestParams params, SharedPreferences sp, String name) {
        String value = sp.getString(name, "");
        if (!value.equals("") && params.getParams(name).isEmpty()) {
            params.addBodyParameter(name, value);
        }
    }
}
