/*
 * Locates the user, then shows one bike and watches whether it gets rented. The activity is the
 * map's location source: activate starts a high-accuracy location client, and each successful fix
 * is passed on to draw the user's dot. The first successful fix after start or after a pause
 * triggers loadBike, which fetches the bike by the plate from the "licence_plate" extra, places
 * its marker and starts pollTask. pollTask re-queries the same bike every 20 seconds and, once a
 * reply marks it rented, stops polling and closes the screen after a notice.
 */
package com.alrenia.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alrenia.customer.R;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class LocationModeSourceActivity extends BaseActivity implements AMapLocationListener, LocationSource {

    //region: [ 声明字段

    private MapView mapView;
    private AMap aMap;

    /**
     * Supplied by the map in activate and cleared in deactivate; fixes are forwarded only while it
     * is set.
     */
    private OnLocationChangedListener locationListener;
    /**
     * Created in activate, then destroyed and nulled in deactivate, so the next activate builds a
     * fresh client.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    private String licencePlate;
    private JSONObject bike;
    private Marker marker;
    /**
     * Set from the first bike reply and read by showBikeMarker; polling does not change them.
     */
    private double latitude;
    private double longitude;

    /**
     * Read from the "ble_control" extra with a default of 0; only 0 installs the custom info
     * window in initMap.
     */
    private int bleControl = 0;
    private String title = "";
    /**
     * Becomes true once the first successful fix has triggered loadBike, so later fixes do not
     * reload the bike; onPause resets it.
     */
    private boolean located = false;

    private final int msgPoll = 1;
    /**
     * Has no message cases; it serves only as the main-thread queue for pollTask.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * Re-posts itself after each run, so once started it repeats every 20 seconds (20 * 1000 ms)
     * until removeCallbacks runs in onDestroy or on a rented reply.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollBike();
            handler.postDelayed(this, 20 * 1000);
        }
    };

//endregion

    //region: [ Activity生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_car_location);

        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        // readIntent must run before initMap, because initMap reads bleControl to decide on the
        // info window adapter.
        readIntent();
        initMap();
        initTitle();

    }

//endregion

    //region: [ Map
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMapUi();
            if (bleControl == 0) {
                aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {

                        // The title gets the "车牌:" prefix, so a marker titled "B12" shows
                        // "车牌:B12", and the snippet is copied unchanged.
                        View infoContent = getLayoutInflater().inflate(R.layout.main_location_marker, null);
                        ((TextView) infoContent.findViewById(R.id.tv_title)).setText("车牌:" + marker.getTitle());
                        ((TextView) infoContent.findViewById(R.id.tv_snippet)).setText(marker.getSnippet());

                        TextView tvRent = infoContent.findViewById(R.id.btn_rent_car);
                        TextView tvTitle = infoContent.findViewById(R.id.tv_title);
                        // A spec of 0 means unspecified, so the title reports its natural height
                        // before layout, and the rent button copies it.
                        tvTitle.measure(0, 0);//尚未布局，先测量标题高度
                        tvRent.setHeight(tvTitle.getMeasuredHeight());

                        return infoContent;
                    }
                });
            }
        }
    }

    private void readIntent() {
        Intent intent = this.getIntent();
        licencePlate = intent.getStringExtra("licence_plate");
        bleControl = intent.getIntExtra("ble_control",0);
    }

    private void initTitle() {
        initToolbar(true, "查询车辆", "");
    }

    private void setupMapUi() {
        // Makes the map call activate and deactivate on this activity instead of using its own
        // location provider.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Rotate mode follows the user and turns the map with the device's heading.
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
    }

//endregion

    //region: [ Activity生命周期
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and discards the location client while the screen is hidden; resetting located
        // makes the next successful fix after locating resumes call loadBike again.
        deactivate();
        located = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Removes any pending poll so pollTask does not run after the activity is gone.
        handler.removeCallbacks(pollTask);

        // Usually already null, because onPause has run deactivate.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

//endregion

    //region: [ 定位
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Fixes that arrive after deactivate are dropped, because the listener is null by then.
        if (locationListener != null && amapLocation != null) {

            if (amapLocation != null && amapLocation.getErrorCode() == 0) {

                // Only the first successful fix since start or the last pause loads the bike;
                // later fixes just move the user's dot.
                if (!located) {
                    located = true;
                    // 定位完成 开始加载车辆
                    loadBike();
                }
                locationListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            } else {
                // Failed fixes are only logged with their code and info; the bike load waits for a
                // successful fix.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {

        locationListener = listener;

        // A running client is reused, so repeated activate calls never start a second one.
        if (locationClient == null) {

            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();

            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            // Stops and destroys the client; nulling it below lets activate build a new one.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
//endregion

    //region: [ 获取车辆信息_Marker
    private void loadBike() {

        // With no network only a toast appears; located stays true, so no retry happens before the
        // next pause.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {

            RequestParams params = new RequestParams("https://app.rental.example/android/appmember/bike/getBike.json");
            params.addBodyParameter("bikecode", licencePlate);

            DialogUtil.showProgressDialog(this, "车辆加载中");
            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {

                    Log.i("车辆", response);

                    DialogUtil.dismissProgressDialog();

                    try {

                        int resultCode = -1;

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status");
                        String message = jsonObject.optString("msg");

                        // "1" is success and "0" is ignored silently; any other value, or none,
                        // shows msg.
                        switch (status) {
                            case "1":
                                resultCode = 0;
                                break;

                            case "0":
                                resultCode = 1;
                                break;
                        }

                        switch (resultCode) {
                            case 0:
                                JSONObject result = jsonObject.getJSONObject("result");

                                bike = result.getJSONObject("bike");
                                // getDouble throws if lat or lng is missing, which skips both the
                                // marker and the polling.
                                latitude = bike.getDouble("lat");
                                longitude = bike.getDouble("lng");
                                showBikeMarker(bike);
                                // Polling starts only after a successful first load, with the
                                // first poll 20 seconds later.
                                handler.postDelayed(pollTask, 20 * 1000);
                                break;

                            case 1:
                                break;

                            default:
                                Toast.makeText(LocationModeSourceActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void pollBike() {

        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {

            RequestParams params = new RequestParams("https://app.rental.example/android/appmember/bike/getBike.json");
            params.addBodyParameter("bikecode", licencePlate);

            // Runs in the background with no progress dialog and no toast on errors.
            doHttp(params, new NetUtil.CallBack() {
                @Override
                public void onResponse(String response) {

                    Log.i("车辆", response);

                    try {

                        int resultCode = -1;

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status");
                        String message = jsonObject.optString("msg");

                        switch (status) {
                            case "1":
                                resultCode = 0;
                                break;

                            case "0":
                                resultCode = 1;
                                break;
                        }

                        switch (resultCode) {
                            case 0:
                                JSONObject result = jsonObject.getJSONObject("result");
                                // Only the rented flag is checked; the marker and the stored
                                // coordinates are not refreshed.
                                bike = result.optJSONObject("bike");
                                if (bike.optString("rented").equals("1")) {
                                    // Polling stops before the notice appears, and either button
                                    // closes the screen.
                                    handler.removeCallbacks(pollTask);
                                    DialogUtil.showNoticeDialog("警告: 此车已被出租!", LocationModeSourceActivity.this, new DialogUtil.NoticeCallBack() {
                                        @Override
                                        public void confirm() {
                                            finish();
                                        }
                                        @Override
                                        public void cancel() {
                                            finish();
                                        }
                                    });
                                }
                                break;

                            case 1:
                                break;

                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showBikeMarker(JSONObject bike) {

        if (marker != null) marker.remove();

        // Uses the coordinates loadBike has just stored rather than reading them from the bike
        // argument.
        LatLng latLng = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(bike.optString("bikecode"));
        // For a mileage of 35 and an electricity of 80 the snippet reads "可行驶里程:35km\r\n剩余电量:80%",
        // split over two lines.
        options.snippet("可行驶里程:" + bike.optString("mileage") + "km\r\n剩余电量:" + bike.optString("electricity") + "%");
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car));

        marker = aMap.addMarker(options);
        // The window opens at once, so the details show without a tap.
        marker.showInfoWindow();
    }
//endregion
}
