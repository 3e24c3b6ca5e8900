/*
 * Shows the return areas for one vehicle on an AMap map. onCreate reads the licence plate extra,
 * sets up the map and requests the vehicle record, whose districts arrive as lists of lat/lng
 * points. Each district is drawn as a filled polygon plus a dotted closed outline, and the mean of
 * its points is added to centerPoints; once all districts are drawn, setPointMarkers puts one icon
 * marker on each of those centres. The MapView must receive the activity's lifecycle calls, which
 * the overrides forward. A member-info request with a quick-login retry, a handler that starts it,
 * and a static two-second double-click check sit beside this flow.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 查看还车区域
 */

public class ShowLocatoinActivity extends LocationBaseActivity {
    /**
     * Message code that handler maps to getCustomerInfo.
     */
    private final int GET_CUSTOMER_INFO = 0x01;//获取用户信息
    private final int GET_BLE_INFO = 0x02;//获取蓝牙信息
    private MapView mapView;
    private String latitude, longitude;
    private Marker myMarker;
    private Marker pointMarker;
    private String licencePlate = "";
    /**
     * Centroids of every district parsed so far, appended by addCenterOfGravityPoint and passed
     * whole to setPointMarkers.
     */
    ArrayList<LatLng> centerPoints = new ArrayList<>();
    /**
     * Centroid markers currently on the map; setPointMarkers removes them before it draws a new
     * set.
     */
    private ArrayList<Marker> pointMarkers;
    private JSONObject bikeInfo;
    /**
     * Overlays added by setPolyline are kept in these lists so that a later getBike response can
     * take them off the map.
     */
    private ArrayList<Polygon> polygons;
    private ArrayList<Polyline> polylines;
    /**
     * Scratch references to the overlay most recently added or removed.
     */
    private Polygon polygon;
    private Polyline polyline;
    /**
     * Set once in initMap and null before that, so it must exist before getBike's response draws
     * anything.
     */
    private AMap aMap;

    /**
     * Activity 初始化时调用
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        mapView = findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // initData runs first so that licencePlate and the overlay lists exist before initView
        // requests and draws.
        initData();//初始化数据
        initView();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map view resumes together with the activity.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the map view release its resources as the activity is torn down.
        mapView.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Null if the extra is absent; the value is sent unchanged as the bikecode parameter.
        licencePlate = getIntent().getStringExtra("licencePlate");
        polygons = new ArrayList<>();
        polylines = new ArrayList<>();
    }

    /**
     * 初始化ui
     */
    private void initView() {
        initToolbar(true, "", "还车区域");
        initMap();
        // The vehicle request is issued after initMap so that aMap is set before the response
        // handler draws overlays.
        getBike(licencePlate);
    }

