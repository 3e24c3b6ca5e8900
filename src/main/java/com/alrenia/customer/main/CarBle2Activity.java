/*
 * Drives the screen that controls a rented electric bike over Bluetooth LE and returns it. On
 * creation it checks the network, loads the current rental from the server, and shows the plate,
 * battery, mileage and a use time that ticks every second. It then starts the BLE service, scans
 * for the device whose address the server gave, and connects to it. Most steps run through
 * messageHandler on the main thread. Replies from the bike arrive in setData, which picks the next
 * AT query from the reply's first value, and the lock and return buttons feed commands into the
 * same queue. A ten-second timer offers a Bluetooth restart if no connection is made.
 */
package com.alrenia.customer.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.alrenia.customer.R;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.ble.BleBaseActivity;
import com.alrenia.customer.ble.BluetoothLeService;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 蓝牙车辆控制
 */
public class CarBle2Activity extends BleBaseActivity {

    /**
     * True only between a MSG_CONNECTED and the next MSG_DISCONNECTED. The auto-restart timer
     * reads it when it finishes to decide whether to offer a restart.
     */
    private boolean connected = false;

    private String pendingCommand = "";
    private String memberName = "";

    private long lastSendTime = 0;
    private long lastReceiveTime = 0;

    private String licencePlate = ""; // 车牌号码
    private String unusedBikeText = "";
    /**
     * Battery text copied from bleCarInfo on replies 0x05 and 0x09. It stays empty until then, so
     * the ticker keeps the server value on screen. returnBike strips "%", so "45%" is sent as
     * "45".
     */
    private String electricity = ""; // 电量信息
    /**
     * Mileage text copied from bleCarInfo on replies 0x05 and 0x09. Both MSG_CONNECTED and
     * returnBike strip "公里", so "12公里" is shown and sent as "12".
     */
    private String mileage = ""; // 里程信息
    private String extraStatus = "";

    /**
     * Parsed by DateUtil.getTTime on every tick of useTimeUpdater. Reply 0x04 pairs it with
     * rentExpireTime to work out the remaining rent time.
     */
    private String rentStartTime = ""; // 开始租赁时间
    private String rentExpireTime = ""; // 过期时间
    private long hourRentMoney = 0; // 时租费率
    /**
     * Latitude and longitude stay 0.0 until the first successful location fix, so a return made
     * before any fix sends "0.0" for both.
     */
    private double latitude;
    private double longitude;
    private String city = ""; // 城市
    private String pendingTitle = "";
    /**
     * The latest bike reply as ints. Element 0 selects the case in setData, and element 1 refines
     * cases 0x03, 0x13 and 0xE0.
     */
    private int[] bleData;
    /**
     * Set by the return button and cleared when a return fails or its success dialog is confirmed.
     * While it is true, reply 0x05 does not re-enable the buttons. MSG_CHECK_LOCK also moves
     * toward returning instead of sending AT+CyclicSend=1.
     */
    private boolean returningCar = false;

    /**
     * Debounce flag for the lock button. A tap clears it, and an UnlockDelayThread sets it back
     * 500 ms after it starts.
     */
    private boolean lockEnabled = true;

    /**
     * These are the what codes messageHandler switches on. setData, the scan callback, the HTTP
     * callbacks and the click handlers post them so the work runs in queue order on the main
     * thread.
     */
    private final int MSG_CONNECTED = 2;
    private final int MSG_DISCONNECTED = 3;
    private final int MSG_CHECK_LOCK = 4;
    private final int MSG_ELECTRIC_STATUS = 5;
    private final int MSG_RETURN_BIKE = 6;
    private final int MSG_ERROR_STATUS = 7;
    private final int MSG_LOCATION_UPDATE = 8;
    private final int MSG_LOAD_RENT = 9;
    private final int MSG_INIT = 17;
    private final int MSG_START_SCAN = 18;
    private final int MSG_STOP_SCAN = 19;
    private final int MSG_START_SERVICE = 20;
    private final int MSG_STOP_SERVICE = 21;
    private final int MSG_CONNECT_DEVICE = 22;
    private final int MSG_SEND_COMMAND = 23;
    private final int MSG_SEND_WRITE = 24;

