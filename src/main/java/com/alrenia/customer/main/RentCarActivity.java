/*
 * Runs the screen where a user rents one bike. Startup sends GET_CUSTOMER_INFO through the
 * handler, which runs getCustomerInfo. That method checks identity verification and deposit, then
 * calls getBike. getBike rejects disabled, rented or long-rent bikes, draws the fences and marks
 * each fence's center on the AMap map, then starts the Bluetooth service and a 15-second
 * countdown. When the service connects, an LE scan starts; the confirm button is enabled only
 * after a scanned device matches mBLEAddress. Confirming requires the return-area tick, then runs
 * queryRefundDeposit and rentBike in that order, with rentBike reading the latitude and longitude
 * last set by the location callback.
 */
package com.alrenia.customer.main;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.alrenia.customer.ble.BleBaseActivity;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/***
 * 扫描蓝牙连接,可以判断周围是否有我们的蓝牙mac地址
 */
public class RentCarActivity extends BleBaseActivity implements AMap.InfoWindowAdapter,AMap.OnMarkerClickListener,AMap.OnMyLocationChangeListener {
    private MapView mapView;
    private AMap aMap;
    /**
     * Bike object from getBike's response; setAMapMarker reads it later, when getCustomer's reply
     * arrives.
     */
    private JSONObject bikeInfo;
    private TextView tv_pay_account, tv_hour_rent;
    /**
     * Last polygon and polyline drawn; the two lists hold every one drawn, so getBike can remove
     * them before redrawing.
     */
    private Polygon polygon;
    private ArrayList<Polygon> polygons;
    private Polyline polyline;
    private ArrayList<Polyline> polylines;
    private JSONObject rentInfo;
    /**
     * Set as strings only by onMyLocationChange; they stay null until the first fix, which is why
     * RENT_CAR checks both null and empty.
     */
    private String latitude, longitude;
    private String username = "", priority, token = "";
    /**
     * Filled from the account object in getCustomerInfo; the displayed balance is voucher plus
     * payAccount.
     */
    private double payAccount, depositMoney, voucher;
    private Button btn_confirm_rent;
    private LinearLayout confim_lin;
    private ImageView confim_right;
    /**
     * Set to true by the scan callback on an address match; the countdown's onFinish reads it to
     * decide whether to complain.
     */
    boolean isfindBle = false;
    boolean isFirstRent = false;
    /**
     * 0 on a normal launch and 1 after reStartActivity relaunches the screen; on timeout it picks
     * between offering a retry and reporting a vehicle fault.
     */
    int isAgain = 0;
    private String licencePlate;
    /**
     * Holds the bike's "disabled" string; only "1" blocks renting.
     */
    private String bikeDisabled = "0";     //得到车辆是否被禁用状态
    //定义金额显示格式
    DecimalFormat decimalShow = new DecimalFormat("0.00");
    /**
     * Member's customer id from getCustomerInfo; setAMapMarker compares it with the bike's custid
     * to label a ride card as usable.
     */
    public String custid = "";
    /**
     * 15-second timeout for finding the bike's Bluetooth; started by GET_BLE_INFO and cancelled on
     * match, onStop or restart.
     */
    private CountDownTimer waitRent;
    AMap.InfoWindowAdapter mapAdapt;
    /**
     * Stays null when the member response has no "monthcard" object, because optJSONObject returns
     * null for a missing key.
     */
    JSONObject monthcard;

