/*
 * Sets up state shared across the app when the process starts: a static self-reference, private
 * preferences, xUtils, and a lifecycle callback that reports resumed activities to ActivityStack.
 * The IM helper and SDK are then started only in the main process. Other classes reach this state
 * through getApp(), using the in-memory key-value map, the update flag and the activity list that
 * exit() finishes.
 */
package com.alrenia.customer.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.wxlib.util.SysUtil;
import com.alrenia.customer.openim.OpenImHelper;
import com.alrenia.customer.util.ActivityStack;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

/**
 * 主程序
 */
public class MyApplication extends Application {

    private Context sContext;
    /**
     * Set in onCreate, so getApp() returns null if called before the application is created.
     */
    private static MyApplication app;
    private SharedPreferences sp;
    /**
     * Held in memory only, so its entries are lost when the process ends.
     */
    private HashMap<String, Object> appData = new HashMap<>();
    private boolean checkUpdate = true;
    /**
     * Filled only through addActivity(), separately from the ActivityStack that the lifecycle
     * callback feeds.
     */
    private List<Activity> mList = new LinkedList<>();
    protected static boolean isMinute = false;


    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        sp = getSharedPreferences("newzupig", Context.MODE_PRIVATE);
        x.Ext.init(this);
        x.Ext.setDebug(true);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Pushed on every resume rather than on creation, so an activity that returns to
                // the foreground reaches ActivityStack again each time.
                ActivityStack.getInstance().push(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        SysUtil.setApplication(this);
        // Both checks return early, so only the main process runs the IM setup below; the
        // preferences, xUtils and callback above are set up in every process.
        if (SysUtil.isTCMSServiceProcess(this)) {
            return;
        }
        if (!SysUtil.isMainProcess()) {
            return;
        }
        OpenImHelper.bindAdvices();
//        初始化阿里百川sdk配置
        YWAPI.init(this, "YOUR_OPENIM_APP_KEY");

    }
    final String APP_KEY = "YOUR_OPENIM_APP_KEY";



    public static MyApplication getApp() {
        return app;
    }

    public SharedPreferences getSp() {
        return sp;
    }


    public void putData(String key, Object data) {
        appData.put(key, data);
    }

    public Object getData(String key) {
        return appData.get(key);
    }

    public void removeData(String key) {
        // A key mapped to null stays in the map, since only non-null values lead to removal.
        if (appData.get(key) != null) {
            appData.remove(key);
        }
    }

    public boolean getUpdateState() {
        return checkUpdate;
    }

    public void setUpdateState(boolean update) {
        checkUpdate = update;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void exit() {
        // The list is not cleared afterwards, and an exception stops the loop before later
        // activities are finished.
        try {
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
