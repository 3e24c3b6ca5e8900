/*
 * Abstract base activity that supplies shared setup, network calls and dialogs to the screens that
 * extend it. onCreate registers the activity with the application object, takes the app's
 * SharedPreferences and an editor, and creates a Gson and a Handler, so subclasses must call
 * super.onCreate before using sp, editor or handler. The network helpers (update, quickLogin,
 * showNotice) all send through doHttp and read a JSON reply whose "status" is "1" for success or
 * "0" for failure. Static flags such as isForeground, payClick and isRent are shared by every
 * instance and are changed by lifecycle callbacks and by delayed runnables posted on the Handler.
 */
package com.alrenia.customer.main;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.AppUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.EToast;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;
import com.alrenia.customer.util.UpdateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public abstract class BaseActivity extends AppCompatActivity {
    protected SharedPreferences sp;
    protected SharedPreferences.Editor editor;
    protected Gson gson;
    private int mBuilderId;
    protected Handler handler;
    protected Toolbar toolbar;
    protected TextView tv_toolbar;
    /**
     * Formats numbers with exactly two decimals, so 3.5 becomes "3.50" and 2.346 becomes "2.35".
     */
    DecimalFormat decimalShow = new DecimalFormat("0.00");
    /**
     * Set by update(): true when the server version is not newer than the installed one, false
     * when the update dialog is shown.
     */
    protected boolean isNewVersion = false;
    protected boolean isLoad = false;
    protected boolean isfinalLock = false;
    protected long readtime = 0;
    /**
     * These flags are static, so every activity reads and writes the same values; isRent is read
     * in onStop to decide whether notifications are cancelled.
     */
    public static boolean isRent = false;
    public static boolean wxDepost = false;
    public static boolean isWeiXin = false;   //是否微信支付
    public static boolean enableAdver = false;
    public static boolean enableInvite = false;
    /**
     * Set true in onResume and false in onPause. On a switch between activities the old one pauses
     * before the new one resumes, so the flag ends true.
     */
    public static boolean isForeground = false;   //判断app是否在前台
    public static boolean isNeedCheck = false;
    public static long bleTrueTime = 0;  //确认蓝牙成功的点击时间
    /**
     * A caller sets this to true; payTimer clears it again 60 seconds later through the payable
     * runnable.
     */
    public static boolean payClick = false; //防止支付按钮提交过快
    /**
     * Filled by update() from the server reply, with a built-in download address used when the
     * reply's url is empty.
     */
    public static String URL_APK = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制竖屏
        MyApplication.getApp().addActivity(this);
        sp = MyApplication.getApp().getSp();
        editor = sp.edit();
        editor.apply();
        gson = new Gson();
        // Created with no Looper argument inside onCreate, so it binds to the main thread and the
        // timer runnables run on the UI thread.
        handler = new Handler();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also read by code outside this class through the static field.
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EToast.reset();
    }


    /**
     * 封装请求
     *
     * @param params
     * @param callBack
     */
    public void doHttp(RequestParams params, NetUtil.CallBack callBack) {
        // With no network the request is dropped silently and the callback is never called, so
        // callers must not wait on it.
        if (NetUtil.hasNet(this)) {
            NetUtil.doXutilsHttp(this, params, callBack);
        }
    }

    /**
     * 自动更新
     * 最后一个布尔时true 手动更新
     */
    protected void update(final boolean manual) {
        // Runs only when a network is present and the application's update state allows it;
        // otherwise nothing happens, not even the manual-check toast.
        if (NetUtil.hasNet(this) && MyApplication.getApp().getUpdateState()) {
            final String VERSION_PATH = "https://app.rental-service.example/android/appmember/open/version.json";
            RequestParams params = new RequestParams(VERSION_PATH);
            params.addBodyParameter("system","Android");
            params.addBodyParameter("appType","用户版");
            // The installed version code goes to the server so the reply can be compared against
            // it.
            params.addBodyParameter("version", "" + AppUtil.getVersionCode(this));
            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String result) {
                    Log.i("升级信息", result);
                    try {
                        JSONObject job = new JSONObject(result);
                        String status = job.optString("status");
                        // Status values other than "1" and "0" fall through and are ignored.
                        switch (status) {
                            case "1":   //返回成功
                                job = job.optJSONObject("result");
                                JSONObject versionInfo = job.optJSONObject("version");
                                String version = versionInfo.optString("version");
                                URL_APK = versionInfo.optString("url");
                                if(URL_APK.equals("")){
                                    URL_APK = "https://www.rental-service.example/public/download/android/app.apk";
                                }
                                String least = versionInfo.optString("least");
                                String description = versionInfo.optString("description");
                                if (!TextUtils.isEmpty(version)) {
                                    // UpdateUtil decides whether the server's version string is
                                    // newer than the installed one.
                                    if (new UpdateUtil(BaseActivity.this).isUpdate(version)) {
                                        isNewVersion = false;
                                        boolean forcedUpdate = false;
                                        // A forced update is chosen when the installed code is
                                        // below the server's minimum; for example installed 12 and
                                        // least 15 gives forcedUpdate true, while installed 15 and
                                        // least 15 does not.
                                        if (AppUtil.getVersionCode(BaseActivity.this) < Integer.parseInt(least)) {
                                             forcedUpdate = true;
                                        }
                                        showUpdateDialog(description,forcedUpdate);
                                    } else {
                                        isNewVersion = true;
                                        // Only a check the user started shows the "already latest"
                                        // toast; automatic checks stay silent.
                                        if (manual) {
                                            Toast.makeText(BaseActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                break;
                            case "0":                       //返回失败
                                String msg = job.optString("msg");
                                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设置Toolbar
     */
    protected void initToolbar(boolean showBack, String title,String subTitle) {
        // Needs a layout containing toolbar and tv_toolbar, so call this after setContentView.
        toolbar = findViewById(R.id.toolbar);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_toolbar.setText(subTitle);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.divider));
        // The title is set before the toolbar becomes the action bar so it is displayed from the
        // start.
        setSupportActionBar(toolbar);
        // The back arrow simply finishes this activity.
        if (showBack) {
            toolbar.setNavigationIcon(R.mipmap.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void quickLogin(final QuickLoadCallBack callBack) {
        String clientid = "";
        // The push client id is fetched only when the stored "yinsizhi" value is "1"; otherwise an
        // empty id is sent.
        if (MyApplication.getApp().getSp().getString("yinsizhi","0").equals("1")){
            clientid = PushManager.getInstance().getClientid(this);   //获取cid
        }
        Log.e("jj","cid  "+clientid);
        String path = "https://app.rental-service.example/android/appmember/member/quickLogin.json";
        RequestParams params = new RequestParams(path);
        // Logs in again with the stored membername and token, with no password.
        params.addBodyParameter("membername", sp.getString("membername", ""));
        params.addBodyParameter("token", sp.getString("token", ""));
        params.addBodyParameter("getuicid", clientid);
        params.addBodyParameter("system", "1");
        params.addBodyParameter("systemmodel", AppUtil.getPhoneModel());
        params.addBodyParameter("systemversion", AppUtil.getAndroidVersion());

        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String status = jo.optString("status");
                    // 响应中含有token，只记录状态
                    Log.e("快速登录", status);
                    String msg = jo.optString("msg");
                    switch (status) {
                        case "1":
                            // The token in the reply replaces the stored one. If any nested key is
                            // missing, getString throws, the catch below runs, and the callback is
                            // never called.
                            String token = jo.getJSONObject("result").getJSONObject("member").getString("token");
                            editor.putString("token", token);
                            editor.apply();
                            // The callback fires only for status "1" or "0"; another status or
                            // unreadable JSON leaves the caller without a result.
                            callBack.onQuickLoginResult(true);
                            break;
                        case "0":
                            callBack.onQuickLoginResult(false);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请重新登录的通知
     */
    public void showLoginNotice() {
        // Both buttons clear token, membername and truename, so the user is logged out either way;
        // only confirm opens LoginActivity.
        DialogUtil.showNoticeDialog("请登录账户", this, new DialogUtil.NoticeCallBack() {
            @Override
            public void confirm() {
                editor.putString("token", "");
                editor.putString("membername", "");
                editor.putString("truename", "");
                editor.apply();
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
            }

            @Override
            public void cancel() {
                editor.putString("token", "");
                editor.putString("membername", "");
                editor.putString("truename", "");
                editor.apply();
            }
        });
    }


    /**
     * 每一分钟计时
     */
    public void baseTimer() {
        // Posts the runnable once, 60 seconds from now; it does not repeat, and each call adds
        // another pending post.
        handler.postDelayed(runnable, 60 * 1000);    // 60s后执行
    }

    /**
     * 关闭软键盘
     */
    protected void hideKeyboard() {
        // The keyboard is hidden using the decor view's window token, so it works whichever view
        // has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void payTimer() {
        // Clears payClick once, 60 seconds later, which re-enables the pay button guard.
        handler.postDelayed(payable, 60 * 1000);    // 60s后执行

    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            try {
                // Resets the application-wide minute flag when the baseTimer delay ends.
                MyApplication.isMinute = false;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

     Runnable payable = new Runnable() {

        @Override
        public void run() {
            try {
                payClick = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * GPS定位开关
     * @param context
     * @return
     */
    public static final boolean isGpsOpen(final Context context) {
        // Only the GPS provider is checked; network-based location being enabled does not count.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }

    /**
     * 显示版本更新Dialog
     */
    public void showUpdateDialog(String content,boolean forcedUpdate){
            // The dialog text is set on the inflated view before the dialog is built.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog); //先得到构造器
            View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_layout,null);
            final Button btn_sure = view.findViewById(R.id.btn_sure);
            final TextView tv_update = view.findViewById(R.id.tv_update);
            final RelativeLayout iv_close = view.findViewById(R.id.iv_close);
            tv_update.setText(content);
            tv_update.setMovementMethod(new ScrollingMovementMethod());

            final Dialog dialog = builder.create();
            dialog.show();
            // The custom view is installed after show(), because AlertDialog sets up its own
            // content when it is first shown and would replace a view set earlier.
            dialog.getWindow().setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            if(forcedUpdate){
                // In forced mode the back key is consumed, and together with
                // setCanceledOnTouchOutside(false) the dialog can only be left through its two
                // buttons.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        return (i == KeyEvent.KEYCODE_BACK);

                    }
                });
            }
            dialog.getWindow().setGravity(Gravity.CENTER);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closing a forced update also finishes this activity, so the user cannot go
                    // on with the outdated version on this screen.
                    if (forcedUpdate){
                        finish();
                    }
                }
            });
            btn_sure.setOnClickListener(new View.OnClickListener() {
                // One UpdateUtil is created per dialog, when the listener is built, and is reused
                // for each tap.
                final UpdateUtil manager = new UpdateUtil(BaseActivity.this);
                @Override
                public void onClick(View view) {
                    manager.downloadApk();
                    dialog.dismiss();
                }
            });
    }


    @Override
    protected void onStop() {
        // Cancels all of this app's notifications only when the "yinsizhi" value is "1", the app
        // has left the foreground, and isRent is false; a rental in progress keeps its
        // notifications.
        if (MyApplication.getApp().getSp().getString("yinsizhi","0").equals("1")) {
            if ( !isAppOnForeground() && !isRent) {
                unregisterAllLocalNotifications();
            }
        }
        super.onStop();
    }

    /**
     * 获取通知消息
     *
     */
    protected void showNotice() {
        // No body parameters are sent; the server returns its current notice.
        String url = "https://app.rental-service.example/android/appmember/open/getCustomerNotice.json";
        RequestParams params = new RequestParams(url);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("通知信息", result);
                try {
                    JSONObject job = new JSONObject(result);
                    String status = job.optString("status");
                    switch (status) {
                        case "1":   //返回成功
                            job = job.optJSONObject("result");
                            JSONObject notice = job.optJSONObject("notice");
                            String title = notice.optString("title");
                            String content = notice.optString("content");
                            String id = notice.optString("noticeid");
                            // 判断是否是第一次显示
                            if (!sp.getString("noticeid", "").equals(id) && !content.equals("")) {
                                editor.putString("noticeid", id);
                                editor.apply();
                                /**
                                 * 弹窗
                                 */
                                showNoticeDialog(title, content);

                            }
                            break;
                        case "0":                       //返回失败

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示通知Dialog
     */
    public void showNoticeDialog(String title,String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog); //先得到构造器
        View view = LayoutInflater.from(this).inflate(R.layout.custom_not_layout,null);
        TextView tv_title = view.findViewById(R.id.not_tit);
        TextView tv_content  = view.findViewById(R.id.not_content);
        final RelativeLayout iv_close = view.findViewById(R.id.iv_close);
        tv_title.setText(title);
        tv_content.setText(content);
        // Same construction as the update dialog: create, show, then replace the content view and
        // centre it.
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 校验是否允许APP发送通知
     * @param context
     * @return
     */
    boolean isNotificationEnabled(Context context) {
        // Reads the notification permission through reflection on AppOpsManager, calling
        // checkOpNoThrow with the OP_POST_NOTIFICATION constant, this app's uid and its package
        // name.
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
        AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // OP_POST_NOTIFICATION is a static field, so the argument given to get() is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any reflection failure falls through to return
            // false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 判断App是否在前台
    public  boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // The running process list can be null, which is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        // True only if this app's own process is currently at foreground importance; a process
        // name that matches at any other importance does not count.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }

        return false;
    }

    public void unregisterAllLocalNotifications() {// 解除所有通知
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not just those from one screen.
        manager.cancelAll();
    }
}