    /**
     * Message codes for the handler below; together with REFUND_RECORDS, START_SCAN and STOP_SCAN
     * they must stay distinct, since one switch dispatches them all.
     */
    private final int GET_CUSTOMER_INFO = 1;
    private final int GET_BLE_INFO = 2;
    private final int RENT_CAR = 3;
    /**
     * Created during construction, so it is bound to the main thread's looper; network replies and
     * the service callback post here to run UI work and scans in sequence.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GET_CUSTOMER_INFO:
                    getCustomerInfo();
                    break;
                case GET_BLE_INFO:
                    // The timer starts before the service so the 15 seconds cover both binding and
                    // scanning.
                    waitRent.start();
                    startBleService();      //启动蓝牙服务
                    break;
                case RENT_CAR:
                    // Renting sends the start position, so without a location fix only a prompt to
                    // turn on GPS is shown.
                    if (longitude != null && latitude != null && !longitude.equals("") && !latitude.equals("")) {
                        rentBike();
                    } else {
                        Toast.makeText(RentCarActivity.this, "暂无定位信息，请打开GPS后再次尝试!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The deposit query asks for one row, so only the first record is examined; a
                // "WAIT" status asks the user first, and cancelling that notice leaves the rent
                // unsent.
                case REFUND_RECORDS:
                    if (refundRecords.size()!=0){
                        String refundStatus = ( refundRecords.get(0)).optString("refundstatus");
                        if (refundStatus.equals("WAIT")){
                            DialogUtil.showNoticeDialog("您已申请保证金退款，如果再次租车，将自动取消退款申请！", RentCarActivity.this, new DialogUtil.NoticeCallBack() {
                                @Override
                                public void confirm() {
                                    handler.sendEmptyMessage(RENT_CAR);
                                }
                                @Override
                                public void cancel() {
                                }
                            });
                        }else {
                            handler.sendEmptyMessage(RENT_CAR);
                        }
                    }else {
                        handler.sendEmptyMessage(RENT_CAR);
                    }
                    break;
                case START_SCAN:        //开始扫描
                    // Scanning starts only after setServiceConnected posts START_SCAN; results
                    // arrive in mLeScanCallback.
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                    break;
                case STOP_SCAN:         //停止扫描
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    break;
            }
        }
    };
    /**
     * These codes share the handler switch with the ones above.
     */
    private final int START_SCAN = 18;
    private final int STOP_SCAN = 19;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_REQUEST_PERMISSIONS = 22;//申请权限

