// Stand-in for the Qiyu customer-service SDK (not served by any registry): keeps the user info it is given
// (null clears it) and opens the service screen as an Intent naming the service title and the user.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.nimlib.sdk.RequestCallback;

public final class Unicorn {
    public static final String ACTION_SERVICE = "com.qiyukf.unicorn.SERVICE";
    private static YSFUserInfo userInfo;

    private Unicorn() {
    }

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        callback.onSuccess(null);
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(ACTION_SERVICE);
        intent.putExtra("title", title);
        if (userInfo != null) {
            intent.putExtra("userId", userInfo.userId);
            intent.putExtra("data", userInfo.data);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
