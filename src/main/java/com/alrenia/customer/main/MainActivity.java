/*
 * Shows a map of nearby rental bikes around the user's position and routes the user to scanning,
 * riding, account or customer-service chat from it. A location fix or a finished camera move sets
 * the query coordinate, and getCarInfo redraws the service-area polygons and bike markers from the
 * server reply. Each resume fetches the member's profile and wallet; a verified member with a
 * deposit then has rent status checked, which switches the scan button between scan and ride
 * modes. The inner handler runs these steps in order on the main thread. Customer-service chat
 * first fetches chat credentials, then logs into the OpenIM kit.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alrenia.customer.util.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.UpdateUtil;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.SensorHelper;
import com.alrenia.customer.view.CustomView;
import com.alrenia.customer.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;

/**
 * 首页地图
 */
public class MainActivity extends LocationBaseActivity implements
        AMap.OnCameraChangeListener, LocationSource {

    /**
     * Request codes for startActivityForResult; onActivityResult acts on REQUEST_SCAN and
     * REQUEST_LOGIN_OUT only when the result is RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 4;
    private static final int REQUEST_LOGIN_OUT = 6;
    private static final int REQUEST_SCAN = 5;

    private MapView mapView;
    private String cityName;
    /**
     * True while a bike marker is focused. onCameraChangeFinish skips reloading then, since a
     * reload removes and re-adds every marker, including the one the user picked.
     */
    private boolean ismarker=false;
    private ImageView btn_scan_list;
    private TextView tv_introduce;
    private ImageView img_info;
    private LinearLayout ll_car_elec;
    private TextView tv_elec,tv_bikecode;
    private CustomView img_customer;

    private TextView tv_location;
    private JSONObject carInfo;
    /**
     * Bike rows from the last successful getCarInfo reply, turned into markers by setAMapMarker.
     */
    private ArrayList<JSONObject> carInfoList;
    private ImageView btn_control_car;
    UpdateUtil manager;
    private ImageView img_loading;
    private ImageView ivRepair;
    private ImageView ivLocationFlag;
    private AnimationDrawable AniDraw;
    private AMapLocationClientOption mLocationOption;

    private AMap aMap;
    private Marker carMarker;
    private Marker myMarker;
    private Polyline polyline;
    private Polygon polygon;
    private ArrayList<Polygon> polygons;
    /**
     * Markers currently on the map, one per bike row. Each reload removes them before drawing new
     * ones.
     */
    private ArrayList<Marker> markers;
    private SensorHelper mSensorHelper;

    Animation operatingAnim;//动画
    /**
     * Holds at most one marker, the highlighted bike, so the next marker click can restore its
     * normal icon.
     */
    final ArrayList<Marker> selectedMarkers = new ArrayList<Marker>();
    public boolean isLineOver=false;
    private LatLng myLatLng;

    private long exitTime = 0;
    /**
     * Query coordinate as strings. An empty value means no fix or camera move has happened yet,
     * and getCarInfo then sends no request.
     */
    private String latitude="";
    private String longitude="";
    private String servicetel;
    private String token="";
    private String username="";
    /**
     * Static, so it keeps the member id from the last successful profile load for any code that
     * reads MainActivity.custid.
     */
    public static String custid="";
    /**
     * Wallet figures from the profile reply. moneyTotal is cash plus voucher, and depositMoney
     * gates the rent-status check.
     */
    private double payAccount=0.0,depositMoney=0.0,voucher=0.0,moneyTotal=0.0;
    private String priority="";
    private double getDepositMoney=0.0;
    /**
     * Set only from verifystatus "1" in the profile reply. With depositMoney > 0 it is required
     * before getRentInfo runs.
     */
    private boolean isPriority=false;//是否已认证
    WindowManager windowManager;

    /**
     * Message codes for the one handler below. They must stay distinct because handleMessage
     * switches on them.
     */
    private final int GET_CAR_INFO = 0X01, SET_UPDATE = 0X02, GET_CUSTOMER = 0X03
    , SHOW_CUSTOMER = 0X07, GET_RENT_INFO = 0X08, SHOW_SCAN_ICON = 9, SHOW_RIDE_ICON = 10;
    private Handler mHandler=new Handler();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Each case runs one step of the screen's flow. SET_UPDATE runs once from onCreate,
        // GET_CUSTOMER on every resume, GET_CAR_INFO after each location fix, and SHOW_CUSTOMER
        // then GET_RENT_INFO after a successful profile load.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_UPDATE:
                    update(false);
                    break;
                case GET_CUSTOMER:
                    getCustomerInfo();
                    break;
                case GET_CAR_INFO:
                    // myLatLng is set by onLocationChanged before it sends this message, so the
                    // user's marker and the bike query use the fix just taken.
                    setMyLocation(myLatLng);//我的位置
                    getCarInfo();//请求车辆信息
                    break;
                case SHOW_SCAN_ICON:
                    // The scan background marks the scan-to-rent mode. The click listener decides
                    // by isRent, so this icon and isRent are updated together.
                    btn_scan_list.setBackground(getResources().getDrawable(R.drawable.ble_selector1));
                    break;
                case SHOW_RIDE_ICON:
                    btn_scan_list.setBackground(getResources().getDrawable(R.drawable.ble_selector2));
                    break;
                case SHOW_CUSTOMER:
                    // isLoad is inherited state. Setting it here unlocks the scan button and hides
                    // the login prompt text.
                    isLoad = true;
                    tv_introduce.setVisibility(View.GONE);
                    handler.sendEmptyMessage(GET_RENT_INFO);
                    break;
                case GET_RENT_INFO:
                    // Rent status is only asked for when a deposit has been paid and the member is
                    // verified. Otherwise the button stays in whatever mode it was last set to.
                    if (depositMoney > 0 && isPriority) {//判断
                        getRentInfo();
                    }

                    break;
            }
        }
    };

    // 隐藏定位加载动画
    Runnable hideLoadingIcon = new Runnable() {
        @Override
        public void run() {
            // Posted with a one-second delay after a fix, so the spinner stays visible briefly
            // even when the fix returns at once.
            img_loading.clearAnimation();
            img_loading.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        windowManager=(WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
        mapView = findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMap is called in initAMap.
        mapView.onCreate(savedInstanceState);
        handler.sendEmptyMessage(SET_UPDATE);
        manager = new UpdateUtil(this);

        // 初始化相关
        initData();
        // initAMap runs inside initView before any view lookups, so the map listeners exist before
        // the first location fix arrives.
        initView();
        initListener();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码回传
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCAN://扫描二维码
                    // Only handled with RESULT_OK, so data comes from the scanner's result intent
                    // under the "result" key.
                    String qrcode = data.getStringExtra("result");
                    // Removes the fixed download-page prefix so only the trailing code is passed
                    // on as the plate. Scanned text without that prefix passes through unchanged.
                    qrcode = qrcode.replace("http://www.service.example/index.php/Rental/AppCustomer/download/", "");
                    Intent intent = new Intent(MainActivity.this, RentCarActivity.class);
                    intent.putExtra("licence_plate",qrcode);
                    startActivity(intent);
                    break;
                case REQUEST_LOGIN_OUT:
                    // Shows a confirm dialog; confirm calls logout, which talks to the server, and
                    // cancel leaves the session as is.
                    DialogUtil.showNoticeDialog("是否退出账号?", this, new DialogUtil.NoticeCallBack() {
                        @Override
                        public void confirm() {
                            logout();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume();
        // Registers the heading sensor again, undoing the unregister done in onPause.
        mSensorHelper.registerSensorListener();//暂停时注销的方向传感器重新注册
        // Collapses the customer-service menu if it was left open when the user moved to another
        // screen.
        if(img_customer!=null&&img_customer.isOpen){//如果客服打开则关闭
            img_customer.setIconClose();
        }
        // Profile and wallet are reloaded on each resume, so changes made on other screens (login,
        // deposit, verification) show up here.
        handler.sendEmptyMessage(GET_CUSTOMER);

    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause();
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorHelper);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时必须调用mMapView. onSaveInstanceState (outState)
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView．onDestroy()
        mapView.onDestroy();
        // Signs out of the chat kit when the screen is destroyed. It does nothing if chat was
        // never opened.
        logoutOpenIm();//退出
    }

    @Override
    public void onBackPressed() {
        // 点击两下退出应用
        if (System.currentTimeMillis() - exitTime > 3000) {
            Toast.makeText(MainActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // Kills the whole process after finish, not just this screen.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void initData() {
        // Restores the saved name and token so they are available before the profile request
        // returns.
        username=sp.getString("membername","");
        token=sp.getString("token","");
        // Must exist before the first getCarInfo reply, which adds polygons to it.
        polygons=new ArrayList<>();

    }


    // 初始化view
    private void initView() {
        initAMap();
        initToolbar(false, "", "示例出行");
        btn_scan_list = findViewById(R.id.btn_scan_list);
        img_loading= findViewById(R.id.img_loading);
        img_info= findViewById(R.id.img_info);
        ll_car_elec= findViewById(R.id.ll_car_elec);
        tv_elec= findViewById(R.id.tv_elec);
        tv_bikecode= findViewById(R.id.tv_bikecode);
        img_customer= findViewById(R.id.img_customer);

        tv_introduce= findViewById(R.id.tv_introduce);

        // Loading spinner animation. The linear interpolator gives it a constant speed.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        ivLocationFlag = findViewById(R.id.iv_location_flag);
    }

    // 初始化监听
    private void initListener() {
        // 扫描二维码按钮
        btn_scan_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Three routes: a logged-in renter opens the Bluetooth unlock screen, a logged-in
              // non-renter scans a bike code (the result comes back as REQUEST_SCAN), and a guest
              // gets the login popup.
              if(isLoad){//已登录
                if(isRent){//开锁
                    Intent intent = new Intent(MainActivity.this, CarBleActivity.class);
                    startActivity(intent);
                }else{//扫描二维码
                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN);
                }
              }else{
                  showPopupwindow();//未登录
              }
            }
        });

        tv_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,UserActivity.class);
                intent.putExtra("isload",isLoad);
                startActivity(intent);

            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current login, verification and wallet state so the account screen
                // can show it without another request.
                Intent intent=new Intent(MainActivity.this,UserActivity.class);
                intent.putExtra("isload",isLoad);
                intent.putExtra("isPriority",isPriority);
                intent.putExtra("depositMoney",depositMoney);
                intent.putExtra("username",username);
                intent.putExtra("moneyTotal",moneyTotal);
                startActivity(intent);
            }
        });

        img_customer.setImOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // openServiceChat fetches chat credentials first; the chat screen opens only after
              // the OpenIM login succeeds.
              openServiceChat();
            }
        });

    }


    //////////////////////////开始im登录
    YWIMKit mIMKit;
    ///登录阿里云平台
    String userid;
    String password;
    private IYWConversationUnreadChangeListener mConversationUnreadChangeListener;
    /**
     * Gets the kit for this user, turns off its notifications and badge count, then logs in. On
     * success it opens a chat with the fixed customer-service contact. Errors and progress are
     * ignored, so a failed login shows nothing.
     */
    private void loginOpenIm(String userId, String password) {
        // mIMKit is kept in a field so logoutOpenIm can sign the same user out in onDestroy.
        mIMKit = YWAPI.getIMKitInstance(userId, "YOUR_OPENIM_APP_KEY");//userid,appkey
        mIMKit.setEnableNotification(false);
        IYWLoginService loginService = mIMKit.getLoginService();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        mIMKit.setShortcutBadger(0);

        loginService.login(loginParam, new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                EServiceContact contact = new EServiceContact("示例出行002", 0);
                Intent intent = mIMKit.getChattingActivityIntent(contact);
                 startActivity(intent);
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int arg0, String arg1) {
            }
        });
    }


    @Override
    protected void initToolbar(boolean bShowBack, String title_le, String title_ce) {
        super.initToolbar(bShowBack, title_le, title_ce);

    }
    /**
     * 初始化AMap对象
     */

    private void initAMap() {
        // The aMap guard keeps listeners, camera zoom and the sensor helper to a single setup per
        // map; the sensor listener is also dropped at pause and registered again at resume.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
            // Starts at zoom 17, the same level setMyLocation uses when it recentres on a fix.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17f));
            aMap.setMyLocationEnabled(false);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            // Created once per map and reused by setMyLocation, which hands it each new position
            // marker.
            mSensorHelper = new SensorHelper(this);
            if (mSensorHelper != null) {
                mSensorHelper.registerSensorListener();
            }
            UiSettings uiSettings=aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);//缩放按钮
            uiSettings.setMyLocationButtonEnabled(false);
            aMap.setMyLocationEnabled(false);

            aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    // Any touch on the map closes the service menu. If a bike was focused, it
                    // clears ismarker so later camera moves reload bikes again.
                    if(img_customer.isOpen){
                        img_customer.setIconClose();
                    }
                    if(carMarker!=null){
                        ismarker=false;
                        //聚焦时 需要恢复到当前界面
                        if(!tv_elec.getText().equals("")){
                            scrollInside();
                        }
                    }

                }
            });
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if(carMarker!=null){
                        ismarker=false;
                    }
                }
            });
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    /**
                     *
                     * 每次点击之前都将其他所有点击过的图标变回原来的图标
                     */
                    if (selectedMarkers.size() > 0) {
                        selectedMarkers.get(0).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.car));
                        selectedMarkers.clear();
                    }
                    //将当前点击的图标修改
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.car_press));
                    selectedMarkers.add(marker);
                    ismarker=true;
                    //聚焦时
                    String bikecode=marker.getTitle();
                    // The snippet is built as a 5-character label plus the charge. For a snippet
                    // holding 80%, substring(5) leaves "80%".
                    String elec=marker.getSnippet().substring(5);
                    scrollOut(elec,bikecode);
                    carMarker=marker;
                    // Returning true tells the map the click is handled here.
                    return true;
                }
            });

            aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
            tv_location= findViewById(R.id.tv_location);
            // Manual relocate: shows the spinner and starts one location request.
            // onLocationChanged stops the client again after the reply.
            tv_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    img_loading.setVisibility(View.VISIBLE);
                    if (operatingAnim != null) {
                        img_loading.startAnimation(operatingAnim);
                    }
                    locationClient.startLocation();
                }
            });

        }
    }

    /**
     * 设置车的标注点
     *
     * @param markerList
     */
    private void setAMapMarker(ArrayList<JSONObject> markerList) {

        // A null list leaves the map as it is. Otherwise every old marker is removed and one
        // marker per bike row is added.
        if (markerList != null) {
            if(markers!=null){
                for(int i=0;i<markers.size();i++){
                    carMarker=markers.get(i);
                    carMarker.remove();
                }
                markers.clear();
            }
            markers = new ArrayList<>();
            for (int i = 0, size = markerList.size(); i < size; i++) {
                carInfo = markerList.get(i);
                // Missing lat or lng reads as NaN through optDouble. Title and snippet carry the
                // bike code and charge that the marker click shows.
                LatLng position = new LatLng(carInfo.optDouble("lat"), carInfo.optDouble("lng"));
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(position);
                markerOption.title(carInfo.optString("bikecode"));
                markerOption.snippet("剩余电量:" + carInfo.optString("electricity") + "%");
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car));
                // After the loop, carMarker and carInfo hold the last bike added.
                carMarker = aMap.addMarker(markerOption);
                markers.add(carMarker);
            }

        }
    }

    /**
     * 设置位置属性
     *
     * @param location 地址对象
     */

    private void setMyLocation(LatLng location) {
        // Removes the previous position marker so only one is shown after repeated fixes.
        if (myMarker != null) {
            myMarker.remove();
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17f));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_map_gps_locked));
        MarkerOptions mMarkerOptions = new MarkerOptions();
        mMarkerOptions.icon(bitmapDescriptor);
        // Centre anchor puts the middle of the icon on the coordinate, not its bottom edge.
        mMarkerOptions.anchor(0.5f, 0.5f); // 设置Marker的覆盖物锚点
        mMarkerOptions.position(location);
        myMarker = aMap.addMarker(mMarkerOptions);
        // Not clickable, so taps on it never reach the bike marker-click handler.
        myMarker.setClickable(false);
        mSensorHelper.setCurrentMarker(myMarker);

    }
    /**
     * 绘制区域多边形
     */
    private void setPolygon(ArrayList<LatLng> list) {
        // Points are added in list order; the map closes the outline from the last point back to
        // the first.
        PolygonOptions polygonOptions = new PolygonOptions();
        int i;
        for (i = 0; i < list.size(); i++) {
            polygonOptions.add(list.get(i));
        }
        // Alpha 50 and 64 of 255 keep the outline and fill translucent so the streets show
        // through.
        polygonOptions.strokeWidth(7)
                .strokeColor(Color.argb(50, 235, 95, 69))
                .fillColor(Color.argb(64, 86, 24, 24));
        polygon=aMap.addPolygon(polygonOptions);
        polygons.add(polygon);
    }
    /**
     * 请求车辆信息
     */
    private void getCarInfo() {
        // No request before the first fix or camera move; both fields start empty.
        if(latitude.equals("")||longitude.equals("")){
            return;
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/bike/queryBikeByRange.json");
        params.addBodyParameter("lat", latitude);
        params.addBodyParameter("lng",longitude);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                DialogUtil.dismissProgressDialog();
                Log.e("车辆", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status "1" changes the map, and "0" shows the server message. Any other
                    // status leaves the current polygons and markers in place.
                    switch (jsonObject.optString("status")) {
                        case "1"://成功
                            JSONObject data = jsonObject.getJSONObject("result");
                            JSONArray districts=data.optJSONArray("districts");
                            if(polygons!=null){
                                // Takes the old service-area polygons off the map before drawing
                                // the new ones.
                                for(int i=0;i<polygons.size();i++){
                                    polygon=polygons.get(i);
                                    polygon.remove();
                                }
                            }
                            // Each entry in districts is an array of {lat,lng} points and becomes
                            // one polygon.
                            for(int i=0;i<districts.length();i++){
                                JSONArray district=districts.getJSONArray(i);
                                ArrayList<LatLng> districtPoints=new ArrayList<>();
                                for(int j=0;j<district.length();j++){
                                    JSONObject point=district.getJSONObject(j);
                                    LatLng latLng=new LatLng(point.optDouble("lat"),point.optDouble("lng"));
                                    districtPoints.add(latLng);
                                }
                                setPolygon(districtPoints);
                                isLineOver=true;
                            }
                            isLineOver=false;
                            // An empty bikes array removes the markers rather than calling
                            // setAMapMarker, so no stale bikes remain in an area that now has
                            // none.
                            if (data.optJSONArray("bikes").length() != 0) {
                                carInfoList = FormatUtil.jsonArrayToArrayListJSONObject(data.optJSONArray("bikes"));
                                setAMapMarker(carInfoList);
                            } else {
                                if(markers!=null){
                                    for(int i=0;i<markers.size();i++){
                                        carMarker=markers.get(i);
                                        carMarker.remove();
                                    }
                                    markers.clear();
                                }
                            }
                            break;
                        case "0":
                            String msg = jsonObject.optString("msg");
                            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 获取用户基本信息和钱包信息
     */
    private void getCustomerInfo() {
        // Only warns when offline; the request is still made.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/getMemberInfo.json");
        doHttp(params, new NetUtil.CallBack() {

            @Override
            public void onResponse(String result) {
                Log.i("用户信息", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    switch (status) {
                        // On errorcode 50001, a silent re-login is tried and the profile load is
                        // repeated on success. If it fails, or for other errors, the login prompt
                        // text is shown again.
                        case "0"://失败token过期
                            // 获取token中...
                            img_customer.setClickable(false);
                            // Resets the button to scan mode for the logged-out state.
                            handler.sendEmptyMessage(SHOW_SCAN_ICON);

                            if (object.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean bln) {
                                        if (bln) {
                                            getCustomerInfo();
                                        } else {
                                            isLoad = false;
                                            tv_introduce.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                            } else {
                                tv_introduce.setVisibility(View.VISIBLE);
                                String msg = object.optString("msg");
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "1"://成功
                            JSONObject results = object.optJSONObject("result");
                            JSONObject member = results.optJSONObject("member");
                            JSONObject account = results.optJSONObject("account");
                            JSONObject verify = results.optJSONObject("verify");
                            priority=member.optString("verifystatus");
                            username=member.optString("membername");
                            custid=member.optString("custid");
                            token=member.optString("token");
                            payAccount = account.optDouble("cashbalance");
                            voucher = account.optDouble("voucher");
                            // For example, cashbalance 12.5 and voucher 3 give moneyTotal 15.5.
                            moneyTotal=payAccount+voucher;
                            depositMoney = account.optDouble("deposit");

                            token = member.optString("token");
                            username = member.optString("membername");
                            // Persists the token and name so initData can restore them on the next
                            // launch.
                            editor.putString("token", token);
                            editor.putString("membername", username);
                            editor.apply();
//                          租车需要
                            switch (priority) {
                                case "1"://以认证
                                    isPriority=true;
                                    break;
                                default:
                                    isPriority=false;
                            }

                            // Leads to GET_RENT_INFO through the handler, using the depositMoney
                            // and isPriority just set.
                            handler.sendEmptyMessage(SHOW_CUSTOMER);//展示用户基本信息状态
                            img_customer.setImClickAble(true);//可点击
                            break;
                        default:
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 means the fix succeeded. It is saved to preferences, and the query
            // coordinate and myLatLng change only when the position differs from the stored
            // strings.
            if (amapLocation.getErrorCode() == 0) {
                cityName = amapLocation.getCity();
                editor.putString("latitude", amapLocation.getLatitude() + "");
                editor.putString("longitude", amapLocation.getLongitude() + "");
                editor.putString("cityName", cityName);
                editor.apply();
                if (!longitude.equals(amapLocation.getLongitude() + "") || !latitude.equals(amapLocation.getLatitude() + "")) {
                    //位置改变之后需要加载数据
                    latitude = amapLocation.getLatitude() + "";
                    longitude = amapLocation.getLongitude() + "";
                    myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                }
                Log.i("定位", longitude + "," + latitude);
                handler.postDelayed(hideLoadingIcon, 1000);
                // One fix per request: the client is stopped after each reply, and tv_location
                // starts it again.
                locationClient.stopLocation();//结束定位
                // Sent on each successful fix, even when the position did not change, so the map
                // recentres and bikes reload.
                handler.sendEmptyMessage(GET_CAR_INFO);
            } else {
                //定位失败
                handler.postDelayed(hideLoadingIcon, 1000);
                locationClient.stopLocation();//结束定位
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Toast.makeText(MainActivity.this, "网络定位失败，请开启网络和GPS并重试", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     **退出登录
     */
    private void logout() {
        // Only warns when offline; the request still goes out.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/member/logout.json");
        DialogUtil.showProgressDialog(MainActivity.this, "正在退出中");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("车辆信息", result);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    switch (status) {
                        case "1"://退出
                            // clear() empties the whole preferences file, the saved location
                            // included, not just the login keys.
                            editor.clear();// 清除本地缓存
                            editor.apply();
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "0"://退出失败
                            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Makes onCameraChangeFinish ignore its first callback. Later finished moves use the camera
     * centre as the new query point.
     */
    boolean firstCameraSkipped=false;
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // While a bike is focused, camera moves do not reload, so the focused marker stays on the
        // map.
        if(!ismarker){
            if(!firstCameraSkipped){
                firstCameraSkipped=true;
            }else {
                LatLng target = cameraPosition.target;
                latitude = target.latitude + "";
                longitude = target.longitude + "";
                getCarInfo();
            }
        }
    }

    private void scrollOut(String elec,String bikecode) {
        AnimationSet set = new AnimationSet(true);
        // The three horizontal moves run together, and their offsets add up to about −74 dp (−74 +
        // 40 − 40). fillAfter keeps the panel there once the 500 ms end.
        TranslateAnimation translate = new TranslateAnimation(1.0f, DensityUtil.dip2px(-74), 0.0f, 0.0f);

        TranslateAnimation translate2 = new TranslateAnimation(1.0f, DensityUtil.dip2px(40), 0.0f, 0.0f);
        TranslateAnimation translate3 = new TranslateAnimation(1.0f, DensityUtil.dip2px(-40), 0.0f, 0.0f);

        set.addAnimation(translate);
        set.addAnimation(translate2);
        set.addAnimation(translate3);
        set.setDuration(500);
        set.setFillAfter(true);
        tv_elec.setText(elec);
        tv_bikecode.setText(bikecode);
        ll_car_elec.startAnimation(set);

    }
    private void scrollInside() {
        AnimationSet set = new AnimationSet(true);
        // Offsets here add up to 0 dp (0 + 3 − 3), so the panel returns to its layout position
        // over 200 ms. The texts are cleared, which the map-touch check reads as "panel hidden".
        TranslateAnimation translate = new TranslateAnimation(1.0f, 0.0f, 0.0f, 0.0f);

        TranslateAnimation translate2 = new TranslateAnimation(1.0f, DensityUtil.dip2px(3), 0.0f, 0.0f);
        TranslateAnimation translate3 = new TranslateAnimation(1.0f, DensityUtil.dip2px(-3), 0.0f, 0.0f);
        set.addAnimation(translate);
        set.addAnimation(translate2);
        set.addAnimation(translate3);
        set.setFillAfter(true);
        set.setDuration(200);
        tv_elec.setText("");
        tv_bikecode.setText("");
        ll_car_elec.startAnimation(set);

    }
    private void showPopupwindow(){
        // Hidden while the popup is up; the dismiss listener makes it visible again.
        btn_scan_list.setVisibility(View.INVISIBLE);
        final View v = View.inflate(this, R.layout.content_main_pop, null);
        TextView tv_bg= v.findViewById(R.id.tv_bg);
        Button btn_login= v.findViewById(R.id.btn_login);
        // Full-screen and focusable. tv_bg covers the backdrop, so a tap outside the dialog area
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.pop__anim);
        // A transparent background drawable lets the popup take outside touches and show no frame.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation((View) findViewById(R.id.drawer_layout), Gravity.CENTER, 0, 0);
        tv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen and closes the popup, which brings the scan button back.
                Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(!btn_scan_list.isShown()){
                    btn_scan_list.setVisibility(View.VISIBLE);


                }
            }
        });

    }

    //请求扫码接口实现是否能用车
    private void getRentInfo() {
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/rent/getRent.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    // Status "1" means a rental is in progress and switches the button to ride
                    // mode. "0" switches it to scan mode, and any other status leaves both as they
                    // were.
                    switch (status) {
                        case "1"://租车中
                            isRent = true;
                            handler.sendEmptyMessage(SHOW_RIDE_ICON);
                            break;
                        case "0"://未租车
                            isRent=false;
                            handler.sendEmptyMessage(SHOW_SCAN_ICON);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void openServiceChat() {

        // Offline means only a toast; no request is made.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
        RequestParams params = new RequestParams("https://app.service.example/android/appmember/open/openim/getUser.json");
        NetUtil.doXutilsHttp(this, params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.d("response", result.toString());

                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject userResult = obj.optJSONObject("result");
                    String status = obj.optString("status");
                    switch(status) {
                        // On errorcode 50001, a silent re-login is tried and this method runs
                        // again on success. Otherwise, or for other errors, the user is sent to
                        // the login screen.
                        case "0"://失败token过期
                            if (obj.optString("errorcode").equals("50001")) {
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean bln) {
                                        if (bln) {
                                            openServiceChat();
                                        } else {
                                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                        }
                                    }
                                });
                            } else {
                                String msg = obj.optString("msg");
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            }
                            break;

                        case "1"://成功
                           // The credentials are kept in fields and used at once for the chat
                           // login.
                           JSONObject user = userResult.optJSONObject("user");
                            userid = user.optString("userid");
                            password = user.optString("password");
                            loginOpenIm(userid, password);// 登录OpenIM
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
        //////////////////////////结束im登录
        //退出登录 阿里平台
        public void logoutOpenIm(){
            // Only signs out when a chat kit was created by loginOpenIm. The logout result is
            // ignored.
            if(mIMKit!=null) {
                mIMKit.getLoginService().logout(new IWxCallback() {
                    @Override
                    public void onSuccess(Object... arg0) {

                    }

                    @Override
                    public void onProgress(int arg0) {

                    }

                    //登出失败的时候调用
                    @Override
                    public void onError(int arg0, String arg1) {
                    }
                });
            }

        }

}
