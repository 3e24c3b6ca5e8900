/*
 * Base activity that binds a Bluetooth LE service and passes its GATT broadcasts to hook methods
 * that subclasses override. onResume registers two receivers once: one for the service's
 * connection, discovery and data actions, and one for adapter on/off changes. onDestroy
 * unregisters both and tears down the service. A subclass calls initBluetooth, sets mBLEAddress,
 * then calls startBleService; the bind reaches mServiceConnection, which hands bleModel to the
 * service, initializes it and calls setServiceConnected. When the adapter turns off the binding is
 * dropped, and when it turns on the bind is retried after a short delay.
 */
package com.alrenia.customer.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.alrenia.customer.main.LocationBaseActivity;
import com.alrenia.customer.util.Toast;

public abstract class BleBaseActivity extends LocationBaseActivity {

    private static final String TAG = "基础界面";

    protected String mBLEName = "";
    /**
     * Starts empty, and startBleService will not bind until a subclass sets a non-empty address.
     */
    protected String mBLEAddress = "";
    protected BluetoothDevice mBleDevice;
    protected BluetoothAdapter.LeScanCallback newLeScanCallback;
    protected BluetoothAdapter mBluetoothAdapter;
    protected BluetoothLeService mBLE;
    protected BluetoothLeScanner mBluetoothLeScanner;
    protected String stringCommand = "";
    protected byte[] byteCommand;
    protected byte[] heartbyteCommand;
    protected BaseCar bleCarInfo;
    protected byte[] mBleData;
    protected BluetoothManager mBluetoothManager;
    protected int[] bleCode;

    protected BluetoothAdapter.LeScanCallback mLeScanCallback;
    protected ScanCallback mScanCallback;
    /**
     * Guards registration so repeated onResume calls register each receiver only once; onDestroy
     * unregisters only when this is true.
     */
    protected boolean isRegistered = false;
    /**
     * True only after bindService reported success, so unbindService is called only for a live
     * binding; it is cleared before each unbind.
     */
    private boolean isBound = false;
    /**
     * Copied into the service when it connects, so it must be set before startBleService to take
     * effect.
     */
    public int bleModel = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "现在是Resume");
        if (!isRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a receiver for app-defined actions must declare its export status;
                // RECEIVER_NOT_EXPORTED limits it to broadcasts from within this app.
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
            // Adapter state changes are a system broadcast, so this registration takes no export
            // flag.
            registerReceiver(mBluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "现在是Pause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "现在是Destroy");
        if (isRegistered) {
            unregisterReceiver(mGattUpdateReceiver);
            unregisterReceiver(mBluetoothState);
            isRegistered = false;
        }
        // The receivers are removed first, so the hooks get no further callbacks while the service
        // is closed and unbound.
        stopBleService();
    }

    //蓝牙服务进行初始化（连接进行初始化）
    protected final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBLE = ((BluetoothLeService.LocalBinder) service).getService();
            bleCarInfo = mBLE.bleCarInfo;
            // bleModel is passed on before initialize runs; if initialize fails the activity
            // finishes and setServiceConnected is never called.
            mBLE.bleModel = bleModel;
            if (!mBLE.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            } else {
                setServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("AndroidService", "异常断开");
            // Only the reference is cleared here; isBound stays true, so a later stopBleService
            // still unbinds.
            mBLE = null;
        }
    };

    //初始化硬件
    protected void initBluetooth() {
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // enable only starts the switch-on; the STATE_ON branch of mBluetoothState later retries
        // startBleService.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    protected void startBleService() {
        // With the adapter off or missing, it shows a notice and returns, leaving the retry to the
        // STATE_ON broadcast.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "正在帮您打开蓝牙!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Binds only when no service is held and an address is set; with an empty address it just
        // logs.
        if (mBLE == null && !mBLEAddress.equals("")) {
            Intent intent = new Intent(BleBaseActivity.this, BluetoothLeService.class);
            isBound = bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        } else {
            Log.i("AndroidService", "启动失败:已经启动或者蓝牙地址不存在");
        }
    }

    //蓝牙服务解绑
    protected void stopBleService() {
        if (mBluetoothAdapter != null) {
            // Stops a legacy scan started with mLeScanCallback, whichever callback the subclass
            // assigned.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        if (mBLE != null) {
            // The service is closed before unbinding, and the reference is dropped so
            // startBleService can bind again.
            mBLE.close();
            mBLE = null;
        }
        if (isBound) {
            isBound = false;
            unbindService(mServiceConnection);
        }
    }

    //广播接收器
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            //判断接受到的是哪种广播。
            if ("ACTION_GATT_CONNECTED".equals(action)) {//蓝牙已经连接，接收到该广播要说的事情
                setGattConnected();
            } else if ("ACTION_GATT_DISCONNECTED".equals(action)) {//断开连接
                setGattDisconnected();
            } else if ("ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//已发现服务
                setGattDiscovered();
            } else if ("ACTION_DATA_AVAILABLE".equals(action)) { //接收到数据
                // The payload is kept in mBleData as well as passed to setData; it is null if the
                // broadcast carries no EXTRA_DATA.
                mBleData = intent.getByteArrayExtra("EXTRA_DATA");
                setData(mBleData);
            }
        }
    };

    /**
     * This hook and the four below do nothing by default; subclasses override the events they
     * need.
     */
    protected void setServiceConnected() {
        //服务已经连接，接收到该广播要说的事情

    }

    protected void setGattConnected() {
        //蓝牙已经连接，接收到该广播要说的事情

    }

    protected void setGattDisconnected() {
        //执行了断开操作的时候，接收到的广播要说的事情


    }

    protected void setGattDiscovered() {
        //已发现服务，接收到的广播要说的事情

    }

    protected void setData(byte[] mBleData) {
        //接收到数据执行的操作

    }


    //如果手机系统的蓝牙关了或者开了

    private final BroadcastReceiver mBluetoothState = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which falls to the default branch and does nothing.
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.i(TAG, "蓝牙关了");
                    if (isBound) {
                        // The reference is dropped without close because the adapter is already
                        // off.
                        mBLE = null;
                        isBound = false;
                        unbindService(mServiceConnection);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.i(TAG, "正在开蓝牙");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.i(TAG, "蓝牙开了");
                    // The rebind waits 200 ms after STATE_ON; the Handler uses the main looper,
                    // where this receiver runs.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            //execute the task
                            startBleService();
                        }
                    }, 200);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.i(TAG, "正在关蓝牙");
                    break;
                default:
                    break;
            }
        }
    };


    //广播动作添加

    private static IntentFilter makeGattUpdateIntentFilter() {
        //新建一个初始的intent Filter
        final IntentFilter intentFilter = new IntentFilter();
        //向其中添加各种广播
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        // These four action strings must match the ones tested in mGattUpdateReceiver, or the
        // events never arrive.
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_DATA_AVAILABLE");
        return intentFilter;
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 marks a successful fix; only then are longitude and latitude logged.
        if (aMapLocation.getErrorCode() == 0) {
            Log.i("定位", aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());

        }
    }
}
