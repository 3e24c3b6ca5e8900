/*
 * Runs one ongoing rental of an electric vehicle. It loads the rent record from the server,
 * connects to the vehicle over Bluetooth Low Energy, and lets the rider lock, unlock and return
 * it, either with vehicle commands or with server calls when no Bluetooth link is up. Nearly every
 * step is posted as a message to the single main-thread handler, so network replies, BLE callbacks
 * and button taps all meet in handleMessage, which sends whatever the shared stringCommand or
 * byteCommand field holds at that moment. getRentInfo must succeed before the BLE service starts,
 * because it sets the vehicle address, bleModel (0 sends text commands, 1 sends checksummed byte
 * frames) and the connection countdown. A return always runs the same chain: location fix,
 * return-area check, lock if needed, then the return request.
 */
package com.alrenia.customer.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.alrenia.customer.R;
import com.alrenia.customer.ble.BaseCar;
import com.alrenia.customer.ble.BleBaseActivity;
import com.alrenia.customer.callback.QuickLoadCallBack;
import com.alrenia.customer.util.AppUtil;
import com.alrenia.customer.util.DateUtil;
import com.alrenia.customer.util.DialogUtil;
import com.alrenia.customer.util.DlgUtils;
import com.alrenia.customer.util.FormatUtil;
import com.alrenia.customer.util.NetUtil;
import com.alrenia.customer.util.PermissionHelper;
import com.alrenia.customer.util.Toast;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Screen for an active rental. Lock state is held in the inherited isfinalLock and also persisted
 * under the "isLock" key, and the server path reads the persisted key when there is no Bluetooth
 * link.
 */
public class CarBleActivity extends BleBaseActivity {

    /**
     * Bound in initView and filled later by getRentInfo, getCustomerInfo and the handler, so they
     * stay empty until those responses arrive.
     */
    private TextView tv_use_time, tv_electric_quantity, tv_card_time, tv_card_time1, tv_remaining_money, tv_licence_plate, tv_showReturn;

    private LinearLayout tv_recharge;

    /**
     * The countdown's finish or SET_BUTTON_ABLE enables them, and SET_BUTTON_DISABLE disables lock
     * and unlock again while leaving return alone.
     */
    private Button btn_return_car, btn_lock, btn_unlock;

    /**
     * The "bike" object from the rent response; only getRentInfo reads it, to get plate, Bluetooth
     * address, client, status and lock type.
     */
    private JSONObject carInfo;

    /**
     * The "order" object from the rent response; it supplies the rider id used to check the month
     * card, the rent type and the start time.
     */
    private JSONObject rentInfo;

    /**
     * A value of "1" hides the return-button area in getRentInfo; any other value shows it.
     */
    private String renttype;
    //锁的类型
    String locktype = "0";


    /**
     * Taken from the "fromRent" intent extra, and cleared after the start mileage and electricity
     * are uploaded once, so those uploads happen only on the first report after connecting.
     */
    boolean isFromRent = false;

    /**
     * Formats the balance with exactly two decimals, e.g. 12.5 becomes "12.50".
     */
    DecimalFormat decimalShow = new DecimalFormat("0.00");

    /**
     * Container bound to rel_return; getRentInfo hides it when renttype is "1".
     */
    private RelativeLayout rel_button;

    /**
     * The order of the three calls matters. initData queues GET_RENT_INFO before initView queues
     * INIT_BLE, and both messages are handled after onCreate returns, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_ble);
        // A missing network makes this call finish the activity, but onCreate still goes on to
        // bind views and listeners.
        initData();
        initView();
        // Must run after initView, because every listener is attached to a view field that
        // initView assigns.
        initListener();
    }

    /**
     * Binds the views and reads the launch flag. INIT_BLE is only queued here, so initBluetooth
     * runs later on the handler and not inside onCreate.
     */
    private void initView() {// 初始化控件
        initToolbar(true, "", "车辆控制");
        // Read before any message is handled, so SHOW_ELECTRICITY and SET_BUTTON_ABLE see the
        // right value on the first report.
        isFromRent = getIntent().getBooleanExtra("fromRent", false);
        handler.sendEmptyMessage(INIT_BLE);
        tv_use_time = findViewById(R.id.tv_use_time);
        tv_electric_quantity = findViewById(R.id.tv_electric_quantity);
        tv_remaining_money = findViewById(R.id.tv_remaining_money);
        tv_licence_plate = findViewById(R.id.tv_licence_plate);
        btn_return_car = findViewById(R.id.btn_return_car);
        btn_lock = findViewById(R.id.btn_lock);
        btn_unlock = findViewById(R.id.btn_unlock);
        tv_card_time = findViewById(R.id.tv_card_time);
        tv_card_time1 = findViewById(R.id.tv_card_time1);
        tv_showReturn = findViewById(R.id.tv_showReturn);
        rel_button = findViewById(R.id.rel_return);


    }

    private String licencePlate = ""; // 车牌号

    /**
     * Battery text as reported through bleCarInfo, including a "%" that is stripped before upload,
     * e.g. "85%" is sent as "85". It stays empty until the first vehicle report.
     */
    private String electricityPercent = "";

    /**
     * Server clock string from the rent response. It is only assigned there, so the 0x04 billing
     * reply always counts from the time of the last rent load.
     */
    private String servertime = "";

    /**
     * True only for vehicles the server marks as able to report by themselves. When true, a
     * missing Bluetooth link is accepted: the countdown reports success and a disconnect keeps the
     * buttons enabled.
     */
    private boolean isGPS = false;

    /**
     * Chooses between the Bluetooth path and the server path in every button handler. It is set on
     * SET_BUTTON_ABLE and cleared on SET_BUTTON_DISABLE.
     */
    private boolean isConnect = false;

    /**
     * Written by the checkReturnBike response and read by checkInDistrict. A missing field in the
     * response reads as false, which is treated as outside the area.
     */
    private boolean inDistrict = false;

    /**
     * Order start time, shown as-is in the use-time text view.
     */
    private String startTime = "";
    /**
     * Expiry from the rent response; the 0x04 billing reply counts the remaining time from
     * servertime up to this value.
     */
    private String expireTime = "";
    int freeTimeLeft = 0;//月卡剩余免费时间

    /**
     * Marks a return in progress. While it is true, lock confirmations go on to RETURN_CAR and a
     * 0x05 report does not re-enable the buttons. Failed return steps clear it again.
     */
    private boolean isReturnCar = false;