    /**
     * Ticks once a second from the moment the rent loads. It converts the time since rentStartTime
     * into the four parts from DateUtil.getCardUseTime, shown as days, hours, minutes and seconds.
     * It also refreshes battery and mileage once the bike has reported them.
     */
    Runnable useTimeUpdater = new Runnable() {
        @Override
        public void run() {
            // The milliseconds are divided by 1000 and cast to int, so 90,500 ms since the start
            // gives 90 seconds and the remaining 500 ms are dropped.
            long[] duration = DateUtil.getCardUseTime((int) ((System.currentTimeMillis() - DateUtil.getTTime(rentStartTime)) / 1000));
            String useTimeText;
            if (duration[0] != 0) {
                useTimeText = "已使用时间:" + duration[0] + "天" + duration[1] + "小时" + duration[2] + "分" + duration[3] + "秒";
            } else {
                useTimeText = "已使用时间:" + duration[0] + "天" + duration[1] + "小时" + duration[2] + "分" + duration[3] + "秒";
            }
            tvUseTime.setText(useTimeText);
            if (!electricity.equals("")) {
                tvElectricQuantity.setText(electricity);
            }
            if (!mileage.equals("")) {
                tvRemainingMileage.setText("里程:" + mileage);
            }
            // Reposts itself, so the loop only ends when onDestroy removes the callback.
            messageHandler.postDelayed(this, 1000);
        }
    };

