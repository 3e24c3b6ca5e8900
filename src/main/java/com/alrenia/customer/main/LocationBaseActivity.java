/*
 * Abstract base for screens that need the device location from the AMap location SDK. onCreate
 * builds one AMapLocationClient on the application context and configures it for high-accuracy
 * fixes with address data every 60 seconds. It then starts the client, and each fix arrives in
 * onLocationChanged, which only logs it. onDestroy stops and destroys the client and clears both
 * fields.
 */
package com.alrenia.customer.main;

import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public abstract class LocationBaseActivity extends BaseActivity implements AMapLocationListener {


    /**
     * Null until initAmap runs in onCreate and again after onDestroy; a non-null value is a live
     * client that still needs stopLocation and onDestroy.
     */
    protected AMapLocationClient locationClient = null;
    protected AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAmap();
        // After initAmap the client is normally non-null, so startLocation is issued directly; if
        // an override left it null, initAmapLocation creates, configures and starts one.
        if (locationClient != null) {
            locationClient.startLocation();
        } else {
            initAmapLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup is skipped when no client exists, and clearing both fields means a later
        // initAmap builds a new client instead of reusing a destroyed one.
        if (null != locationClient) {
            // 停止定位
            locationClient.stopLocation();
            // 销毁定位客户端
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }


    protected void initAmap() {
        // Only the first call creates the client and registers the listener; later calls do
        // nothing.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            initAmapLocation();

        }

    }

    /**
     * Works with or without initAmap: it creates the client when missing, then applies the options
     * and starts locating.
     */
    protected void initAmapLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
        }
        // The interval is in milliseconds, so 60000 means one location request per minute.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        // 设置发送定位请求的时间间隔
        locationOption.setInterval(60000);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Non-zero error codes fall to the else branch, which logs the code, info and detail.
        if (null != location) {

            //errCode等于0代表定位成功
            if(location.getErrorCode() == 0) {
                Log.i("定位成功", "");
                Log.i("定位类型: ", location.getLocationType() + "");
                Log.i("经    度    : ", location.getLongitude() + "");
                Log.i("纬    度    : ", location.getLatitude() + "");
                Log.i("精    度    : ", location.getAccuracy() + "米");
                Log.i("提供者    : ", location.getProvider() + "");

                // GPS fixes log speed, bearing and satellite count; other providers log the
                // address fields requested through setNeedAddress(true).
                if (location.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
                    Log.i("速    度    : ", location.getSpeed() + "米/秒");
                    Log.i("角    度    : ", location.getBearing() + "");
                    // 获取当前提供定位服务的卫星个数
                    Log.i("星    数    : ", location.getSatellites() + "");
                } else {
                    Log.i("国    家    : ", location.getCountry() + "");
                    Log.i("省            : ", location.getProvince() + "");
                    Log.i("市            : ", location.getCity() + "");
                    Log.i("城市编码 : ", location.getCityCode() + "");
                    Log.i("区            : ", location.getDistrict() + "");
                    Log.i("区域 码   : ", location.getAdCode() + "");
                    Log.i("地    址    : ", location.getAddress() + "");
                    Log.i("兴趣点    : ", location.getPoiName() + "");
                }
            } else {
                //定位失败
                Log.i("定位失败", "");
                Log.i("错误码:", location.getErrorCode() + "\n");
                Log.i("错误信息:", location.getErrorInfo() + "\n");
                Log.i("错误描述:", location.getLocationDetail() + "\n");
            }
        }
    }

}
