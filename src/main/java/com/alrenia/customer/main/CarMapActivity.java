/*
 * Shows a single car on the map by plate, reading the plate from the "licencePlate" extra. It has
 * no custom info window and makes no network check. onCreate forwards state to the MapView, reads
 * the plate, sets up the map and queues the load on the main-thread handler. A reply with code_id
 * "ss" replaces the marker and centres the camera on the car. The activity callbacks pass each
 * lifecycle event on to the MapView.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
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

public class CarMapActivity extends BaseActivity {

    //region: [ 声明字段

    private MapView mapView;
    /**
     * Set once by initMap; showCarMarker needs it to exist, which the order of calls in initViews
     * ensures.
     */
    private AMap aMap;

    private String licencePlate;
    private JSONObject carInfo;
    private Marker marker;

    private final int msgLoadCar = 1;

    /**
     * Runs on the main thread, so loadCarInfo starts after onCreate returns.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadCar:
                    loadCarInfo();
                    break;
            }
        }
    };
//endregion

    //region: [ Activity生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_map);

        mapView = findViewById(R.id.map);
        // Must run before initMap calls getMap.
        mapView.onCreate(savedInstanceState);

        readIntent();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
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
    }

//endregion

    //region: [ 传递必要的数据
    private void readIntent() {
        Intent intent = this.getIntent();
        // This key differs from the "licence_plate" key read by CarLocationActivity, so callers
        // must use this spelling.
        licencePlate = intent.getStringExtra("licencePlate");
    }

//endregion

    //region: [ UI事件处理

    private void initViews() {
        initToolbar(true, "车辆位置", "");
        initMap();
        // Queued rather than called directly, so the request starts after onCreate finishes.
        handler.sendEmptyMessage(msgLoadCar);
    }

//endregion

    //region: [ 显示车辆
    private void initMap() {

        if (aMap == null) {
            aMap = mapView.getMap();
            // Initial zoom only; once the car's position is known the camera moves to level 16.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
        }
    }

    private void showCarMarker(JSONObject car) {

        // Keeps at most one car marker on the map.
        if (marker != null) marker.remove();

        LatLng latLng = new LatLng(car.optDouble("latitude"), car.optDouble("longitude"));

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(car.optString("licence_plate"));
        options.snippet("可用里程:" + car.optString("remaining_mileage") + "km");
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car));

        marker = aMap.addMarker(options);
        // No info window adapter is set, so the map's default window shows the plate and the
        // mileage snippet.
        marker.showInfoWindow();

        // The camera moves after the marker is added, at level 16, one step wider than the initial
        // 17.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }
//endregion

    //region: [ 获取车辆信息
    private void loadCarInfo() {

        // An empty plate skips the request entirely, so no dialog is shown.
        if (licencePlate.equals("")) {
            return;
        }

        RequestParams params = new RequestParams("https://app.rental.example/getCarInfoByLicencePlate");
        params.addBodyParameter("licencePlate", licencePlate);

        DialogUtil.showProgressDialog(this, "正在查询");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String response) {

                // Dismissed first, so a parse failure cannot leave the dialog showing.
                DialogUtil.dismissProgressDialog();
                Log.i("查询某辆车", response);

                try {

                    int resultCode = -1;

                    JSONObject jsonObject = new JSONObject(response);
                    String codeID = jsonObject.optString("code_id");
                    String message = jsonObject.optString("msg");

                    // Only "ss" is success; any other code_id, or none, shows msg in a toast.
                    switch (codeID) {
                        case "ss":
                            resultCode = 0;
                            break;

                        default:
                            resultCode = -1;
                            break;
                    }

                    switch (resultCode) {
                        case 0:
                            // Throws if car_info is absent; the catch then only prints the trace,
                            // and no marker appears.
                            carInfo = jsonObject.getJSONObject("car_info");
                            showCarMarker(carInfo);
                            break;

                        default:
                            Toast.makeText(CarMapActivity.this, message, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
//endregion
}
