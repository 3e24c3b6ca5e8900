// Stand-in for the QQ open SDK (not served by any registry): a plain share service. A share hands the Bundle
// back to the listener's onComplete when it holds a title and a target URL, else calls onError. It starts
// no QQ screen, so no activity result is ever its own.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

public class Tencent {
    private static final int ERROR_PARAM = -6;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Returns whether the result was one of the SDK's; the stand-in starts no screen, so never. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, IUiListener listener) {
        if (params == null || TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE))
                || TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))) {
            listener.onError(new UiError(ERROR_PARAM));
            return;
        }
        listener.onComplete(params);
    }
}
