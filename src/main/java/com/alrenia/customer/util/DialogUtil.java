/*
 * Shows the app's dialogs through static helpers. A single progress dialog is kept in a static
 * field, and each show call dismisses the previous one first, so at most one stays on screen. The
 * message dialogs are all built by the private show method, are not cancelable, and report their
 * buttons to a NoticeCallBack. The public variants differ only in their button labels. The field
 * keeps the last progress dialog until dismissProgressDialog runs, so callers pair each show with
 * a dismiss.
 */
package com.alrenia.customer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialogs: one progress dialog at a time, and message dialogs that report the
 * button pressed through NoticeCallBack.
 */
public class DialogUtil {
    /**
     * The one progress dialog being tracked; it is null when none has been shown or after
     * dismissProgressDialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * confirm runs for the positive button and cancel for the negative one; dialogs from
     * showMessageDialog can only ever call confirm, but implementers must still supply both.
     */
    public interface NoticeCallBack {
        void confirm();

        void cancel();
    }

    public static void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, true);
    }

    public static void showProgressDialog(Context context, String msg, boolean cancelable) {
        // Dismissing first means an earlier dialog is never left on screen with no reference left
        // to close it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        // Touches outside never close it; the back key closes it only when cancelable is true.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its screen is already gone
            }
        }
        // Cleared even when the dialog was no longer showing, so one already closed by the back
        // key is forgotten too.
        progressDialog = null;
    }

    /** Message with 确定 (confirm) and 取消 (cancel). */
    public static void showNoticeDialog(String msg, Context context, NoticeCallBack callBack) {
        show(msg, context, "确定", "取消", callBack);
    }

    /** Message with 确定 (confirm) only. */
    public static void showMessageDialog(String msg, Context context, NoticeCallBack callBack) {
        show(msg, context, "确定", null, callBack);
    }

    /** The out-of-area return message: 查看还车区域 (confirm) and 取消 (cancel). */
    public static void showReturnErrowDialog(String msg, Context context, NoticeCallBack callBack) {
        show(msg, context, "查看还车区域", "取消", callBack);
    }

    /** Tells that a deposit refund has been asked for already. */
    public static void showAlerDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("您已申请保证金退款，请耐心等待")
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * ok and no are button labels. Both listeners call callBack without a null check, so it must
     * be non-null once a button is pressed. Because the dialog is not cancelable, a button is the
     * only way to close it.
     */
    private static void show(String msg, Context context, String ok, String no, final NoticeCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.confirm();
                    }
                });
        // A null label leaves out the negative button, which is how showMessageDialog gets its
        // single button.
        if (no != null) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callBack.cancel();
                }
            });
        }
        builder.show();
    }
}