    private JSONObject bikeInfo;
    private JSONObject orderInfo;
    private Button btnLock;
    private TextView showLocation;
    private TextView tvUseTime;// 已使用时间
    private TextView tvElectricQuantity;// 电动车电量
    private TextView tvRemainingMileage;// 剩余里程
    private TextView tvRecharge;// 充值
    private TextView tvLicencePlate;
    private Button btnReturnCar;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CONNECTED:
                    // Reached only from reply 0x05 when no return is in progress. It re-enables
                    // both buttons and shows mileage without the "公里" unit.
                    connected = true;
                    btnLock.setEnabled(true);
                    btnLock.setClickable(true);
                    btnReturnCar.setEnabled(true);
                    tvElectricQuantity.setText(electricity);
                    tvRemainingMileage.setText(mileage.replace("公里", ""));
                    break;
                case MSG_DISCONNECTED:
                    connected = false;
                    // Disables both buttons until the next MSG_CONNECTED. Without this, taps would
                    // queue commands for a link that is down.
                    btnLock.setText("未连接");
                    btnLock.setEnabled(false);
                    btnLock.setClickable(false);
                    btnReturnCar.setEnabled(false);
                    break;
                case MSG_CHECK_LOCK:
                    // Reached after reply 0x03. A guarded bike shows the unlock label and, during
                    // a return, goes on to the server return. An unguarded bike during a return is
                    // sent AT+ElectLock=1 instead. Outside a return, both states send
                    // AT+CyclicSend=1.
                    if (bleCarInfo.isGuarded) {
                        btnLock.setText("解锁");
                        if (returningCar) {
                            messageHandler.sendEmptyMessage(MSG_RETURN_BIKE);
                        } else {
                            stringCommand = "AT+CyclicSend=1";
                            messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                        }
                    } else {
                        if (returningCar) {
                            stringCommand = "AT+ElectLock=1";
                            messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                        } else {
                            stringCommand = "AT+CyclicSend=1";
                            messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                        }
                        btnLock.setText("上锁");
                    }
                    break;
                case MSG_ELECTRIC_STATUS:
                    // Sends a literal rather than stringCommand, so a later assignment to
                    // stringCommand cannot replace this query.
                    mBLE.sendMsgToBle("AT+ElectLock=?");
                    break;
                case MSG_RETURN_BIKE:
                    returnBike();
                    break;
                case MSG_LOAD_RENT:
                    loadRentInfo();
                    break;
                case MSG_INIT:
                    initBluetooth();
                    break;
                case MSG_START_SCAN:
                    // mLeScanCallback exists by now. MSG_INIT was queued during onCreate, while
                    // MSG_START_SERVICE is posted only from the rent response, so initBluetooth
                    // always runs first.
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                    break;
                case MSG_STOP_SCAN:
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    break;
                case MSG_START_SERVICE:
                    startBleService();
                    break;
                case MSG_STOP_SERVICE:
                    stopBleService();
                    break;
                case MSG_CONNECT_DEVICE:
                    // The handler already runs on the main thread, so runOnUiThread runs the
                    // connect at once rather than posting it again.
                    CarBle2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBLE.connect(mBleDevice.getAddress());
                        }
                    });
                    break;
                // stringCommand is read when this message is handled, not when it is queued. A second
                // assignment before the queue drains replaces the first command, and only the
                // later one is sent.
                case MSG_SEND_COMMAND:
                    mBLE.sendMsgToBle(stringCommand);
                    break;
                case MSG_SEND_WRITE:
                    // byteCommand is set only for reply 0x04. Like stringCommand, it is read when
                    // the message is handled.
                    mBLE.sendMsgToBle(byteCommand);
                    break;
            }
        }
    };
    /**
     * Created only when the network check passes, and started only after a successful rent load.
     */
    private CountDownTimer autoRebootTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initViews, yet the views are bound before any queued message runs,
        // because messages wait until onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_ble);
        initData();
        initViews();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the reposting ticker would keep running after the screen is gone.
        messageHandler.removeCallbacks(useTimeUpdater);
        // autoRebootTimer stays null when onCreate finished the screen for want of a network.
        if (autoRebootTimer != null) {
            autoRebootTimer.cancel();
        }
    }

    private void initViews() {
        initToolbar(true, "车辆控制", "");

        // Queued behind MSG_LOAD_RENT, so the rent request goes out first and the scan callback is
        // created next.
        messageHandler.sendEmptyMessage(MSG_INIT);

        tvUseTime = findViewById(R.id.tv_use_time);
        tvElectricQuantity = findViewById(R.id.tv_electric_quantity);
        tvRemainingMileage = findViewById(R.id.tv_remaining_mileage);
        tvLicencePlate = findViewById(R.id.tv_licence_plate);
        btnReturnCar = findViewById(R.id.btn_return_car);
        tvRecharge = findViewById(R.id.tv_recharge);
        btnLock = findViewById(R.id.btn_lock);
        showLocation = findViewById(R.id.show_location);
    }

    private void initData() {
        // finish() does not return from onCreate, so initViews and setClickListeners still run.
        // autoRebootTimer stays null in this case.
        if (!NetUtil.hasNet(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Ten seconds with one-second ticks. The ticks do nothing; only onFinish acts.
            autoRebootTimer = new CountDownTimer(10 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // If the bike connected within the ten seconds, finishing the timer does
                    // nothing.
                    if (!connected) {
                        DialogUtil.dismissProgressDialog();
                        stopBleService();
                        DialogUtil.showNoticeDialog("是否自动重启蓝牙", CarBle2Activity.this, new DialogUtil.NoticeCallBack() {
                            @Override
                            public void confirm() {
                                // Turns the adapter off and relaunches this screen. The new
                                // instance's initBluetooth calls enable() again.
                                mBluetoothAdapter.disable();
                                startActivity(new Intent(CarBle2Activity.this, CarBle2Activity.class));
                                finish();
                            }

                            @Override
                            public void cancel() {
                                finish();
                            }
                        });
                    }
                }
            };

            memberName = sp.getString("membername", "");

            // Posted rather than called, so the request starts only after onCreate has bound the
            // views its response writes to.
            messageHandler.sendEmptyMessage(MSG_LOAD_RENT);
        }
    }

    private void setClickListeners() {

        btnReturnCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A return ends in a server request, so it is refused up front without a network.
                if (!NetUtil.hasNet(CarBle2Activity.this)) {
                    Toast.makeText(CarBle2Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                } else {
                    // A return is allowed only while the bike is guarded. AT+Q=? brings reply
                    // 0x03, which leads to MSG_CHECK_LOCK and then, since returningCar is true, to
                    // MSG_RETURN_BIKE.
                    if (bleCarInfo.isGuarded) {
                        returningCar = true;
                        DialogUtil.showProgressDialog(CarBle2Activity.this, "正在还车中,请勿离开车辆", false);
                        stringCommand = "AT+Q=?";
                        messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                    } else {
                        DialogUtil.showMessageDialog("请先上锁", CarBle2Activity.this, new DialogUtil.NoticeCallBack() {
                            @Override
                            public void confirm() {

                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    }
                }
            }
        });


        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CarBle2Activity.this, RechargeActivity.class));
                finish();
            }
        });

        showLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the plate and a ble_control flag of 1 to the location screen.
                intent.putExtra("licence_plate", licencePlate);
                intent.putExtra("ble_control",1);
                intent.setClass(CarBle2Activity.this, LocationModeSourceActivity.class);
                startActivity(intent);
            }
        });

        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the flag is cleared are ignored. In the lock branch the flag stays
                // cleared while the confirm dialog is open, because the 500 ms wait starts only
                // from confirm or cancel.
                if (lockEnabled) {
                    disableLockFlag();
                    // Guarded means the button shows the unlock label, so a tap sends
                    // AT+ElectLock=0. An unguarded bike is sent AT+ElectLock=1, but only after
                    // confirmation.
                    if (bleCarInfo.isGuarded) {
                        stringCommand = "AT+ElectLock=0";
                        messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                        DialogUtil.showProgressDialog(CarBle2Activity.this, "请长捏刹车并手扶车辆解锁", false);
                        new UnlockDelayThread().start();
                    } else {
                        DialogUtil.showNoticeDialog("是否上锁?", CarBle2Activity.this, new DialogUtil.NoticeCallBack() {
                            @Override
                            public void confirm() {
                                stringCommand = "AT+ElectLock=1";
                                messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                                DialogUtil.showProgressDialog(CarBle2Activity.this, "上锁中", false);
                                new UnlockDelayThread().start();
                            }

                            @Override
                            public void cancel() {
                                // Cancel sends nothing but still starts the delay, so the button
                                // works again.
                                new UnlockDelayThread().start();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Clears the flag so that further taps are ignored until UnlockDelayThread restores it.
     */
    private synchronized void disableLockFlag() {
        lockEnabled = false;
    }

    private void startUseTimeUpdate() { // 更新已租车辆时间
        // The first tick comes after 100 ms, then useTimeUpdater repeats every second.
        messageHandler.postDelayed(useTimeUpdater, 100);
    }

    /**
     * Fetches the active rental. Status "1" fills the screen and starts the Bluetooth chain.
     * Status "0" either retries after a login or closes the screen. Any other status only closes
     * the loading dialog.
     */
    private void loadRentInfo() {
        String url = "https://app.bikerental.example/android/appmember/rent/getRent.json";
        RequestParams params = new RequestParams(url);
        DialogUtil.showProgressDialog(CarBle2Activity.this, "加载中");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("租车信息", result);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    switch (json.optString("status")) {
                        case "0":
                            // Error code 50001 triggers quickLogin and, on success, repeats the
                            // whole load. A failed login shows the login notice instead.
                            if (json.optString("errorcode").equals("50001")) { // 未登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean result) {
                                        if (result) {
                                            loadRentInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                // Any other failure shows the server message, and either button
                                // closes the screen.
                                String msg = json.optString("msg");
                                DialogUtil.showMessageDialog(msg, CarBle2Activity.this, new DialogUtil.NoticeCallBack() {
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
                        case "1":
                            JSONObject data = json.optJSONObject("result");
                            bikeInfo = data.optJSONObject("bike"); // 电动车信息
                            orderInfo = data.optJSONObject("order"); // 订单信息
                            licencePlate = bikeInfo.optString("bikecode"); // 车牌号码
                            // Scanning compares this address with the device address with its
                            // colons removed, using case-sensitive equals. "AA:BB:CC:DD:EE:FF"
                            // therefore matches only "AABBCCDDEEFF".
                            mBLEAddress = bikeInfo.optString("bluetooth");

                            tvLicencePlate.setText("车号:" + licencePlate);
                            tvElectricQuantity.setText(bikeInfo.optString("electricity") + "%");
                            tvRemainingMileage.setText(bikeInfo.optInt("mileage") + "km");
                            hourRentMoney = orderInfo.optInt("hour_rent_money");
                            rentStartTime = orderInfo.optString("starttime");
                            rentExpireTime = data.optString("expiretime");
                            startUseTimeUpdate(); // 开始显示已租车辆时间
                            // mBLEAddress is set before the service starts, so the scan that
                            // follows can match the device.
                            messageHandler.sendEmptyMessage(MSG_START_SERVICE);
                            // The ten seconds for connecting are counted from here, after the rent
                            // has loaded.
                            autoRebootTimer.start();
                            break;
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. The loading dialog is already closed, and
                    // neither the service nor the timer is started.
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Reports the return with the last known position and the battery and mileage last read from
     * the bike, with units removed.
     */
    private void returnBike() {

        String url = "https://app.bikerental.example/android/appmember/rent/returnBike.json";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("lat", latitude + "");
        params.addBodyParameter("lng", longitude + "");
        params.addBodyParameter("electricity", electricity.replace("%", ""));
        params.addBodyParameter("mileage", mileage.replace("公里", ""));

        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("还车", result);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // Starts at -1 so that an unknown status matches neither case below.
                    int state = -1;
                    switch (json.optString("status")) {
                        case "0":
                            state = 1;
                            break;
                        // The server status is inverted into state here: "1" means success (0) and
                        // "0" means failure (1). Any other status leaves state at -1, so it only
                        // closes the loading dialog and ends the return.
                        case "1":
                            state = 0;
                            break;
                    }
                    // A return that did not succeed is over: later status replies must not
                    // re-send it or relock the bike.
                    if (state != 0) {
                        returningCar = false;
                    }
                    switch (state) {
                        case 0:
                            new AlertDialog.Builder(CarBle2Activity.this).setTitle("提示").setMessage("还车成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    returningCar = false;
                                    finish();
                                }
                            }).setCancelable(false).show();
                            break;
                        case 1:
                            if (json.optString("errorcode").equals("50001")) { // 未登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean result) {
                                        if (result) {
                                            // After a successful quick login the return request is
                                            // sent again with the same stored values.
                                            returnBike();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = json.optString("msg");
                                // Other failures only show a toast and keep the screen open.
                                // returningCar is already false, so the next tap starts the return
                                // over.
                                Toast.makeText(CarBle2Activity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initBluetooth() {
        mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Requests the adapter be switched on and continues without waiting for it.
        mBluetoothAdapter.enable();

        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.i("蓝牙连接扫描", "电动车:" + mBLEAddress + ";蓝牙地址:" + device.getAddress());
                // An empty address, either before the rent loads or when the server gave none,
                // matches no device, so scanning goes on.
                if (!mBLEAddress.equals("")) {
                    if (mBLEAddress.equals(device.getAddress().replace(":", ""))) {
                        // Scanning stops at the first match, and the connect is handed to the
                        // handler.
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        mBleDevice = device;
                        messageHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                    }
                }
            }
        };
    }

    @Override
    protected void setServiceConnected() {
        Log.i("蓝牙测试", "AndroidService连接成功");
        // A bound service is the point at which scanning can begin.
        messageHandler.sendEmptyMessage(MSG_START_SCAN);
    }

    protected void onBleServiceDisconnected() {

    }

    @Override
    protected void setGattDisconnected() {
        messageHandler.sendEmptyMessage(MSG_DISCONNECTED);

        // This reconnects to the same mBleDevice whenever the service is still bound, with no
        // retry limit.
        if (mBLE != null) {
            messageHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
        }
    }

    @Override
    protected void setGattDiscovered() {
        // This is the opening command after connecting. The device replies then drive the next
        // queries in setData.
        stringCommand = "AT+BLEConnect";
        // The command goes through the same queue as every other stringCommand.
        messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
    }

    @Override
    protected void setData(byte[] data) {
        // Case 0xE0 is 224, which a raw signed byte (-32) could never equal. The switch therefore
        // relies on arrayByteToInt giving values from 0 to 255.
        bleData = FormatUtil.arrayByteToInt(data);
        switch (bleData[0]) {
            case 0x01:
                stringCommand = "AT+DevInfo=?";
                messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                break;
            case 0x02:
                stringCommand = "AT+Q=?";
                messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                break;
            case 0x03:
                // A second value of 0x02 shows the low-balance dialog. The lock check below still
                // runs either way.
                if (bleData[1] == 0x02) { // 账户余额不足
                    DialogUtil.showNoticeDialog("账户余额不足,请立即充值", this, new DialogUtil.NoticeCallBack() {
                        @Override
                        public void confirm() {
                            DialogUtil.dismissProgressDialog();
                            startActivity(new Intent(CarBle2Activity.this, RechargeActivity.class));
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
                messageHandler.sendEmptyMessage(MSG_CHECK_LOCK);
                break;
            case 0x04:
                // The remaining time from start to expiry, split into four parts, is encoded by
                // FormatUtil.timeToRent into bytes and written as binary.
                long[] duration = DateUtil.getRemainTime(rentStartTime, rentExpireTime);
                byteCommand = FormatUtil.timeToRent(duration[0], duration[1], duration[2], duration[3]);
                messageHandler.sendEmptyMessage(MSG_SEND_WRITE);
                break;
            case 0x05:
                // A status snapshot from bleCarInfo. It marks the link as connected unless a
                // return is in progress, then asks for the lock state.
                electricity = bleCarInfo.electricityPercent;
                mileage = bleCarInfo.mileage;
                extraStatus = bleCarInfo.extraStatus;
                if (!returningCar) {
                    messageHandler.sendEmptyMessage(MSG_CONNECTED);
                }
                // Both branches send the same AT+ElectLock=? query. With network it goes through
                // MSG_ELECTRIC_STATUS, without network through stringCommand.
                if (NetUtil.hasNet(this)) {
                    messageHandler.sendEmptyMessage(MSG_ELECTRIC_STATUS);
                } else {
                    stringCommand = "AT+ElectLock=?";
                    messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                }
                // Closes whatever progress dialog is open once the status has arrived.
                DialogUtil.dismissProgressDialog();
                break;
            case 0x06:
                stringCommand = "AT+Mileage=?";
                messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                break;
            case 0x07:
                stringCommand = "AT+ErrorStatus=?";
                messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                break;
            case 0x09:
                // Only refreshes the stored values, with no further query. The ticker shows them
                // within a second.
                mileage = bleCarInfo.mileage;
                electricity = bleCarInfo.electricityPercent;
                break;
            case 0x0F:
                // Sends the guard state that matches isElectOpen: open gives 1 and closed gives 0.
                if (bleCarInfo.isElectOpen) {
                    stringCommand = "AT+GuardStatus=1";
                    messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                } else {
                    stringCommand = "AT+GuardStatus=0";
                    messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                }
                break;
            case 0x13:
                // Only second values 0 and 1 close the progress dialog. Any other value leaves it
                // open.
                if (bleData[1] == 0x00 || bleData[1] == 0x01) {
                    DialogUtil.dismissProgressDialog();
                }
                break;
            case 0xE0:
                // A second value of 0x04 restarts the query chain at AT+DevInfo=?. Any first value
                // not listed in this switch is ignored.
                if (bleData[1] == 0x04) {
                    stringCommand = "AT+DevInfo=?";
                    messageHandler.sendEmptyMessage(MSG_SEND_COMMAND);
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A non-zero error code marks a failed fix, and the whole update is skipped.
        if (location.getErrorCode() == 0) {
            // Every successful fix is saved, even when unchanged. apply() writes the values in the
            // background.
            editor.putString("latitude", location.getLatitude() + "");
            editor.putString("longitude", location.getLongitude() + "");
            editor.apply();

            // Compares the doubles exactly, so any change in either coordinate replaces both
            // stored values.
            if (longitude != location.getLongitude() || latitude != location.getLatitude()) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (BluetoothLeService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                    messageHandler.sendEmptyMessage(MSG_LOCATION_UPDATE);
                }
            }

            // City is taken only from fixes whose provider is not gps, so a gps fix keeps the
            // previous city.
            if (!location.getProvider().equalsIgnoreCase("gps")) {
                city = location.getCity();
            }
        }
    }

    /**
     * Waits 500 ms off the main thread, then re-enables the lock button.
     */
    private class UnlockDelayThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
                lockEnabled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
