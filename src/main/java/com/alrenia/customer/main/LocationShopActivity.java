/*
 * Shows a single store on an AMap map and lets the user call one of its service numbers. onCreate
 * reads the store's coordinates, address and phone string from the launching Intent, builds the
 * map, adds a store marker, centres the camera on it and wires the buttons. Tapping the phone row
 * opens a dialog whose list is built from the comma-separated phone string, and tapping a number
 * opens the dialer. The activity forwards its lifecycle callbacks to the MapView so the map can
 * create, resume, pause, save and release itself.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.alrenia.customer.R;
import com.alrenia.customer.adapter.ServerPhoneAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationShopActivity extends BaseActivity {
    public static final String LOCATION_MARKER_FLAG = "mylocation";
    /**
     * Alpha 180 of 255 keeps the accuracy-circle border mostly opaque, while FILL_COLOR's alpha of
     * 10 leaves the fill almost transparent.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private AMap aMap;
    private MapView mapView;
    private TextView loc_show_address,loc_show_tel;
    private Button confirm_back;
    private int isble = 0;
    private double storelng,storelat;
    private String storeaddress,servicetel;
    private LinearLayout tell_lin;//客服电话拨打

    private ServerPhoneAdapter serverPhoneAdapter;//服务电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_location);
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate before getMap() is used in init(); the later calls
        // also depend on order: initData() sets the coordinates and views that initView() needs,
        // and init() creates aMap before initView() adds the marker and moves the camera.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initData();
        init();
        initView();
        initListener();
    }

    private Marker marker;

    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
            // Both callbacks below return null, so no custom view is supplied for the marker's
            // info window.
            if (isble == 0) {
                // 设置自定义InfoWindow样式
                aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }
                });
            }
        }
    }


    private void initData(){
        // A missing extra falls back to 0, so without coordinates the marker and camera land at
        // latitude 0, longitude 0.
        storelat = getIntent().getDoubleExtra("storelat",0);
        storelng = getIntent().getDoubleExtra("storelng",0);
        storeaddress = getIntent().getStringExtra("storeaddress");
        // getPhoneList() splits this value, so the servicetel extra must be present whenever the phone
        // dialog is opened.
        servicetel = getIntent().getStringExtra("servicetel");
        loc_show_tel = findViewById(R.id.loc_show_tel);
        loc_show_address = findViewById(R.id.loc_show_address);
        confirm_back = findViewById(R.id.confirm_back);
        tell_lin = findViewById(R.id.tell_lin);

        loc_show_address.setText(storeaddress);
    }

    private void initView(){
        initToolbar(true,"","联系门店");
        setAMapMarker();
        LatLng latLng = new LatLng(storelat,storelng);
        // setAMapMarker() has already zoomed to 17; this second move runs after it, so the camera
        // ends at zoom 18 on the store.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,18));
    }

    private void initListener(){
        confirm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tell_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerPhoneDialog();
            }
        });
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Shows the user's own position with a custom icon; an anchor of 0.5, 0.5 centres that
        // icon on the fix.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.navi_map_gps_locked)));// 自定义系统定位蓝点
        myLocationStyle.anchor((float) 0.5, (float) 0.5); // 自定义系统定位蓝点锚点
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);// 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationEnabled(true);

        UiSettings uiSettings = aMap.getUiSettings();
        // The built-in zoom and my-location buttons are hidden, leaving gestures as the only map
        // controls.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
    }


    private Marker mLocMarker;
    private Circle mCircle;

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback is passed on to mapView, which needs them to manage its own
        // rendering and resources.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // mFirstFix is cleared whenever the screen is left.
        mFirstFix = false;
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

    private boolean mFirstFix = false;

    //门店标记
    private void setAMapMarker() {
        // Removes any earlier store marker so repeated calls leave only one on the map.
        if (marker != null) {
            marker.remove();
        }
        LatLng latLng = new LatLng(storelat,storelng);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,17));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.shop_icon));

        marker = aMap.addMarker(markerOptions);
        // The info window opens at once; the touch listener below closes it on the next press on
        // the map.
        marker.showInfoWindow();

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map's default marker-click handling does
                // not run.
                return true;
            }
        });

        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Uses the marker field, not a callback parameter, so it always hides the
                    // window of the most recently added store marker.
                    marker.hideInfoWindow();
                }
            }
        });
    }


    //显示客服电话
    public void showServerPhoneDialog() {
        //调用打电话
        AlertDialog.Builder builder = new AlertDialog.Builder(LocationShopActivity.this, R.style.CustomDialog);
        View customizeDialog =
                LayoutInflater.from(LocationShopActivity.this).inflate(R.layout.server_phone_layout,null);
        final Button btn_sure = customizeDialog.findViewById(R.id.btn_sure);
        final ListView phone_list = customizeDialog.findViewById(R.id.phone_list);
        // A new adapter is built from a fresh getPhoneList() each time the dialog opens.
        serverPhoneAdapter = new ServerPhoneAdapter(LocationShopActivity.this, getPhoneList());
        phone_list.setAdapter(serverPhoneAdapter);
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom layout is set on the window after show(), replacing the content that the
        // builder created.
        dialog.getWindow().setContentView(customizeDialog);
        // Touches outside the dialog do not close it, so it is closed with btn_sure or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //服务电话列表点击事件
        phone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getPhoneList() rebuilds the same list in the same order as the adapter's, so position
                // selects the row that was tapped.
                Log.e("jj","serverPhoneAdapter  "+ getPhoneList().get(position).get("phone").toString());
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhoneList().get(position).get("phone").toString()));
                // NEW_TASK starts the dialer in its own task rather than on this activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    String[] phones;
    private ArrayList<HashMap<String,Object>> getPhoneList(){
        // Splits on commas without trimming: "111,222" gives two rows, "111" and "222", while
        // "111, 222" gives "111" and " 222", and an empty string gives one row holding "".
        phones = servicetel.split(",");
        ArrayList<HashMap<String,Object>> arrayList = new ArrayList<>();
        for(int i = 0 ;i<phones.length;i++){
            HashMap<String,Object> hashMap = new HashMap<>();
            // Each row is a map with the single key "phone", which is the key onItemClick reads
            // back.
            hashMap.put("phone",phones[i]);
            arrayList.add(hashMap);
        }
        return arrayList;
    }

}