    //保证金记录
    private final int REFUND_RECORDS = 4;
    //保证金记录数组
    private ArrayList<JSONObject> refundRecords = new ArrayList<>();
    /**
     * Toggled by tapping confim_lin; the confirm button refuses to proceed while it is false.
     */
    private boolean isConfim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate must run before initView, whose initMap calls getMap. initData must run
        // before initView, because it creates the timer and the fence lists that later steps use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_car);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initData();
        initView();
        initListener();
        // The permission request is asynchronous, so the customer-info chain already posted by
        // initView runs without waiting for the answer.
        requestBlePermissions();
    }

    //申请蓝牙扫描所需而尚未授予的权限
    private void requestBlePermissions() {
        // On API 31 and above, LE scanning and connecting need BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT at runtime; earlier versions need only fine location.
        String[] wanted = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // The dialog is shown only when some permission is missing; if all are granted, nothing is
        // requested.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_REQUEST_PERMISSIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view must receive each lifecycle call of the activity to keep rendering
        // correctly.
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
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops any scan still registered with the adapter, then the Bluetooth service started by
        // GET_BLE_INFO.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        stopBleService();
    }



    @Override
    protected void onStop() {
        // Cancelling here keeps the timeout dialogs from appearing after the screen has left the
        // foreground.
        waitRent.cancel();
        Log.e("jj", "111");
        super.onStop();
    }

    /**
     * Relaunches this screen with the same plate and isAgainEnt=1. A second timeout then shows the
     * vehicle-fault dialog, which finishes the screen, instead of offering yet another retry.
     */
    private void reStartActivity() {
        waitRent.cancel();
        Intent intent = getIntent();
        intent.putExtra("licence_plate",licencePlate);
        intent.putExtra("isAgainEnt",1);
        finish();
        startActivity(intent);
    }

    private void initData() {
        // The plate code is sent as "bikecode" to both getBike and rentBike.
        licencePlate = getIntent().getStringExtra("licence_plate");     //获取编号
        isAgain = getIntent().getIntExtra("isAgainEnt", 0);
        isFirstRent = sp.getBoolean("isFirstRent", false);

        polygons = new ArrayList<Polygon>();
        polylines = new ArrayList<Polyline>();
        initBluetooth();
        // Runs 15000 ms with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        waitRent = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Dismisses the "checking vehicle" progress dialog opened in getBike and stops the
                // service before any message is shown.
                DialogUtil.dismissProgressDialog();
                Log.e("jj", "222");
                stopBleService();
                //15秒内未找到车辆蓝牙时提示
                if (!isfindBle) {
                    // First attempt: offer to re-check via reStartActivity, or leave. Later
                    // attempt: report a fault and finish. Both dialogs can't be cancelled by touch
                    // or back.
                    if (isAgain == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RentCarActivity.this);
                        builder.setTitle("提示").setMessage("未找到该车蓝牙，请靠近该车辆后重新尝试！")
                                .setPositiveButton("重新检测", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reStartActivity();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RentCarActivity.this);
                        builder.setTitle("提示").setMessage("车辆故障，请换一辆再试！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setCancelable(false).show();
                    }
                }
            }
        };
    }

    private void initView() {
        initToolbar(true, "", "租用车辆");

        initMap();


        tv_pay_account = findViewById(R.id.tv_pay_account);
        tv_hour_rent = findViewById(R.id.tv_hour_rent);
        btn_confirm_rent = findViewById(R.id.btn_confirm_rent);
        // Stays disabled until the scan callback finds the bike's Bluetooth address.
        btn_confirm_rent.setEnabled(false);
        confim_right = findViewById(R.id.confim_right);
        confim_lin = findViewById(R.id.confim_lin);


        // Starts the chain: customer info, then bike, then Bluetooth detection.
        handler.sendEmptyMessage(GET_CUSTOMER_INFO);

    }

    //蓝牙权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSIONS) {
            // A value of 0 equals PERMISSION_GRANTED; the result of a denial is only a toast.
            if (grantResults[0] == 0) {

            } else {
                Toast.makeText(RentCarActivity.this, "蓝牙权限未开启,请设置", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void initListener() {
        btn_confirm_rent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps within 2 seconds of the last accepted tap.
                if (isFastDoubleClick()) {
                    return;
                }
                // Without the return-area tick, only a reminder is shown and both of its buttons
                // do nothing.
                if (!isConfim){
                    DialogUtil.showNoticeDialog("请勾选已确认还车区域", RentCarActivity.this, new DialogUtil.NoticeCallBack() {
                        @Override
                        public void confirm() {

                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }else{
                    //点击确认租车
                    DialogUtil.showNoticeDialog("确认租车?", RentCarActivity.this, new DialogUtil.NoticeCallBack() {
                        @Override
                        public void confirm() {
                            // Confirming leads to queryRefundDeposit, then REFUND_RECORDS, then
                            // RENT_CAR, and finally rentBike.
                            queryRefundDeposit();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }

            }
        });
        confim_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and swaps the tick icon to match, so the icon always shows the
                // current state.
                if (!isConfim) {
                    isConfim = true;
                    confim_right.setBackgroundResource(R.mipmap.cf_right_on);
                } else {
                    isConfim = false;
                    confim_right.setBackgroundResource(R.mipmap.cf_right);
                }
            }
        });

    }

    private void initMap() {
        // The null guard makes the map setup run once even if initMap is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            // Zoom level 17; setAMapMarker later moves the camera to the bike at the same zoom.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));//17表示地图缩放级别
            //自定义定位小蓝点的Style
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            //定位一次，且将视角移动到地图中心点。
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            // With LOCATION_TYPE_LOCATE the map locates once and centers on the user; stroke and
            // fill colors below are fully transparent, so no accuracy circle is drawn.
            myLocationStyle.showMyLocation(true);
            //设置定位蓝点的icon图标方法，需要用到BitmapDescriptor类对象作为参数
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.navi_map_gps_locked)));
            //设置定位图标的锚点
            myLocationStyle.anchor(0.5f, 0.5f);
            //透明色
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            //设置定位蓝点的Style
            aMap.setMyLocationStyle(myLocationStyle);
            // Enabling my-location is what makes onMyLocationChange fire and fill latitude and
            // longitude.
            aMap.setMyLocationEnabled(true);//显示我的位置
            aMap.setOnMyLocationChangeListener(this);//定位后经纬度变换后回调
            aMap.setOnMarkerClickListener(this);//点击标注回调
            // This activity builds the info window for every marker, including the fence-center
            // markers.
            aMap.setInfoWindowAdapter(this);//显示信息窗口


            //隐藏缩放按钮
            UiSettings settings = aMap.getUiSettings();
            // Zoom and my-location buttons are hidden.
            settings.setZoomControlsEnabled(false);
            //隐藏定位按钮
            settings.setMyLocationButtonEnabled(false);
        }

    }


    /**
     * Replaces any earlier bike marker and centers the camera on the bike. The title is built as
     * "code:suffix" and the snippet as "battery;area", because render splits on the first ':' and
     * the first ';'.
     */
    private void setAMapMarker(JSONObject bikeInfo){

        if (marker!=null){
            marker.remove();
        }
        // 经纬度
        LatLng mMarkerLatLng = new LatLng(bikeInfo.optDouble("lat"), bikeInfo.optDouble("lng"));
        // 移动镜头
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarkerLatLng, 17));
        carNumber = bikeInfo.optString("bikecode");
        // 添加标注
        MarkerOptions markerOption = new MarkerOptions();
        // 设置标注位置
        markerOption.position(mMarkerLatLng);
        // No month card means no suffix; with a card, the "usable" label appears only when the
        // bike's custid equals the member's, for example "A12:(骑行卡可用)".
        if (monthcard==null){
            // 设置标注上方的标题
            markerOption.title(bikeInfo.optString("bikecode") + ":");
        }else {
            if (bikeInfo.optString("custid").equals(custid)){
                markerOption.title(bikeInfo.optString("bikecode") + ":(骑行卡可用)");
            }else{
                markerOption.title(bikeInfo.optString("bikecode") + ":" );
            }
        }
        // 设置标注下方的内容
        markerOption.snippet("剩余电量: "+bikeInfo.optString("electricity")+"%;所属区域："+custname);
        //设置标注图片
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car));
        //添加标注
        marker = aMap.addMarker(markerOption);
        //显示标注信息（气泡）
        marker.showInfoWindow();
        //自定义标注信息窗口
        getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves the whole window to getInfoWindow.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated on each call and filled from the marker's title and snippet.
        View infoWindow = getLayoutInflater().inflate(R.layout.content_marker_info, null);
        render(marker, infoWindow);
        infoWindow.setBackgroundColor(getResources().getColor(R.color.aliwx_white));
        return infoWindow;
    }

    /**
     * Splits the title and snippet produced by setAMapMarker. For example, title "A12:(骑行卡可用)"
     * gives code "A12" and card text "(骑行卡可用)". Snippet "剩余电量: 80%;所属区域：X" gives "剩余电量: 80%" and
     * "所属区域：X". A title with no ':' or a snippet with no ';' makes indexOf return -1, and
     * substring then throws.
     */
    public void render(Marker marker, View view) {
        //获取bikeCode
        String title = marker.getTitle();
        String bikeCode = title.substring(0, title.indexOf(":"));
        String rideCard = title.substring(title.indexOf(":") + 1);
        //获取车辆编号
        TextView bikeCodeText = view.findViewById(R.id.car_number);
        bikeCodeText.setText(bikeCode);
        //获取车辆电量剩余
        String carSnippet = marker.getSnippet();
        String electricity = carSnippet.substring(0, carSnippet.indexOf(";"));
        String quyu = carSnippet.substring(carSnippet.indexOf(";") + 1);

        TextView rideCardText = view.findViewById(R.id.text_showqxk);
        TextView electricityText = view.findViewById(R.id.car_ele);
        //设置quyu
        TextView text_quyu = view.findViewById(R.id.car_quyu);

        rideCardText.setText(rideCard);
        electricityText.setText(electricity);
        text_quyu.setText(quyu);
    }

    /**
     * Loads the bike by plate code, validates it, draws its fences and starts Bluetooth detection;
     * rejection dialogs finish the screen.
     */
    private void getBike() {
        RequestParams requestParams = new RequestParams("https://api.example/android/appmember/bike/getBike.json");
        requestParams.addBodyParameter("bikecode", licencePlate);
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String jsonStr) {
                Log.i("车辆信息", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":   //请求成功
                            //获取返回数据集
                            JSONObject result = jsonObject.optJSONObject("result");
                            bikeInfo = result.optJSONObject("bike");
                            //获取返回结果中的蓝牙地址
                            mBLEAddress = bikeInfo.optString("bluetooth");
                            //获取车辆是否被禁用
                            bikeDisabled = bikeInfo.optString("disabled");
                            //通过返回结果的custid查询车辆所属商户信息
                            getCustomer(bikeInfo.optString("custid"));
                            //如果被禁用
                            if (bikeDisabled.equals("1")) {
                                DialogUtil.showMessageDialog("此车已被禁用,请换一辆车", RentCarActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                                return;
                            }
                            // Any "rented" value other than "0", including a missing field (an
                            // empty string from optString), counts as rented.
                            if (!bikeInfo.optString("rented").equals("0")) {
                                DialogUtil.showMessageDialog("此车已被出租,请换一辆车", RentCarActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                                return;
                            }
                            //获取电子围栏
                            JSONArray districts = result.optJSONArray("districts");

                            // 清除之前绘制的围栏
                            if (polygons != null) {
                                // Removes earlier fence overlays from the map before the new ones
                                // are added.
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

                            //获取电子围栏的点集合
                            for (int j = 0; j < districts.length(); j++) {
                                JSONArray districtPoints = districts.getJSONArray(j);
                                ArrayList<LatLng> fencePoints = new ArrayList<>();
                                //获取电子围栏详细的经纬度
                                for (int i = 0; i < districtPoints.length(); i++) {
                                    JSONObject point = districtPoints.getJSONObject(i);
                                    fencePoints.add(new LatLng(point.optDouble("lat"), point.optDouble("lng")));
                                }
                                addCenterOfGravityPoint(fencePoints);
                                setPolyline(fencePoints);
                            }
                            // Draws one marker per fence center collected in the loop above.
                            setPointMarkers(centerPoints);

                            //长租车辆不支持短租
                            if (bikeInfo.optString("longrent").equals("1")) {
                                DialogUtil.showMessageDialog("此车暂不支持短租，请换一辆车", RentCarActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                                return;
                            }
                            // Starts the timer and the Bluetooth service; scanning begins once the
                            // service reports it is connected.
                            handler.sendEmptyMessage(GET_BLE_INFO);//开始蓝牙检测

                            // Closed by the timer's onFinish or by the scan callback on a match.
                            DialogUtil.showProgressDialog(RentCarActivity.this, "车况检测中...", true);

                            //显示租金信息
                            tv_hour_rent.setText(bikeInfo.optString("metereddesc"));


                            break;
                        case "0":   //请求失败
                            String ec = jsonObject.optString("errorcode");
                            // Error code 50001 means the token is invalid: quickLogin is tried and
                            // getBike retried on success; otherwise the login notice is shown.
                            if (ec.equals("50001")) {   //token无效
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean b) {
                                        if (b) {
                                            getBike();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                // Other failures show the server's message.
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(RentCarActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, leaving the screen as it was.
                    e.printStackTrace();
                }
            }
        });
    }


    /*
    * 定位更改经纬度后回调:
    * */
    @Override
    public void onMyLocationChange(Location location) {
        // 定位回调监听
        latitude = location.getLatitude() + "";
        longitude = location.getLongitude() + "";
    }



    /**
     * 检查个人信息,以及后台是否请求保证金
     * 如果没有缴纳保证金或者实名认证,则返回到充值或认证页面,如果缴纳了,则跳转到下一步
     */
    private void getCustomerInfo() {
        // Loads the member's profile, account and month card, then either continues to getBike or
        // sends the user to verification or deposit.
        RequestParams requestParams = new RequestParams("https://api.example/android/appmember/member/getMemberInfo.json");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String jsonStr) {
                Log.i("用户信息", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONObject member = result.optJSONObject("member");
                            JSONObject account = result.optJSONObject("account");
                            result.optJSONObject("verify");
                            // Read later by setAMapMarker to decide the ride-card label.
                            monthcard = result.optJSONObject("monthcard");
                            priority = member.optString("verifystatus");
                            username = member.optString("membername");
                            token = member.optString("token");
                            custid = member.optString("custid");
                            payAccount = account.optDouble("cashbalance");      //账户余额
                            depositMoney = account.optDouble("deposit");        //保证金
                            double freeze_deposit = account.optDouble("freezedeposit");         //冻结保证金
                            voucher = account.optDouble("voucher");
                          // Only verifystatus "1" is treated as verified; anything else leads to
                          // the identity-verification screen.
                          if ( priority.equals("1")) {

                               // Proceeds if either the deposit or the frozen deposit is above
                               // zero. For example, deposit 0 and frozen 99 proceeds, while both
                               // at 0 shows the recharge notice.
                               if (!(depositMoney <= 0 && freeze_deposit <= 0)) {
                                   // Shows voucher plus cash, for example 5 + 12.5 shows "17.50"
                                   // with the two-decimal format.
                                   tv_pay_account.setText("账户余额: ¥" + decimalShow.format(voucher + payAccount));
                                   getBike();

                               } else {
                                   DialogUtil.showNoticeDialog("请充值保证金", RentCarActivity.this, new DialogUtil.NoticeCallBack() {
                                       @Override
                                       public void confirm() {
                                           // Opens the wallet with the current deposit and closes
                                           // this screen; cancelling also closes it.
                                           Intent intent = new Intent(RentCarActivity.this, MyWalletActivity.class);
                                           intent.putExtra("depositMoney", depositMoney);
                                           intent.putExtra("getDepositMoney", "");
                                           startActivity(intent);

                                           finish();
                                       }

                                       @Override
                                       public void cancel() {
                                           finish();
                                       }
                                   });


                               }
                            } else {
                                DialogUtil.showMessageDialog("您的身份未认证,暂时不能租车", RentCarActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        // Passes the current verify status to the verification
                                        // screen and closes this one.
                                        Intent intent = new Intent(RentCarActivity.this, CardIDActivity.class);
                                        intent.putExtra("priority", priority);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });

                            }
                            break;
                        case "0":
                            String errorcode = jsonObject.optString("errorcode");
                            // Same token-invalid handling as getBike, retrying getCustomerInfo
                            // after a successful quickLogin.
                            if (errorcode.equals("50001")) {   //token无效
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean b) {
                                        if (b) {
                                            getCustomerInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(RentCarActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends the rent request with plate and start coordinates. On success it records the lock and
     * first-rent flags, opens CarBleActivity and closes this screen.
     */
    private void rentBike() {

        RequestParams requestParams = new RequestParams("https://api.example/android/appmember/rent/rentBike.json");
        requestParams.addBodyParameter("bikecode", licencePlate);
        requestParams.addBodyParameter("startlat", latitude);
        requestParams.addBodyParameter("startlng", longitude);
        // The progress dialog opened here is dismissed as soon as any response arrives.
        DialogUtil.showProgressDialog(RentCarActivity.this, "租车中,请稍后", false);
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String jsonStr) {
                DialogUtil.dismissProgressDialog();
                Log.e("jj", "333");
                Log.i("租车信息", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            // Both flags are written through editor before leaving, so
                            // CarBleActivity and later launches of this screen can read them.
                            isfinalLock = true;
                            isFirstRent = true;
                            editor.putBoolean("isLock", isfinalLock);
                            editor.putBoolean("isFirstRent", isFirstRent);
                            editor.apply();

                            // The "fromRent" extra tells CarBleActivity it was opened right after
                            // renting; the service is stopped before finishing.
                            Intent intent = new Intent(RentCarActivity.this, CarBleActivity.class);
                            intent.putExtra("fromRent", true);
                            startActivity(intent);
                            stopBleService();
                            finish();
                            break;
                        case "0":
                            String ec = jsonObject.optString("errorcode");
                            if (ec.equals("50001")) {   //token无效
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean b) {
                                        if (b) {
                                            // Retries the rent after re-login; the progress dialog
                                            // is shown again by the new call.
                                            rentBike();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(RentCarActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set by getCustomer and placed in the marker snippet as the area name.
     */
    String custname;

    /**
     * 获取车辆所属商户信息
     */
    private void getCustomer(String custid) {
        // Fetches the owning customer's name, then draws the bike marker with it.
        RequestParams requestParams = new RequestParams("https://api.example/android/appmember/open/getCustomer.json");
        requestParams.addBodyParameter("custid", custid);
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":

                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONObject customer = result.optJSONObject("customer");
                            custname = customer.optString("custname");
                            // The marker is drawn only here, so a failed customer request leaves
                            // the bike without a marker.
                            setAMapMarker(bikeInfo);

                            break;
                        case "0":
                            String ec = jsonObject.optString("errorcode");
                            if (ec.equals("50001")) {   //token无效
                                // Unlike the other requests, an invalid token here just returns,
                                // with no re-login or message.
                                return;
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(RentCarActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /*
    * 查询保证金
    *
    * */
    private void queryRefundDeposit() {

        // Requests page 1 with one row, so refundRecords holds at most one record.
        RequestParams requestParams = new RequestParams("https://api.example/android/appmember/member/account/queryRefundDeposit.json");
        requestParams.addBodyParameter("page", "1");
        requestParams.addBodyParameter("pageSize", "1");
        doHttp(requestParams, new NetUtil.CallBack() {
            @Override
            public void onResponse(String jsonStr) {
                Log.e("jj", "444");
                Log.i("查询保证金中", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject result = jsonObject.optJSONObject("result");
                            //保证金记录放到数组里面
                            refundRecords = FormatUtil.jsonArrayToArrayListJSONObject(result.optJSONArray("rows"));
                            handler.sendEmptyMessage(REFUND_RECORDS);
                            break;

                        case "0":
                            String ec = jsonObject.optString("errorcode");
                            if (ec.equals("50001")) {   //token无效
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean b) {
                                        if (b) {
                                            queryRefundDeposit();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(RentCarActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 在地图上绘制电子围栏(虚线边框和填充多边形)
     */
    private void setPolyline(ArrayList<LatLng> fencePoints) {
        // Draws one fence as a filled polygon plus a dashed outline polyline from the same points;
        // fencePoints must not be empty, because get(0) below would throw.
        PolygonOptions polygonOptions = new PolygonOptions();
        PolylineOptions polylineOptions = new PolylineOptions();

        for (int i = 0; i < fencePoints.size(); i++) {
            polygonOptions.add(fencePoints.get(i));
            polylineOptions.add(fencePoints.get(i));
        }
        // Repeating the first point closes the polyline, since a polyline, unlike a polygon, is
        // not closed automatically.
        polylineOptions.add(fencePoints.get(0));
        polylineOptions.width(7);   //设置宽度
        polylineOptions.color(Color.RED);   //设置颜色
        // A zIndex of 1 keeps the outline above the base map layer at 0.
        polylineOptions.zIndex(1);//设置绘制顺序,底图都是0,所以这里设置1,才能看到围栏.
        polylineOptions.visible(true);   //设置可见
        polylineOptions.setDottedLine(true);    //设置虚线
        polylineOptions.useGradient(true);      // 进行渐变
        polylineOptions.geodesic(true);     // 绘制大地线
        polyline = aMap.addPolyline(polylineOptions);
        polylines.add(polyline);

        //绘制多边形
        polygonOptions.strokeWidth(7)
                .strokeColor(Color.argb(0, 235, 95, 69))
                .fillColor(Color.argb(51, 255, 19, 19));
        polygon = aMap.addPolygon(polygonOptions);
        polygons.add(polygon);
    }

    @Override
    protected void initBluetooth() {
        // Called from initData; the adapter and scan callback set here are used by the handler's
        // scan messages and by onDestroy.
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Asks the system to turn Bluetooth on so the later scan can run.
        mBluetoothAdapter.enable();//开启蓝牙
        /**
         * 扫描到设备时回调
         */
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi,
                                 final byte[] scanRecord) {
                Log.i("蓝牙连接扫描", "电动车:" + mBLEAddress + ";蓝牙地址:" + device.getAddress());
                //车辆蓝牙地址不为空,且与扫描到的设备地址(去掉冒号)一致
                if (!mBLEAddress.equals("") && mBLEAddress.equals(device.getAddress().replace(":", ""))) {
                    //找到车辆,停止搜索,允许租车
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    isfindBle = true;
                    waitRent.cancel();
                    DialogUtil.dismissProgressDialog();
                    btn_confirm_rent.setEnabled(true);
                }
            }
        };
    }

    @Override
    protected void setServiceConnected() {
        Log.i("蓝牙测试", "AndroidService连接成功");
        //开始扫描
        handler.sendEmptyMessage(START_SCAN);
    }

    @Override
    protected void setGattDisconnected() {
    }

    @Override
    protected void setGattDiscovered() {
    }

    @Override
    protected void setGattConnected() {
    }

    /**
     * Builds a full-screen custom dialog with a close button that only dismisses it.
     */
    public void showReturnDialog() {
        //获取自定义dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.rent_dialog_layout, null);
        RelativeLayout closeButton = dialogView.findViewById(R.id.iv_close);

        final Dialog returnDialog = builder.create();
        returnDialog.show();
        // AlertDialog installs its own layout while it is first shown, so setting the content
        // after show() replaces that layout with dialogView.
        returnDialog.getWindow().setContentView(dialogView);
        returnDialog.setCanceledOnTouchOutside(false);
        // FILL_PARENT is the older name for MATCH_PARENT; the dialog window fills the screen.
        returnDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);

        //设置dialog出现的位置
        returnDialog.getWindow().setGravity(Gravity.CENTER);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDialog.dismiss();
            }
        });
    }


    /**
     * Static, so the 2-second window is shared by all instances of this activity.
     */
    private static long lastClickTime;

    /**
     * A tap counts as a double only if it comes 1–1999 ms after the last accepted tap. Rejected
     * taps don't move lastClickTime, so after an accepted tap at 0 ms, taps at 800 ms and 1900 ms
     * are rejected and one at 2100 ms is accepted. A difference of 0 or less is accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //地图标签
    private Marker marker;
    // 车辆二维码号
    private String carNumber;

    /**
     * Gets one average point per district from addCenterOfGravityPoint; setPointMarkers draws them
     * all.
     */
    ArrayList<LatLng> centerPoints = new ArrayList<>();

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default click behavior, such as showing the info
        // window.
        return false;
    }



    /*
    * 取各顶点经纬度的平均值作为中心点坐标
    * */
    public void addCenterOfGravityPoint(ArrayList<LatLng> points) {
        // Plain average of the vertices, not an area-weighted centroid. For example, (30,120),
        // (30,121), (31,120) and (31,121) give (30.5, 120.5). An empty list divides 0.0 by 0 and
        // yields NaN.
        double centerLatitude = 0.0, centerLongitude = 0.0;
        for (int i = 0; i < points.size(); i++) {
            centerLatitude += points.get(i).latitude;
            centerLongitude += points.get(i).longitude;
        }
        centerLatitude = centerLatitude / points.size();
        centerLongitude = centerLongitude / points.size();
        Log.e("jj", "latlng " + centerLatitude + " : " + centerLongitude);
        //插入点集中
        centerPoints.add(new LatLng(centerLatitude, centerLongitude));
    }

    //地图标签
    private Marker pointMarker;
    /**
     * Holds the fence-center markers so the next call can remove them.
     */
    private ArrayList<Marker> pointMarkers;

    private void setPointMarkers(ArrayList<LatLng> points) {
        if (points == null) {
            return;
        }
        // Removes every earlier center marker from the map before the list is rebuilt.
        if (pointMarkers != null) {
            //删除所有以前存在的坐标点
            for (int i = 0; i < pointMarkers.size(); i++) {
                pointMarker = pointMarkers.get(i);
                pointMarker.remove();
            }
            pointMarkers.clear();
        }

        pointMarkers = new ArrayList<>();

        // Each center gets a marker with the point icon and no title, added to pointMarkers for
        // later removal.
        for (int i = 0; i < points.size(); i++) {
            // 经纬度
            LatLng mMarkerLatLng = new LatLng(points.get(i).latitude, points.get(i).longitude);
            // 添加标注
            MarkerOptions pointOption = new MarkerOptions();
            // 设置标注位置
            pointOption.position(mMarkerLatLng);
            //设置标注图片
            pointOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.mpoint));
            //添加标注
            pointMarker = aMap.addMarker(pointOption);
            pointMarkers.add(pointMarker);
        }
    }

}