    /**
     * Gate for the whole screen. Without a network it shows a toast and finishes before any rent
     * request is queued.
     */
    private void initData() {// 初始化数据
        if (!NetUtil.hasNet(CarBleActivity.this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Posted rather than called directly, so the request starts after onCreate has bound the
        // views that the response writes to.
        handler.sendEmptyMessage(GET_RENT_INFO);
    }

    /**
     * Builds the timer only on the first call. Later calls keep the first duration, e.g. 15000 ms
     * stays even if a second rent load would ask for 10000 ms.
     */
    private void initCountDownTimer(int millisInFuture) {
        if (countDownTimer == null) {
            // Ticks every second but only onFinish acts, so the timer is just a deadline for the
            // connection attempt, which SET_BUTTON_ABLE cancels on success.
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Failure case, reached only when there is neither a Bluetooth link nor a
                    // self-reporting vehicle when the deadline passes.
                    if (!isConnect && !isGPS) {
                        DialogUtil.showNoticeDialog("连接失败请再次尝试！", CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                            @Override
                            public void confirm() {
                                // Turns the adapter off, then relaunches this screen with the same
                                // intent, so the next attempt starts from a fresh scan.
                                mBluetoothAdapter.disable();
                                reStartActivity();
                            }

                            @Override
                            public void cancel() {
                                // Declining stops the BLE service and enables only the return
                                // button; lock and unlock stay as SET_BUTTON_DISABLE or the layout
                                // left them.
                                stopBleService();
                                btn_return_car.setEnabled(true);
                            }
                        });
                    } else {
                        // Reached when the link is up or the vehicle is self-reporting. The
                        // service is stopped and all three buttons enabled, so taps while
                        // isConnect is false go through the server calls.
                        stopBleService();
                        btn_lock.setEnabled(true);
                        btn_lock.setClickable(true);
                        btn_unlock.setEnabled(true);
                        btn_unlock.setClickable(true);
                        btn_return_car.setEnabled(true);
                        Toast.makeText(CarBleActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }

    }

    /**
     * Runs from CHECK_IN_DISTRICT after the area check has answered. It either stops the return
     * with a dialog or makes sure the vehicle is locked before RETURN_CAR is sent.
     */
    private void checkInDistrict() {
        // Outside the area: the progress dialog opened by the return tap is closed first, and the
        // dialog's confirm opens the return-area map for this plate.
        if (!inDistrict) {
            DialogUtil.dismissProgressDialog();
            DialogUtil.showReturnErrowDialog("当前车辆不在还车区域，请至指定区域内还车!", CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                @Override
                public void confirm() {
                    Intent intent = new Intent(CarBleActivity.this, ShowLocatoinActivity.class);
                    intent.putExtra("licencePlate", licencePlate);
                    startActivity(intent);
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            // Set before any lock request, because the lock replies check this flag to decide
            // whether to go on to RETURN_CAR.
            isReturnCar = true;
            // Without a Bluetooth link the persisted isLock flag decides. Unlocked sends a server
            // lock, whose success sends RETURN_CAR because isReturnCar is set; locked returns at
            // once.
            if (!isConnect) {
                boolean lock = sp.getBoolean("isLock", false);
                Log.e("ReturnCar lcok", "lcok status" + lock);
                if (!lock) {
                    lockBike();
                } else {
                    handler.sendEmptyMessage(RETURN_CAR);
                }
            } else {
                // With the text protocol, an already guarded vehicle is only queried, and an
                // unguarded one is told to lock. SET_GUARD_STATUS then moves the return on when
                // the vehicle reports as guarded.
                if (bleModel == 0) {
                    if (bleCarInfo.isGuarded) {
                        stringCommand = "AT+Q=?";//查询锁车状态
                        handler.sendEmptyMessage(SEND_STRING);
                    } else {
                        stringCommand = "AT+ElectLock=1";//请求锁车
                        handler.sendEmptyMessage(SEND_STRING);
                    }
                } else {
                    // The frame's last slot is a zero placeholder. A report whose first value is
                    // 0x2B marks the vehicle locked and, while returning, sends RETURN_CAR.
                    byte[] temp = {0x2B, 0x06, 0x0A, 0x0A, 0x05, 0x05, 0x01, 0x64, 0x00};//请求锁车
                    // The checksum covers all nine slots, but the zero placeholder adds nothing,
                    // so it is really the sum of the first eight.
                    temp[8] = sumCheck(temp, 9);
                    byteCommand = temp;
                    handler.sendEmptyMessage(SEND_BYTES);
                }
            }
        }
    }


    // 事件监听
    private void initListener() {
        // 点击还车
        btn_return_car.setOnClickListener(new View.OnClickListener() {

            // Return tap. Network and GPS are checked before the confirm dialog, and the actual
            // work waits for the next successful location fix.
            @Override
            public void onClick(View v) {
                // clickFlag debounces all three buttons together. The TimeThread is started before
                // the checks, so an early return still re-enables taps after two seconds.
                if (clickFlag) {
                    setFlag();
                    new TimeThread().start();
                    if (!NetUtil.hasNet(CarBleActivity.this)) {
                        Toast.makeText(CarBleActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Location must be on because the return-area check and the return request
                    // both send the coordinates that onLocationChanged stores.
                    if (!BaseActivity.isGpsOpen(CarBleActivity.this)) {
                        Toast.makeText(CarBleActivity.this,
                                "请打开GPS定位或开启应用定位权限！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Confirm only arms the flow. isRequestLocation makes the next successful fix
                    // post CHECK_LOCATION once, and the non-cancelable progress dialog stays open
                    // until checkInDistrict or returnCar closes it.
                    DialogUtil.showNoticeDialog("请确认车辆在还车区域后再进行还车操作!", CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                        @Override
                        public void confirm() {
                            /*若未启动,则启动定位*/
                            if (!locationClient.isStarted()) {
                                locationClient.startLocation();
                            }
                            isRequestLocation = true;
                            DialogUtil.showProgressDialog(CarBleActivity.this, "正在还车中,请勿离开车辆", false);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }

            }
        });
        // 点击上锁
        btn_lock.setOnClickListener(new View.OnClickListener() {
            // Lock tap. Without a link it asks for confirmation and locks through the server. With
            // a link it sends the lock command in the active protocol, unless the vehicle already
            // reports as guarded.
            @Override
            public void onClick(View v) {
                if (clickFlag) {
                    setFlag();
                    // Server path: lockBike sees isReturnCar as false here, so its success posts
                    // SHOW_LOCK and not RETURN_CAR.
                    if (!isConnect) {
                        DialogUtil.showNoticeDialog("上锁后，系统正常计费.", CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                            @Override
                            public void confirm() {
                                DialogUtil.showProgressDialog(CarBleActivity.this, "正在上锁中...", false);
                                lockBike();
                            }

                            @Override
                            public void cancel() {

                            }
                        });

                    } else {
                        if (bleModel == 0) {
                            // The vehicle already reports as guarded, so nothing is sent. Only the
                            // local and persisted lock state are set to locked.
                            if (bleCarInfo.isGuarded) {
                                isfinalLock = true;
                                editor.putBoolean("isLock", isfinalLock);
                                editor.apply();
                                Toast.makeText(CarBleActivity.this, "该车已上锁！", Toast.LENGTH_SHORT).show();
                            } else {
                                DialogUtil.showNoticeDialog("上锁后，系统正常计费.", CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        stringCommand = "AT+ElectLock=1";
                                        handler.sendEmptyMessage(SEND_STRING);
                                        DialogUtil.showProgressDialog(CarBleActivity.this, "上锁中", false);
                                        // Uploads the current electricity reading together with
                                        // the lock command; the vehicle's reply is handled
                                        // separately in setData.
                                        updateBikeInfo();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                        } else {
                            DialogUtil.showNoticeDialog("上锁后，系统正常计费.", CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                                @Override
                                public void confirm() {
                                    // Same lock frame as in checkInDistrict. Its confirmation
                                    // arrives as a report whose first value is 0x2B.
                                    byte[] temp = {0x2B, 0x06, 0x0A, 0x0A, 0x05, 0x05, 0x01, 0x64, 0x00};
                                    temp[8] = sumCheck(temp, 9);
                                    byteCommand = temp;
                                    handler.sendEmptyMessage(SEND_BYTES);
                                    DialogUtil.showProgressDialog(CarBleActivity.this, "正在上锁中...", false);
                                }

                                @Override
                                public void cancel() {

                                }
                            });

                        }

                    }
                    // Started when the dialog opens, not on confirm, so the two-second debounce
                    // can end while the confirm dialog is still showing.
                    new TimeThread().start();
                }


            }

        });
        // 点击开锁
        btn_unlock.setOnClickListener(new View.OnClickListener() {
            // Unlock tap. Unlike lock, it asks for no confirmation: the server unlock or the
            // Bluetooth command is sent straight away.
            @Override
            public void onClick(View v) {
                Log.e("jj", "unlock");
                if (clickFlag) {
                    setFlag();
                    // Server path; unlockBike closes this progress dialog when its response
                    // arrives, whatever the outcome.
                    if (!isConnect) {
                        DialogUtil.showProgressDialog(CarBleActivity.this, "正在解锁中...", false);
                        unlockBike();
                    } else {
                        if (bleModel == 0) {
                            // Reports that the vehicle is already unlocked when it is not guarded,
                            // and sends no command.
                            if (!bleCarInfo.isGuarded) {
                                Toast.makeText(CarBleActivity.this, "该车已解锁！", Toast.LENGTH_SHORT).show();
                            } else {
                                stringCommand = "AT+ElectLock=0";
                                handler.sendEmptyMessage(SEND_STRING);
                                // Lock type "0" is the default and is also used when the server
                                // sends an empty value. For it the rider is asked to hold the
                                // brake; any other type shows a plain unlocking message.
                                if (locktype.equals("0")) {
                                    DialogUtil.showProgressDialog(CarBleActivity.this, "请长按刹车解锁", false);
                                } else {
                                    DialogUtil.showProgressDialog(CarBleActivity.this, "正在解锁中...", false);
                                }
                            }
                        } else {
                            // Ten-slot unlock frame whose last slot takes the checksum of all ten,
                            // including its zero placeholder. A report whose first value is 0x2C
                            // marks the vehicle unlocked.
                            byte[] temp = {0x2C, 0x07, 0x0A, 0x0A, 0x05, 0x05, 0x03, 0x64, 0x00, 0x00};
                            temp[9] = sumCheck(temp, 10);
                            byteCommand = temp;
                            handler.sendEmptyMessage(SEND_BYTES);
                            DialogUtil.showProgressDialog(CarBleActivity.this, "正在解锁中...", false);
                        }
                    }
                    new TimeThread().start();
                }
            }
        });
        // 点击还车区域
        tv_showReturn.setOnClickListener(new View.OnClickListener() {
            // Opens the return-area map for this plate, the same screen the out-of-area dialogs
            // open.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarBleActivity.this, ShowLocatoinActivity.class);
                intent.putExtra("licencePlate", licencePlate);
                startActivity(intent);
            }
        });

    }

    /*避免点击过快bug*/
    private boolean clickFlag = true;

    /**
     * Blocks further lock, unlock and return taps until a TimeThread sets the flag back two
     * seconds later.
     */
    private synchronized void setFlag() {
        clickFlag = false;
    }

    //启动每30s查询一次服务器是否还车的线程
    private void scheduleRentCheck() {
        // The destroyed check stops a late poll response from re-arming the 30 s check after the
        // screen is gone.
        if (!isDestroyed()) {
            handler.postDelayed(rentCheck, 30000);
        }
    }

    /**
     * One cycle of the 30-second loop. It re-polls the rent status, and for the byte protocol with
     * a live link it also requests a data frame, whose 0x2A report refreshes the electricity
     * display.
     */
    Runnable rentCheck = new Runnable() {
        @Override
        public void run() {
            // The loop keeps going only because pollRentInfo re-arms it on status "1"; nothing
            // here schedules the next run.
            pollRentInfo();
            if (bleModel == 1 && isConnect) {
                // Checksum over the first six slots is written into the seventh, the same frame
                // xiaoAnSetData sends right after login.
                byte[] temp = {0x2A, 0x04, 0x0A, 0x0A, 0x05, 0x05, 0x00};
                temp[6] = sumCheck(temp, 6);
                byteCommand = temp;
                handler.sendEmptyMessage(SEND_BYTES);
            }
        }
    };

    Runnable cancelDialog = new Runnable() {
        @Override
        public void run() {
            DialogUtil.dismissProgressDialog();
        }
    };


    //获取车辆信息
    private void getRentInfo() {
        // Loads the active rental. The success branch does all of the start-up: fill the views,
        // pick the protocol, start the BLE service, show the connection progress and start the
        // deadline.
        RequestParams params = new RequestParams("https://app.vendor.example/android/appmember/rent/getRent.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    Log.i("租车信息", result);
                    // A malformed body is only logged. The screen then has no rent data, no
                    // countdown and no BLE service.
                    JSONObject obj = new JSONObject(result);
                    String status = obj.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject jsonObject = obj.optJSONObject("result");
                            // Later reads from carInfo and rentInfo assume both objects are
                            // present in a status "1" response.
                            carInfo = jsonObject.optJSONObject("bike");
                            servertime = jsonObject.optString("servertime");
                            rentInfo = jsonObject.optJSONObject("order");
                            // The month card is shown only when its custid equals the order's
                            // custid. A missing card or one for another customer hides both card
                            // views.
                            String orderCustId = rentInfo.optString("custid");
                            JSONObject monthcard = jsonObject.optJSONObject("monthcard");
                            if (monthcard == null) { //月卡信息为空 隐藏月卡
                                tv_card_time1.setVisibility(View.GONE);
                                tv_card_time.setVisibility(View.GONE);

                            } else if (!monthcard.optString("custid").equals(orderCustId)) { // 该信息不属于当前骑行的用户
                                tv_card_time1.setVisibility(View.GONE);
                                tv_card_time.setVisibility(View.GONE);
                            } else {
                                int todayusedfreetime = monthcard.optInt("todayusedfreetime");//已用免费时间
                                int freetime = monthcard.optInt("freetime");// 月卡免费时间
                                // Remaining free time is allowance minus today's use, e.g.
                                // freetime 120 and todayusedfreetime 30 give 90. Zero or less
                                // shows "0时0分".
                                freeTimeLeft = freetime - todayusedfreetime;
                                if (freeTimeLeft <= 0) {
                                    tv_card_time.setText("0时0分");
                                } else {
                                    // Only elements 1 and 2 of the split are shown, as hours and
                                    // minutes; element 0 is not displayed.
                                    long[] freeTimeParts = DateUtil.getCardUseTime(freeTimeLeft);
                                    freeTimeText = freeTimeParts[1] + "小时" + freeTimeParts[2] + "分";
                                    tv_card_time.setText(freeTimeText);
                                }

                            }
                            // The plate is shown and also passed to the return-area map.
                            licencePlate = carInfo.optString("bikecode");

                            // This is the address the scan callback compares against, so it must
                            // be set before START_SERVICE leads to scanning.
                            mBLEAddress = carInfo.optString("bluetooth");
                            String client = carInfo.optString("client");
                            // Exactly one client value selects the byte-frame protocol (bleModel
                            // 1). Every other value, including an empty one, selects the text
                            // protocol (bleModel 0).
                            if (client.equals("xiaoan")) {
                                bleModel = 1;
                            } else {
                                bleModel = 0;
                            }
                            String terminalstatus = carInfo.optString("terminalstatus");
                            String bikeStatus = carInfo.optString("status");
                            locktype = carInfo.optString("locktype");
                            // An empty lock type falls back to "0", which makes the unlock prompt
                            // ask the rider to hold the brake.
                            if (locktype.equals(""))
                                locktype = "0";
                            // isGPS ends up true only when the client is one of the two listed
                            // values, terminalstatus is "1" and the vehicle status is anything but
                            // "3". Every other combination gives false.
                            if (client.equals("gpszupig") || client.equals("xiaoan")) {
                                if (terminalstatus.equals("1")) {
                                    if (!bikeStatus.equals("3")) {
                                        isGPS = true;
                                    } else {
                                        isGPS = false;
                                    }
                                } else {
                                    isGPS = false;
                                }
                            } else {
                                isGPS = false;
                            }

                            renttype = rentInfo.optString("renttype");
                            // Rent type "1" hides the return-button area; every other value shows
                            // it.
                            if (renttype.equals("1")) {
                                rel_button.setVisibility(View.GONE);
                            } else {
                                rel_button.setVisibility(View.VISIBLE);
                            }
                            tv_licence_plate.setText(licencePlate + "");
                            tv_electric_quantity.setText(carInfo.optString("electricity") + "%");
                            startTime = rentInfo.optString("starttime");
                            expireTime = jsonObject.optString("expiretime");
                            tv_use_time.setText(startTime);
                            // Stores the server clock in the inherited bleTrueTime before the
                            // service starts.
                            getTrueTime(servertime);
                            // The first poll runs 30 seconds from now, and each status "1" poll
                            // schedules the next.
                            scheduleRentCheck();
                            // Starting the service leads to setServiceConnected, which starts the
                            // scan for mBLEAddress.
                            handler.sendEmptyMessage(START_SERVICE);
                            // showDialog calls onCreateDialog the first time and onPrepareDialog
                            // every time; the latter resets the bar and starts the thread that
                            // fills it.
                            showDialog(PROGRESS_DIALOG);
                            // The deadline matches the progress pacing: 100 steps of 145 ms is
                            // about 14.5 s for the text protocol, and 100 steps of 100 ms is about
                            // 10 s for the byte protocol.
                            if (bleModel == 0) {
                                initCountDownTimer(15000);
                            } else {
                                initCountDownTimer(10000);
                            }
                            // Must follow initCountDownTimer in the same branch, because
                            // SET_BUTTON_ABLE later cancels this timer and needs it to exist.
                            countDownTimer.start();
                            // Fetches the balance, which is both displayed and used by returnCar
                            // to work out the balance left after payment.
                            getCustomerInfo();
                            break;
                        case "0":
                            if (obj.optString("errorcode").equals("50001")) { // 出现登录信息失效 进行快速登录
                                // On a successful quick login the whole rent request runs again
                                // from scratch. On failure the login notice is shown and no rent
                                // data is loaded.
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            getRentInfo();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                // Any other server error is shown as a message, and confirming it
                                // closes this screen.
                                DialogUtil.showMessageDialog(obj.optString("msg"), CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        finish();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //隔段时间从服务器中获取车辆信息，如果已还车则关闭本页面
    private void pollRentInfo() {
        // Lightweight status check used by the 30-second loop; it reads only the status, not the
        // rent data.
        RequestParams params = new RequestParams("https://app.vendor.example/android/appmember/rent/getRent.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.optString("status");

                    // Status "1" means the rental is still active, and "0" closes the screen. Any
                    // other status re-arms nothing, so polling stops.
                    switch (status) {
                        case "1":
                            // Removing before re-posting keeps at most one pending check from this
                            // path, even if responses overlap.
                            handler.removeCallbacks(rentCheck);
                            scheduleRentCheck();
                            break;
                        case "0":
                            handler.removeCallbacks(rentCheck);
                            finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //还车
    String userTime, freeTimeText;
    /**
     * Cash balance plus voucher from getCustomerInfo. It stays 0 until that response arrives, and
     * returnCar subtracts the net charge from it.
     */
    double money;

    /**
     * Final step of the return chain. On success it opens the trip summary and closes this screen;
     * on failure it clears isReturnCar so the rider can try again.
     */
    private void returnCar() {
        RequestParams params = new RequestParams("https://app.vendor.example/android/appmember/rent/returnBike.json");
        // Coordinates come from the AppUtil singleton, which onLocationChanged updated on the fix
        // that started this return.
        params.addBodyParameter("lat", AppUtil.getInstance().latitude + "");

        params.addBodyParameter("lng", AppUtil.getInstance().longitude + "");
        // Sent without the percent sign, and empty if no vehicle report has arrived yet.
        params.addBodyParameter("electricity", electricityPercent.replace("%", ""));
        params.addBodyParameter("mileage", "0");

        // End mileage is read from BaseCar's static field at the time of the request.
        params.addBodyParameter("endmileage", BaseCar.strThisMileage);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("还车", result);
                // Closed before parsing so the "returning" dialog goes away even when the body is
                // malformed.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject returnObj = obj.optJSONObject("result");
                            JSONObject orderObj = returnObj.optJSONObject("order");
                            //花费
                            double totalAmount = orderObj.optDouble("totalamount");
                            String bikecode = orderObj.optString("bikecode");
                            String discount = orderObj.optString("discount");
                            //免费时间
                            int freeTime = orderObj.optInt("freetime");
                            // Read as a number with a default of 0, while the same field is also
                            // passed on as a string for display.
                            double discountAmount = orderObj.optDouble("discount", 0);
                            long[] times = DateUtil.getRemainTime(orderObj.optString("starttime"), orderObj.optString("endtime"));
                            // A non-zero fourth element rounds the minutes up by one, e.g. {0, 1,
                            // 5, 30} shows 0天1小时6分 and {0, 1, 5, 0} shows 0天1小时5分.
                            if (times[3] > 0) {
                                userTime = times[0] + "天" + times[1] + "小时" + (times[2] + 1) + "分";
                            } else {
                                userTime = times[0] + "天" + times[1] + "小时" + times[2] + "分";
                            }
                            Intent intent = new Intent(CarBleActivity.this, NewRecordFinishActivity.class);
                            intent.putExtra("userTime", userTime);
                            intent.putExtra("bikecode", bikecode);
                            intent.putExtra("totalamount", totalAmount);
                            intent.putExtra("discount", discount);
                            // Balance left is money minus (total minus discount), e.g. 20.00 −
                            // (5.00 − 1.00) = 16.00.
                            intent.putExtra("balance", money - (totalAmount - discountAmount));
                            intent.putExtra("orderid", orderObj.optString("orderid"));
                            intent.putExtra("orderno", orderObj.optString("orderno"));
                            intent.putExtra("freetime", freeTime);//免费时间
                            startActivity(intent);
                            // The persisted lock flag is set to locked before the screen closes.
                            editor.putBoolean("isLock", true);
                            editor.apply();
                            finish();
                            break;

                        case "0":
                            // Cleared first so that a later 0x05 report re-enables the buttons and
                            // lock confirmations stop going on to RETURN_CAR.
                            isReturnCar = false;
                            String errorcode = obj.optString("errorcode");
                            if (errorcode.equals("50001")) { // 出现登录信息失效 进行快速登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            returnCar();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else if (errorcode.equals("50301")) {
                                // Server-side out-of-area rejection, shown with the same dialog
                                // and map link as the local area check.
                                DialogUtil.showReturnErrowDialog("当前车辆不在还车区域，请至指定区域内还车!", CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {
                                        Intent intent = new Intent(CarBleActivity.this, ShowLocatoinActivity.class);
                                        intent.putExtra("licencePlate", licencePlate);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            } else {
                                DialogUtil.showMessageDialog(obj.optString("msg"), CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {

                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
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
     * Sends the current position and electricity to the area check. The answer is acted on only
     * through CHECK_IN_DISTRICT. The value returned is inDistrict as it stands when the request is
     * sent, and the CHECK_LOCATION caller ignores it.
     */
    private Boolean checkReturnBike() {
        RequestParams params = new RequestParams("https://app.vendor.example/android/appmember/rent/checkReturnBike.json");
        params.addBodyParameter("endlat", AppUtil.getInstance().latitude + "");
        params.addBodyParameter("endlng", AppUtil.getInstance().longitude + "");
        params.addBodyParameter("endelectricity", electricityPercent.replace("%", ""));
        Log.i("查询还车区域 endlat ", AppUtil.getInstance().latitude + "" + "endlng " + AppUtil.getInstance().longitude);
        // The response handler stores inDistrict and always posts CHECK_IN_DISTRICT, so
        // checkInDistrict runs for both an inside and an outside answer.
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("查询还车区域", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject jsonObject = obj.optJSONObject("result");
                            inDistrict = jsonObject.optBoolean("inDistrict");
                            handler.sendEmptyMessage(CHECK_IN_DISTRICT);
                            break;
                        case "0":
                            // On failure the return is abandoned: the flag is cleared and the
                            // progress dialog opened by the return tap is closed.
                            isReturnCar = false;
                            DialogUtil.dismissProgressDialog();
                            String errorcode = obj.optString("errorcode");
                            if (errorcode.equals("50001")) { // 出现登录信息失效 进行快速登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            checkReturnBike();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                DialogUtil.showMessageDialog(obj.optString("msg"), CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                                    @Override
                                    public void confirm() {

                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return inDistrict;
    }

    /**
     * Created by onCreateDialog and reused after that. SET_BUTTON_ABLE and INCREASE dereference
     * it, so showDialog(PROGRESS_DIALOG) must have run before them.
     */
    private ProgressDialog progressDialog = null;


    /**
     * These and the codes below are the what values handleMessage switches on, so each must stay
     * distinct from all the others.
     */
    private final int PROGRESS_DIALOG = 0x24, INCREASE = 0x25;
    private final int SET_BUTTON_ABLE = 0x02, SET_BUTTON_DISABLE = 0x03, SET_GUARD_STATUS = 0x04, RETURN_CAR = 0x06,
            SET_CAR_STATUS = 0x05, GET_DISTRICT_RANGE = 0x07, ADD_LOCATION = 0x08, GET_RENT_INFO = 0x09, CHECK_LOCATION = 0x51;


    /************************bluetooth*******************/
    private final int INIT_BLE = 0X11, START_SCAN = 0X12, STOP_SCAN = 0X13, START_SERVICE = 0X14, STOP_SERVER = 0X15,
            CONNECT_BLE = 0X16, SEND_STRING = 0X17, SEND_BYTES = 0X18, SHOW_UNLOCK = 0X21, SHOW_LOCK = 0x22, SEND_SINGLE_BYTES = 0x30;

    /**
     * Posted by the area-check response and by the first byte-protocol data report respectively.
     */
    private final int CHECK_IN_DISTRICT = 0x50, SHOW_ELECTRICITY = 0x60;

    /**
     * Creates the adapter and scan callback but does not start scanning; setServiceConnected posts
     * START_SCAN once the BLE service is bound.
     */
    @Override
    protected void initBluetooth() {
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // enable() returns at once and turns the adapter on in the background if it is off.
        mBluetoothAdapter.enable();
        // The scanned address has its colons removed before the case-sensitive comparison, so the
        // stored value must be the same hex digits with no separators and in the same case. An
        // empty stored address never matches.
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.i("蓝牙连接扫描", "电动车:" + mBLEAddress + ";蓝牙地址:" + device.getAddress());
                // 找到与车辆蓝牙地址一致的设备后停止扫描并连接
                if (!mBLEAddress.equals("") && mBLEAddress.equals(device.getAddress().replace(":", ""))) {
                    // The scan is stopped before connecting so that later advertisements from the
                    // same device do not post CONNECT_BLE again.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mBleDevice = device;
                    handler.sendEmptyMessage(CONNECT_BLE);
                }
            }
        };
    }

    /**
     * Scanning starts only after the service is bound, which follows START_SERVICE from
     * getRentInfo, so mBLEAddress is already set by then.
     */
    @Override
    protected void setServiceConnected() {
        Log.i("蓝牙测试", "AndroidService连接成功");
        handler.sendEmptyMessage(START_SCAN);
    }

    /**
     * Sent through the handler so the button and dialog changes run on the main thread.
     */
    @Override
    protected void setGattDisconnected() {
        handler.sendEmptyMessage(SET_BUTTON_DISABLE);
    }

    /**
     * First message after service discovery. The text protocol sends a connect command; the byte
     * protocol sends a seven-slot frame whose 0x32 report xiaoAnSetData treats as logged in.
     */
    @Override
    protected void setGattDiscovered() {
        if (bleModel == 0) {
            stringCommand = "AT+BLEConnect";
            handler.sendEmptyMessage(SEND_STRING);
        } else {
            byte[] temp = {(byte) 0x32, 0x04, 0x0A, 0x0A, 0x05, 0x05, 0x00};
            temp[6] = sumCheck(temp, 6);
            byteCommand = temp;
            handler.sendEmptyMessage(SEND_BYTES);
        }
    }

    /**
     * Nothing happens on connect; the handshake waits until services are discovered.
     */
    @Override
    protected void setGattConnected() {
    }

    /**
     * Entry for every vehicle report. The bytes are turned into ints, and the first value chooses
     * the action. The byte protocol goes to xiaoAnSetData, and the text protocol is handled in the
     * switch below.
     */
    @Override
    protected void setData(byte[] data) {
        // Kept in a field so handleMessage and later code read the latest report; each report
        // overwrites the previous one.
        bleCode = FormatUtil.arrayByteToInt(data);
        if (bleModel == 1) {
            xiaoAnSetData(bleCode);
        } else {
            switch (bleCode[0]) {
                case 0x01:// 查看设备信息
                    stringCommand = "AT+DevInfo=?";
                    handler.sendEmptyMessage(SEND_STRING);
                    break;
                case 0x02:// 查看锁控信息
                    stringCommand = "AT+Q=?";
                    handler.sendEmptyMessage(SEND_STRING);
                    break;
                case 0x03:// 判断上锁状态
                    handler.sendEmptyMessage(SET_GUARD_STATUS);
                    break;
                case 0x04:// 车辆计费信息
                    // Remaining rent time from the stored server clock to the expiry is split into
                    // four parts and packed by FormatUtil into the reply frame.
                    long[] times = DateUtil.getRemainTime(servertime, expireTime);
                    byteCommand = FormatUtil.timeToRent(times[0], times[1], times[2], times[3]);
                    handler.sendEmptyMessage(SEND_BYTES);
                    break;
                case 0x05:
                    // Treated as the connection-ready report: the progress dialog closes, and the
                    // buttons are enabled unless a return is in progress.
                    electricityPercent = bleCarInfo.electricityPercent;
                    DialogUtil.dismissProgressDialog();
                    if (!isReturnCar) {
                        handler.sendEmptyMessage(SET_BUTTON_ABLE);
                    }
                    // Both branches end by sending the same lock-state query; with a network it
                    // goes straight through mBLE in SET_CAR_STATUS, without one through
                    // SEND_STRING.
                    if (NetUtil.hasNet(CarBleActivity.this)) {
                        handler.sendEmptyMessage(SET_CAR_STATUS);
                    } else {
                        stringCommand = "AT+ElectLock=?";
                        handler.sendEmptyMessage(SEND_STRING);
                    }

                    break;
                case 0x06:// 查看单双次里程
                    stringCommand = "AT+Mileage=?";
                    handler.sendEmptyMessage(SEND_STRING);
                    break;
                case 0x07:// 查看错误状态
                    stringCommand = "AT+ErrorStatus=?";
                    handler.sendEmptyMessage(SEND_STRING);
                    break;
                case 0x09:// 更新电量
                    electricityPercent = bleCarInfo.electricityPercent;
                    break;
                case 0x0F:// 检测保护模式
                    // Sets the guard mode to match the vehicle's isElectOpen state, 1 when open
                    // and 0 otherwise.
                    if (bleCarInfo.isElectOpen) {
                        stringCommand = "AT+GuardStatus=1";
                        handler.sendEmptyMessage(SEND_STRING);
                    } else {
                        stringCommand = "AT+GuardStatus=0";
                        handler.sendEmptyMessage(SEND_STRING);
                    }

                    break;
                case 0xE0:// 系统重启
                    // After a restart report, device info is requested again only when the second
                    // value is 0x04; any other value is ignored.
                    if (bleCode[1] == 0x04) {
                        stringCommand = "AT+DevInfo=?";
                        handler.sendEmptyMessage(SEND_STRING);
                    }
                    break;
                case 0x13:// 请求结果
                    Log.e("jj", "bleCode[1]  " + bleCode[1]);
                    // A second value of 0 records unlocked and 1 records locked, both persisted
                    // and with the dialog closed. Any other value changes nothing and leaves the
                    // dialog open.
                    if (bleCode[1] == 0x00) {// 已解锁
                        isfinalLock = false;
                        editor.putBoolean("isLock", isfinalLock);
                        editor.apply();
                        DialogUtil.dismissProgressDialog();
                    }
                    if (bleCode[1] == 0x01) {// 已上锁
                        isfinalLock = true;
                        Log.e("jj", "222bbbb");
                        editor.putBoolean("isLock", isfinalLock);
                        editor.apply();
                        DialogUtil.dismissProgressDialog();
                    }
                    break;
                case 0x30:// 心跳
                    // A heartbeat whose second value is 0 is answered with the three values {0x30,
                    // 0x00, 0x00} through the single-message send path. This replaces the shared
                    // byteCommand.
                    if (bleCode[1] == 0x00) {
                        if (byteCommand == null) {
                            byteCommand = new byte[3];
                        } else {
                            byteCommand = null;
                            byteCommand = new byte[3];
                        }
                        byteCommand[0] = 0x30;
                        byteCommand[1] = 0x00;
                        byteCommand[2] = 0x00;
                        Log.e("jj", "byteCommand  " + byteCommand.length + " : " + byteCommand[0]);
                        Log.e("jj", "heart_beat");
                        handler.sendEmptyMessage(SEND_SINGLE_BYTES);
                    }
                    break;
            }

        }

    }

    /**
     * Byte-protocol reports, chosen by their first value. Values not listed are ignored.
     */
    private void xiaoAnSetData(int[] bleCode) {
        switch (bleCode[0]) {
            // Refreshes the electricity. SHOW_ELECTRICITY also uploads the start mileage and
            // electricity once when the screen was opened from a new rental.
            case 0x2A:// 车辆数据信息
                electricityPercent = bleCarInfo.electricityPercent;
                handler.sendEmptyMessage(SHOW_ELECTRICITY);
                break;
            case 0x32:// 登录请求

                electricityPercent = bleCarInfo.electricityPercent;

                DialogUtil.dismissProgressDialog();

                // Login is the byte protocol's ready signal, so buttons are enabled here
                // regardless of isReturnCar, unlike the text protocol's 0x05 case.
                handler.sendEmptyMessage(SET_BUTTON_ABLE);
                // Asks for a data frame straight after login, so the first 0x2A report fills in
                // the electricity.
                byte[] temp = {0x2A, 0x04, 0x0A, 0x0A, 0x05, 0x05, 0x00};
                temp[6] = sumCheck(temp, 6);
                byteCommand = temp;
                handler.sendEmptyMessage(SEND_BYTES);
                break;
            // Lock confirmation: marks locked and persists it, and while a return is in progress
            // goes on to RETURN_CAR.
            case 0x2B:
                isfinalLock = true;
                editor.putBoolean("isLock", isfinalLock);
                editor.apply();
                DialogUtil.dismissProgressDialog();
                if (isReturnCar) {
                    handler.sendEmptyMessage(RETURN_CAR);
                }
                break;
            // Unlock confirmation: marks unlocked and persists it, and closes the progress dialog.
            case 0x2C:
                isfinalLock = false;
                editor.putBoolean("isLock", isfinalLock);
                editor.apply();
                DialogUtil.dismissProgressDialog();
                break;
        }
    }

    // 定位监听
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only error code 0 counts as a fix; every other code is ignored, so the return flow keeps
        // waiting for a good fix.
        int code = amapLocation.getErrorCode();
        if (code == 0) {

            // Stored in the AppUtil singleton, which returnCar and checkReturnBike read when they
            // build their requests.
            AppUtil.getInstance().latitude = amapLocation.getLatitude();
            AppUtil.getInstance().longitude = amapLocation.getLongitude();

            if (isRequestLocation) {
                // Cleared before posting so later fixes do not start the area check again; each
                // return tap arms exactly one check.
                isRequestLocation = false;
                handler.sendEmptyMessage(CHECK_LOCATION);
            }


            String provider = amapLocation.getProvider();

            if (provider.equalsIgnoreCase("gps")) {

            } else {

            }
        }
    }

    //定位成功后是否查询还车区域
    private boolean isRequestLocation = false;

    /**
     * Server unlock used when there is no Bluetooth link. Success posts SHOW_UNLOCK, which records
     * and persists the unlocked state.
     */
    private void unlockBike() {
        RequestParams params = new RequestParams("https://app.vendor.example/android/appmember/rent/unlockBike.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("解锁", result);
                // Closed before parsing, so the dialog goes away on success, on error and on a
                // malformed body alike.
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");

                    switch (status) {
                        case "1":
                            handler.sendEmptyMessage(SHOW_UNLOCK);
                            break;
                        case "0":
                            if (object.optString("errorcode").equals("50001")) {// 出现登录信息失效 进行快速登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            unlockBike();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                String msg = object.optString("msg");
                                Toast.makeText(CarBleActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Server lock used without a Bluetooth link. isReturnCar decides whether success finishes the
     * return or only records the lock.
     */
    private void lockBike() {
        RequestParams params = new RequestParams("https://app.vendor.example/android/appmember/rent/lockBike.json");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("上锁", result);
                DialogUtil.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    switch (status) {
                        case "1":
                            // During a return, success goes straight to RETURN_CAR without
                            // recording the lock locally; returnCar persists it on success.
                            if (isReturnCar) {
                                handler.sendEmptyMessage(RETURN_CAR);
                            } else {
                                handler.sendEmptyMessage(SHOW_LOCK);
                            }

                            break;
                        case "0":
                            if (object.optString("errorcode").equals("50001")) {// 出现登录信息失效 进行快速登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            lockBike();
                                        } else {
                                            showLoginNotice();
                                        }
                                    }
                                });
                            } else {
                                // A non-login error cancels a return in progress, so the next tap
                                // starts the chain again from the location check.
                                isReturnCar = false;
                                String msg = object.optString("msg");
                                Toast.makeText(CarBleActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Stops everything this screen started: the poll loop, the deadline, the scan, the BLE service
     * and location updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this a pending rentCheck would still run 30 seconds later and poll for a closed
        // screen.
        handler.removeCallbacks(rentCheck);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        stopBleService();
        if (locationClient != null) {// 停止定位
            locationClient.stopLocation();
        }
    }

    /**
     * Builds the connection progress dialog for PROGRESS_DIALOG only. For any other id it returns
     * whatever the field already holds.
     */
    @Override
    public Dialog onCreateDialog(int id) {// 创建弹出框

        if (id == PROGRESS_DIALOG) {

            progressDialog = new ProgressDialog(this);

            progressDialog.setMax(100);

            // The empty format hides the number text, so only the bar moves.
            progressDialog.setProgressNumberFormat("");

            // Cannot be dismissed by the user; it closes on SET_BUTTON_ABLE or when INCREASE
            // reaches 100.
            progressDialog.setCancelable(false);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog.setTitle("正在连接车辆中...");
        }

        // The same instance is returned on later calls to showDialog and reused, so
        // onPrepareDialog must reset its progress.
        return progressDialog;
    }

    /**
     * Runs on every showDialog(PROGRESS_DIALOG) and restarts the fill from zero.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (id == PROGRESS_DIALOG) {
            // Resets by adding the negative of the current value, e.g. progress 40 plus −40 gives
            // 0.
            progressDialog.incrementProgressBy(-progressDialog.getProgress());
            // A worker thread only paces the steps; each step is an INCREASE message, so the bar
            // is only changed on the main thread.
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        for (int i = 0; i <= 100; i++) {
                            handler.sendEmptyMessage(INCREASE);
                            // Stops when the bar reaches 100, whether by INCREASE steps or by an
                            // earlier dismiss on success; at most 101 messages are sent.
                            if (progressDialog.getProgress() >= 100) {
                                break;
                            }
                            try {
                                // The sleep matches the countdown length: 145 ms steps fill in
                                // about 14.5 s, and 100 ms steps in about 10 s.
                                if (bleModel == 0) {
                                    Thread.sleep(145);
                                } else {
                                    Thread.sleep(100);
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }.start();
        }
    }

    // 处理信息
    private Handler handler = new Handler() {
        // Runs on the main thread that created the handler. Every network, BLE and timer path
        // posts here, so UI changes and BLE sends happen one at a time in queue order.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ELECTRICITY:
                    // The first data report of a new rental uploads the start mileage and
                    // electricity once; clearing isFromRent stops repeats.
                    if (isFromRent) {
                        setStartmileage();
                        isFromRent = false;
                        updateBikeInfo();
                    }
                    tv_electric_quantity.setText(electricityPercent);
                    break;
                case SET_BUTTON_ABLE:
                    // From here on, the button handlers use Bluetooth commands instead of the
                    // server calls.
                    isConnect = true;
                    progressDialog.dismiss();
                    // Needs both progressDialog and countDownTimer to exist, which the getRentInfo
                    // success path guarantees before scanning begins.
                    countDownTimer.cancel();//连接成功，停止倒计时
                    btn_lock.setEnabled(true);
                    btn_lock.setClickable(true);
                    btn_unlock.setEnabled(true);
                    btn_unlock.setClickable(true);
                    btn_return_car.setEnabled(true);
                    tv_electric_quantity.setText(electricityPercent);
                    Toast.makeText(CarBleActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                    // The text protocol uploads electricity here; the byte protocol does it on its
                    // first SHOW_ELECTRICITY instead.
                    if (bleModel == 0) {
                        updateBikeInfo();
                        if (isFromRent) {
                            setStartmileage();
                            isFromRent = false;
                        }
                    }

                    break;
                case SET_BUTTON_DISABLE:
                    // Cleared first so that taps made while the dialog is showing go through the
                    // server path.
                    isConnect = false;
                    // For self-reporting vehicles nothing else changes. For the others, lock and
                    // unlock are disabled and a reconnect dialog is offered that turns Bluetooth
                    // off and relaunches the screen.
                    if (!isGPS) {
                        btn_lock.setEnabled(false);
                        btn_lock.setClickable(false);
                        btn_unlock.setEnabled(false);
                        btn_unlock.setClickable(false);
                        DialogUtil.showNoticeDialog("蓝牙连接断开,立即重新连接", CarBleActivity.this, new DialogUtil.NoticeCallBack() {
                            @Override
                            public void confirm() {
                                mBluetoothAdapter.disable();
                                reStartActivity();
                            }

                            @Override
                            public void cancel() {
                                stopBleService();
                                btn_return_car.setEnabled(true);
                            }
                        });
                    }
                    break;
                case SET_CAR_STATUS:
                    // Sends straight through mBLE, unlike SEND_STRING, which skips the send when
                    // mBLE is null.
                    mBLE.sendMsgToBle("AT+ElectLock=?");
                    break;
                case SET_GUARD_STATUS:
                    // While returning, a guarded vehicle goes on to RETURN_CAR and an unguarded
                    // one is told to lock. Outside a return, both cases start cyclic reporting.
                    if (bleCarInfo.isGuarded) {
                        if (isReturnCar) {
                            handler.sendEmptyMessage(RETURN_CAR);
                        } else {
                            stringCommand = "AT+CyclicSend=1";
                            handler.sendEmptyMessage(SEND_STRING);
                        }

                    } else {
                        if (isReturnCar) {
                            stringCommand = "AT+ElectLock=1";
                            handler.sendEmptyMessage(SEND_STRING);
                        } else {
                            stringCommand = "AT+CyclicSend=1";
                            handler.sendEmptyMessage(SEND_STRING);
                        }

                    }
                    break;
                case INIT_BLE:
                    initBluetooth();
                    break;
                case START_SCAN:
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                    break;
                case STOP_SCAN:
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    break;
                case START_SERVICE:
                    startBleService();
                    break;
                case STOP_SERVER:
                    stopBleService();
                    break;
                // Posted from the scan callback. The handler already runs on the main thread, so
                // runOnUiThread runs the connect at once; with no service bound nothing is sent.
                case CONNECT_BLE:
                    // 扫描到设备时连接设备
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mBLE != null) {
                                Log.e("jj", "123456777");
                                mBLE.connect(mBleDevice.getAddress());
                            }
                        }
                    });
                    break;
                case SEND_STRING:
                    // The command is read when the message is handled, not when it is posted. A
                    // second assignment before then replaces the first command, and only the later
                    // one is sent twice.
                    if (mBLE != null)
                        mBLE.sendMsgToBle(stringCommand);
                    break;
                case SEND_BYTES:
                    if (mBLE != null)
                        mBLE.sendMsgToBle(byteCommand);
                    break;
                case SEND_SINGLE_BYTES:
                    // Used only for the heartbeat reply, through the service's single-message
                    // send.
                    if (mBLE != null) {
                        mBLE.sendSingleMsgToBle(byteCommand);
                    }
                    break;
                case GET_DISTRICT_RANGE:
                    break;
                case ADD_LOCATION:
                    break;
                case GET_RENT_INFO:
                    getRentInfo();
                    break;
                // One step per message from the prepare thread. Reaching 100 closes the dialog
                // even if no connection has been made; the countdown decides the outcome.
                case INCREASE:
                    progressDialog.incrementProgressBy(1);
                    if (progressDialog.getProgress() >= 100) {
                        progressDialog.dismiss();
                    }
                    break;
                // Reached from the lock paths and checkInDistrict, only after the vehicle is known
                // or made to be locked.
                case RETURN_CAR:
                    returnCar();
                    break;
                case SHOW_UNLOCK:
                    isfinalLock = false;
                    editor.putBoolean("isLock", isfinalLock);
                    editor.apply();
                    Toast.makeText(CarBleActivity.this, "解锁成功!", Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_LOCK:
                    isfinalLock = true;
                    editor.putBoolean("isLock", isfinalLock);
                    editor.apply();
                    Toast.makeText(CarBleActivity.this, "上锁成功!", Toast.LENGTH_SHORT).show();
                    break;
                // Posted by the area-check response, so the decision runs on the main thread.
                case CHECK_IN_DISTRICT:
                    checkInDistrict();
                    break;
                // Posted by the first successful location fix after the return tap, through the
                // isRequestLocation one-shot.
                case CHECK_LOCATION:
                    checkReturnBike();
                    break;
            }

        }

    };

    // 重启本Activity
    private void reStartActivity() {
        // Reuses the launching intent, so extras such as fromRent are passed to the new instance.
        Intent intent = getIntent();
        finish();
        startActivity(intent);

    }

    // 获取用户信息
    private void getCustomerInfo() {
        // Only warns; the request is sent even with no network, and doHttp's outcome decides what
        // happens.
        if (!NetUtil.hasNet(CarBleActivity.this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams param = new RequestParams("https://app.vendor.example/android/appmember/member/getMemberInfo.json");
        doHttp(param, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("用户信息", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    switch (status) {
                        case "1":
                            JSONObject obj = object.optJSONObject("result");
                            JSONObject member = obj.optJSONObject("member");
                            JSONObject account = obj.optJSONObject("account");
                            JSONObject verify = obj.optJSONObject("verify");
                            double cashbalance = account.optDouble("cashbalance");
                            double voucher = account.optDouble("voucher");
                            // Balance is cash plus vouchers, e.g. 10.5 + 2 gives 12.5, shown as "¥
                            // 12.50".
                            money = cashbalance + voucher;

                            tv_remaining_money.setText("¥ " + decimalShow.format(money));
                            break;
                        case "0":
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 上传电量
    private void updateBikeInfo() {
        // Uploads the current electricity with a fixed mileage of "0". Server errors other than an
        // expired login are ignored.
        RequestParams params = new RequestParams("https://app.vendor.example/android/appmember/rent/updateBikeInfo.json");
        // Empty before the first vehicle report, in which case an empty value is sent.
        params.addBodyParameter("electricity", electricityPercent.replace("%", ""));
        params.addBodyParameter("mileage", "0");
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("上传电量", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    switch (status) {
                        case "1":
                            break;
                        case "0":
                            String errorcode = object.optString("errorcode");
                            // Retries only after a successful quick login; a failed login is
                            // silent here, unlike the rent and lock calls.
                            if (errorcode.equals("50001")) { // 出现登录信息失效 进行快速登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            updateBikeInfo();
                                        }
                                    }
                                });
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 上传起始里程数
    private void setStartmileage() {
        // Uploads the start mileage once per new rental; it is called from the first data report
        // while isFromRent is set.
        RequestParams params = new RequestParams("https://app.vendor.example/android/appmember/rent/setStartmileage.json");
        Log.e("jj", "strThis  " + BaseCar.strThisMileage);
        // Reads BaseCar's static mileage string at send time, so it reflects whatever the latest
        // vehicle report stored.
        params.addBodyParameter("startmileage", BaseCar.strThisMileage);
        doHttp(params, new NetUtil.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.i("上传里程", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    switch (status) {
                        case "1":
                            break;
                        case "0":
                            String errorcode = object.optString("errorcode");
                            if (errorcode.equals("50001")) { // 出现登录信息失效 进行快速登录
                                quickLogin(new QuickLoadCallBack() {
                                    @Override
                                    public void onQuickLoginResult(Boolean success) {
                                        if (success) {
                                            setStartmileage();
                                        }
                                    }
                                });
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
     * Shows the location-service dialog when location is off. Otherwise it shows the
     * ignored-permission dialog when either op check returns 1.
     */
    public void checkLocationPermission() {
        if (!PermissionHelper.isLocServiceEnable(this)) {
            DlgUtils.showLocServiceDialog(this);
        } else {
            int opMode = PermissionHelper.checkOp(this, 2, "android:fine_location");
            int finePer = PermissionHelper.checkOp(this, 1, "android:fine_location");
            if (1 == opMode || 1 == finePer) {
                // 提示设置权限
                DlgUtils.showLocIgnoredDialog(this);
            }
        }
    }


    /**********************************************************************/
    private int[] bleCode;
    /**
     * Created once by initCountDownTimer from the rent response. SET_BUTTON_ABLE cancels it on
     * connect and onDestroy cancels it on exit.
     */
    private CountDownTimer countDownTimer;

    /***********************************************************************************/


    private class TimeThread extends Thread {
        /**
         * Debounce release: waits two seconds, then allows lock, unlock and return taps again.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
                clickFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the server time string with DateUtil.getTTime and stores the result in the
     * inherited bleTrueTime for the BLE side to use.
     */
    public void getTrueTime(String serverTime) {
        long serverMillis = DateUtil.getTTime(serverTime);

        bleTrueTime = serverMillis;
    }


    // 计算前 size 个字节的校验和
    public byte sumCheck(byte[] temp, int size) {
        // Summed as an int from signed Java bytes, so slots from 0x80 to 0xFF add as negative
        // numbers.
        int sum = 0;
        for (int i = 0; i < size; i++) {
            sum += temp[i];
        }
        // Sums above 255 are negated in two's complement before masking, e.g. 300 becomes −300,
        // whose low byte is 0xD4. A sum of 76 stays as is and is returned as 0x4C.
        if (sum > 255) {
            sum = ~sum + 1;
        }
        Log.e("sum", "sum:" + sum);
        // Only the low eight bits are kept, so a negative sum from signed inputs also ends up as a
        // single byte.
        return (byte) (0xFF & sum);
    }
}