    private void initMap() {
        // The null check means the map is set up only on the first call.
        if (aMap == null) {
            aMap = mapView.getMap();
            // Zoom 15 is applied first; the one-shot location fix then moves the camera to the
            // user.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点
            myLocationStyle.showMyLocation(true);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.navi_map_gps_locked)));
            // Anchor 0.5,0.5 centres the icon on the location point.
            myLocationStyle.anchor(0.5f, 0.5f);
            // Fully transparent stroke and fill hide the accuracy circle, so only the icon is
            // shown.
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
            UiSettings settings = aMap.getUiSettings();
            settings.setZoomControlsEnabled(false);//设置缩放按钮隐藏
            settings.setMyLocationButtonEnabled(false);//是否需要显示定位按钮
        }
    }

    /**
     * 添加覆盖物
     */
    private void setPointMarkers(ArrayList<LatLng> latlngs) {
        // A null list leaves the existing markers untouched.
        if (latlngs == null) {
            return;
        }
        // Old markers are taken off the map before the list is rebuilt, so repeated calls do not
        // stack duplicates.
        if (pointMarkers != null) {
            for (int i = 0; i < pointMarkers.size(); i++) {
                pointMarker = pointMarkers.get(i);
                pointMarker.remove();
            }
            pointMarkers.clear();
        }
        pointMarkers = new ArrayList<>();
        for (int i = 0; i < latlngs.size(); i++) {
            // One marker per point; for example, three district centroids give three markers.
            LatLng mapCenter = new LatLng(latlngs.get(i).latitude, latlngs.get(i).longitude);
            MarkerOptions pointOption = new MarkerOptions();
            pointOption.position(mapCenter);
            pointOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.mpoint));
            pointMarker = aMap.addMarker(pointOption);
            pointMarkers.add(pointMarker);
        }

    }

    /**
     * Posts bikecode to the vehicle endpoint. Status "1" redraws the return areas from
     * result.districts, status "0" toasts the server's msg, and any other status is ignored.
     */
    private void getBike(String bikeCode) {
        String url = "https://app.rentservice.example/android/appmember/bike/getBike.json";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("bikecode", bikeCode);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("车辆信息", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":

                            JSONObject resultObject = jsonObject.optJSONObject("result");
                            bikeInfo = resultObject.optJSONObject("bike");
                            // Nothing is drawn when the response has no bike object, so the map
                            // stays as it was.
                            if (bikeInfo != null) {
                                JSONArray districts = resultObject.optJSONArray("districts");
                                // Previously drawn polygons and outlines are removed before the
                                // new districts are drawn.
                                if (polygons != null) {
                                    for (int i = 0; i < polygons.size(); i++) {
                                        polygon = polygons.get(i);
                                        polygon.remove();
                                    }
                                }

                                if (polylines != null) {
                                    for (int i = 0; i < polylines.size(); i++) {
                                        polyline = polylines.get(i);
                                        polyline.remove();
                                    }
                                }


                                // districts is an array of arrays, and each inner array is one
                                // area's vertex list of {lat, lng} objects.
                                for (int i = 0; i < districts.length(); i++) {
                                    JSONArray district = districts.getJSONArray(i);
                                    ArrayList<LatLng> points = new ArrayList<>();
                                    for (int j = 0; j < district.length(); j++) {
                                        JSONObject point = district.getJSONObject(j);
                                        // optDouble returns NaN for a missing lat or lng instead
                                        // of throwing.
                                        double lat = point.optDouble("lat");
                                        double lng = point.optDouble("lng");
                                        points.add(new LatLng(lat, lng));
                                    }
                                    // The centroid is recorded here and turned into a marker after
                                    // the loop.
                                    addCenterOfGravityPoint(points);

                                    setPolyline(points);
                                }
                                // Markers are placed once, after every district, from the full
                                // centroid list.
                                setPointMarkers(centerPoints);
                            }
                            break;
                        case "0":
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(ShowLocatoinActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取客户信息
     */
    private void getCustomerInfo() {
        // Requests the logged-in member's info. On errorcode 50001, quickLogin either calls this
        // method again on success or shows the login notice; other "0" errors toast msg.
        String url = "https://app.rentservice.example/android/appmember/member/getMemberInfo.json";
        RequestParams params = new RequestParams(url);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("用户信息", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "0":
                            if (jsonObject.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean quickStatus) {
                                        if (quickStatus) {
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(ShowLocatoinActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "1":
                            JSONObject jsonObjectResult = jsonObject.optJSONObject("result");
                            JSONObject memberObject = jsonObjectResult.optJSONObject("member");
                            JSONObject accountObject = jsonObjectResult.optJSONObject("account");
                            JSONObject verifyObject = jsonObjectResult.optJSONObject("verify");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Bound to the looper of the thread that builds the activity; only GET_CUSTOMER_INFO is
     * handled, and it starts the member-info request.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CUSTOMER_INFO:
                    getCustomerInfo();//发送获取客户信息的请求
                    break;
            }
        }
    };


    /**
     * Static, so it is shared by every instance; it holds the time of the last accepted click.
     */
    private static long lastClickTime;

    /**
     * A call 1500 ms after an accepted one returns true without moving lastClickTime, so a third
     * call at 2100 ms returns false and becomes the new reference.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero or negative gap (same millisecond or clock set back) counts as a new click.
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Appends the arithmetic mean of the latitudes and of the longitudes to centerPoints; for
     * example, (30,120), (30,122), (32,121) give (30.667, 121.0).
     */
    public void addCenterOfGravityPoint(ArrayList<LatLng> points) {
        double latitudeSum = 0.00;
        double longitudeSum = 0.00;
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            latitudeSum = latitudeSum + point.latitude;
            longitudeSum += point.longitude;
        }
        // An empty list gives 0.0/0, which appends NaN coordinates.
        double centerLatitude = latitudeSum / points.size();
        double centerLongitude = longitudeSum / points.size();
        Log.e("jj", "latlng " + centerLatitude + " : " + centerLongitude);
        centerPoints.add(new LatLng(centerLatitude, centerLongitude));
    }

    /**
     * Draws one area as two overlays, a filled polygon and a dotted red closed outline, and
     * records both for later removal.
     */
    private void setPolyline(ArrayList<LatLng> latlngs) {
        PolygonOptions polygonOptions = new PolygonOptions();
        PolylineOptions polylineOptions = new PolylineOptions();
        for (int z = 0; z < latlngs.size(); z++) {
            polygonOptions.add(latlngs.get(z));
            polylineOptions.add(latlngs.get(z));
        }
        // Repeating the first vertex closes the outline, because a polyline does not join its ends
        // on its own; latlngs must not be empty.
        polylineOptions.add(latlngs.get(0));
        polylineOptions.width(7f);
        polylineOptions.color(Color.RED);
        polylineOptions.zIndex(1f);
        polylineOptions.visible(true);
        polylineOptions.setDottedLine(true);
        polylineOptions.useGradient(true);
        polylineOptions.geodesic(true);
        polyline = aMap.addPolyline(polylineOptions);
        polylines.add(polyline);
        // The polygon stroke has alpha 0, so the border shown is the polyline; a fill alpha of 51
        // out of 255 is about 20% opacity.
        polygonOptions.strokeWidth(7).strokeColor(Color.argb(0, 235, 95, 69))
                .fillColor(Color.argb(51, 255, 19, 19));
        polygon = aMap.addPolygon(polygonOptions);
        polygons.add(polygon);
    }
}
