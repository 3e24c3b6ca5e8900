// Stand-in for the China Merchants Bank pay SDK (not served by any registry): sendReq records the request and
// starts the bank's pay page (an Intent with action ACTION_PAY, for result REQUEST_PAY); the answer reaches
// the app through handleIntent (called from onActivityResult/onNewIntent), which delivers it once per
// request; it is "not paid" unless a test set it (see CMBApiFactory). The bank app is never installed here.
package cmbapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class CMBApi {
    public static final String ACTION_PAY = "cmbapi.PAY";
    private static final int REQUEST_PAY = 0x3c4d;
    private final Activity activity;
    private final String appId;
    private CMBRequest pending;

    CMBApi(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public boolean isCMBAppInstalled() {
        return false;
    }

    public void sendReq(CMBRequest request) {
        if (request == null || TextUtils.isEmpty(request.requestData)) {
            throw new IllegalArgumentException("requestData is empty");
        }
        if (TextUtils.isEmpty(request.CMBH5Url)) {
            throw new IllegalArgumentException("CMBH5Url is empty");
        }
        pending = request;
        CMBApiFactory.sent(request);
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("appId", appId);
        intent.putExtra("method", request.method);
        intent.putExtra("url", request.CMBH5Url);
        intent.putExtra("requestData", request.requestData);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    /** Delivers the answer of the pending request to handler; false when no request is pending. */
    public boolean handleIntent(Intent intent, CMBEventHandler handler) {
        if (pending == null) {
            return false;
        }
        pending = null;
        handler.onResp(CMBApiFactory.takeResult());
        return true;
    }
}
