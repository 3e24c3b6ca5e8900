/*
 * Shows on an AMap map the return area for the car whose number comes in the "car_number" extra.
 * onCreate hands the saved state to MapView and configures the map. It then posts rangeMsg, so
 * fetchDistrictRange runs from the handler. The response carries district outlines as lists of
 * points, each drawn as a closed dotted line, plus a position that is marked and centred. The
 * lifecycle overrides forward every activity callback to MapView, as the AMap SDK requires.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.graphics.Color;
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
import com.amap.api.maps.model.PolylineOptions;
import com.alrenia.customer.R;
import com.alrenia.customer.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ReturnMapActivity extends BaseActivity{
    private MapView mapView;
    private AMap aMap;
    private String carNumber;
    private double latitude,longitude;
    private Marker locationMarker;
    private String cityName,districtName;
    private final int rangeMsg=1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case rangeMsg:
                    fetchDistrictRange();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_map);
        mapView = findViewById(R.id.map);
        // MapView must receive onCreate before initAMap calls getMap.
        mapView.onCreate(savedInstanceState);
        readCarNumber();
        setupView();
        setupListeners();
        handler.sendEmptyMessage(rangeMsg);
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
    private void readCarNumber() {
        carNumber=getIntent().getStringExtra("car_number");
    }
    private void setupView() {
        initToolbar(true, "还车范围", "");
        initAMap();
    }
    private void setupListeners() {

    }
    private void initAMap() {
        // Guard so the map is configured only once even if this is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
        }
    }
    private void showLocation(LatLng position) {
        // The previous marker is removed, so at most one location marker exists; this runs once
        // per district, and the marker stays at the same position.
        if (locationMarker != null) locationMarker.remove();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
        locationMarker = aMap.addMarker(markerOptions);
    }
    private void drawBoundary(ArrayList<LatLng> latLngs) {
        PolylineOptions polylineOptions = new PolylineOptions();
        // The first point is appended again to close the ring: A, B, C becomes A, B, C, A. An
        // empty list adds no points.
        for (int i = 0; i < latLngs.size(); i++)
            polylineOptions.add(latLngs.get(i));
        if (latLngs.size() > 0) polylineOptions.add(latLngs.get(0));
        polylineOptions.width(7f);
        // Opaque, near-black dotted outline drawn above the base map layers.
        polylineOptions.color(Color.argb(255, 1, 1, 1));
        polylineOptions.zIndex(1f);
        polylineOptions.visible(true);
        polylineOptions.setDottedLine(true);
        polylineOptions.geodesic(true);
        aMap.addPolyline(polylineOptions);
    }
    private void fetchDistrictRange() {
        RequestParams params = new RequestParams("https://app.carhire.example/getDistrictRange");
        params.addBodyParameter("carNumber", carNumber);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("范围", result);
                try {
                    JSONObject res = new JSONObject(result);
                    String codeID = res.optString("code_id");
                    String msg = res.optString("msg");
                    // Only code_id "ss" takes the drawing branch; any other value just shows msg.
                    switch (codeID) {
                        case "ss":
                            // "list" holds one array per district, and each element is an object
                            // with latitude and longitude. cityName and districtName are
                            // overwritten per point, so they end with the last point's values.
                            JSONArray districts = res.optJSONArray("list");
                            for (int i = 0; i < districts.length(); i++) {
                                JSONArray district = districts.getJSONArray(i);
                                ArrayList<LatLng> latLngs = new ArrayList<>();
                                for (int j = 0; j < district.length(); j++) {
                                    JSONObject item = district.getJSONObject(j);
                                    cityName = item.optString("city_name");
                                    districtName = item.optString("district_name");
                                    LatLng latLng = new  LatLng(item.optDouble("latitude"),item.optDouble("longitude"));
                                    latLngs.add(latLng);
                                }
                                // The centre comes from the top-level response rather than from
                                // the district, so every iteration marks the same position.
                                latitude = res.optDouble("latitude");
                                longitude = res.optDouble("longitude");
                                LatLng location = new LatLng(latitude, longitude);
                                showLocation(location);
                                drawBoundary(latLngs);
                            }
                            break;
                        default:
                            Toast.makeText(ReturnMapActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (
                        JSONException e
                        ) {
                    e.printStackTrace();
                }
            }
        });
    }
}
