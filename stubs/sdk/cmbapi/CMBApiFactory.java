// Stand-in for the China Merchants Bank pay SDK (not served by any registry), a billing service: it answers
// every payment "not paid" (respCode -1) unless a test's own call setNextResult(0, ...) sets the answer of
// the next payment. getLastRequest() gives the last request sent.
package cmbapi;

import android.app.Activity;

public final class CMBApiFactory {
    private static final int NOT_PAID = -1;
    private static int nextCode = NOT_PAID;
    private static String nextMsg = "not paid";
    private static CMBRequest lastRequest;

    private CMBApiFactory() {
    }

    public static CMBApi createCMBAPI(Activity activity, String appId) {
        return new CMBApi(activity, appId);
    }

    /** Test switch: the answer to the next payment only (0 = paid); later payments answer not paid again. */
    public static synchronized void setNextResult(int code, String msg) {
        nextCode = code;
        nextMsg = msg;
    }

    public static synchronized CMBRequest getLastRequest() {
        return lastRequest;
    }

    static synchronized void sent(CMBRequest request) {
        lastRequest = request;
    }

    static synchronized CMBResponse takeResult() {
        CMBResponse resp = new CMBResponse();
        resp.respCode = nextCode;
        resp.respMsg = nextMsg;
        nextCode = NOT_PAID;
        nextMsg = "not paid";
        return resp;
    }
}
