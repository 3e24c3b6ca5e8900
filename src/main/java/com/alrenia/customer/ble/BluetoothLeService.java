/*
 * A bound service that connects to a bike lock over Bluetooth LE, writes commands to the lock's
 * serial characteristic and turns the lock's notifications into broadcasts. Callers bind, call
 * initialize, then connect. The GATT callback then discovers services and enables notifications,
 * and only afterwards broadcasts ACTION_GATT_SERVICES_DISCOVERED, from which point writes go
 * through. Each notification is parsed into bleCarInfo according to bleModel before
 * ACTION_DATA_AVAILABLE carries the raw bytes. close resets the static connectionState that
 * screens read.
 */
package com.alrenia.customer.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.alrenia.customer.util.CommonUtil;

import java.util.UUID;

/**
 * 蓝牙服务：连接车锁（串口透传服务 FFE0，特征 FFE1 写入与通知），解析车锁数据后广播
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it makes the lock push changes of FFE1.
     */
    private static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Static so any screen can check the link without holding the service. It is updated from the
     * GATT callback and reset by close.
     */
    public static int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    public BaseCar bleCarInfo = new BaseCar();
    /**
     * parse reads this value for every frame, so it must be set before data arrives for frames to
     * be decoded with the right layout.
     */
    public int bleModel = 0;    //0:AT指令车锁 1:xiaoan车锁

    /**
     * One parser is reused for every model-0 frame. After each frame, parse copies the parser's
     * fields into bleCarInfo, whichever frame type set them.
     */
    private final BleProtocolParser parser = new BleProtocolParser();
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristic;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns false when the device has no Bluetooth manager or adapter. connect refuses to run
     * until this has succeeded.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Drops any earlier connection first, so only one GATT client is open. This also marks the
        // state disconnected until the callback reports the new state.
        close();
        // With autoConnect false, this is a direct connection attempt to this address. The outcome
        // arrives in mGattCallback.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Clearing the characteristic makes write drop commands until services are discovered
        // again on the next connection.
        mCharacteristic = null;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    public void sendMsgToBle(String msg) {
        // The text is encoded with the platform's default charset before it is written.
        write(msg.getBytes(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    public void sendMsgToBle(byte[] data) {
        write(data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Works the same as sendMsgToBle but asks for no write acknowledgement from the lock.
     */
    public void sendSingleMsgToBle(byte[] data) {
        write(data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    private void write(byte[] data, int writeType) {
        // Commands sent before the characteristic is found, or after close, are logged and dropped
        // rather than queued.
        if (mBluetoothGatt == null || mCharacteristic == null || data == null) {
            Log.i(TAG, "未连接，丢弃指令");
            return;
        }
        mCharacteristic.setWriteType(writeType);
        mCharacteristic.setValue(data);
        mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        // Limiting the intent to this package keeps the lock's data inside the app.
        intent.setPackage(getPackageName());
        if (data != null) {
            intent.putExtra("EXTRA_DATA", data);
        }
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connectionState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast("ACTION_GATT_CONNECTED", null);
                // Services can only be discovered once connected. The characteristic lookup waits
                // for onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast("ACTION_GATT_DISCONNECTED", null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // If discovery fails or the lock lacks FFE0, the callback stops here. No ready
            // broadcast is sent, and writes stay disabled.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            mCharacteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            if (mCharacteristic == null) {
                return;
            }
            // This enables delivery on the phone's side. The descriptor write below asks the lock
            // itself to start sending.
            gatt.setCharacteristicNotification(mCharacteristic, true);
            BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CONFIG_UUID);
            if (descriptor == null) {
                // Without the descriptor, notifications cannot be switched on at the lock, but
                // callers are still told the link is ready.
                broadcast("ACTION_GATT_SERVICES_DISCOVERED", null);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The ready broadcast is deferred to onDescriptorWrite, so commands sent in response
            // to it find notifications already enabled.
            gatt.writeDescriptor(descriptor);
        }

        // The status is not checked, so the ready broadcast goes out whatever the descriptor write
        // returned.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            //通知已打开，车锁的回复可以收到了
            broadcast("ACTION_GATT_SERVICES_DISCOVERED", null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            // Frames shorter than two bytes are neither parsed nor broadcast.
            if (data == null || data.length < 2) {
                return;
            }
            // Parsing happens before the broadcast, so receivers that read bleCarInfo on
            // ACTION_DATA_AVAILABLE see this frame's values.
            parse(data);
            broadcast("ACTION_DATA_AVAILABLE", data);
        }
    };

    //按车锁型号把数据帧解析到 bleCarInfo
    private void parse(byte[] d) {
        // The first byte is the frame type. Masking reads it as 0..255 rather than as a signed
        // byte.
        int type = d[0] & 0xFF;
        if (bleModel == 1) {
            if (type == 0x2A && d.length > 6) {//[2A][长度][电量%][总里程 0.01公里, 4字节低位在前]
                bleCarInfo.electricityPercent = (d[2] & 0xFF) + "%";
                // For example, d[3..6] = 0x10 0x27 0x00 0x00 is read as 0x00002710 = 10000.
                // Divided by 100 that gives "100.00".
                BaseCar.strThisMileage = CommonUtil.formatNumber(CommonUtil.toUnsignedLong(d[6], d[5], d[4], d[3]) / 100.0, 2);
            } else if (type == 0x2B || type == 0x2C) {
                // 0x2B sets the locked flag and 0x2C clears it. Any other type leaves bleCarInfo
                // unchanged.
                bleCarInfo.isGuarded = type == 0x2B;
            }
            // Model-1 frames stop here, so the copy from the shared parser below runs only for
            // model 0.
            return;
        }
        switch (type) {
            case 0x02://车辆参数
                // The length checks guard the parser's fixed byte offsets. Shorter frames of these
                // types are skipped here but are still broadcast.
                if (d.length > 8) parser.parseVehicleParams(d);
                break;
            case 0x03://锁状态
            case 0x13://上锁/解锁结果
                parser.parseLockState(d);
                bleCarInfo.isGuarded = parser.locked;
                break;
            case 0x05://电量
                if (d.length > 12) parser.parseBattery(d);
                break;
            case 0x06://里程
                if (d.length > 12) {
                    parser.parseMileage(d);
                    // Stripping the unit leaves strThisMileage as a plain number, the same form
                    // the model-1 branch stores.
                    BaseCar.strThisMileage = parser.totalMileageText.replace("公里", "");
                }
                break;
            case 0x07://故障
                parser.parseFaults(d);
                break;
            case 0x09://电量与续航
                if (d.length > 9) parser.parseBatteryRange(d);
                break;
            case 0x0F://电子锁
                parser.parseElectronicLock(d);
                break;
        }
        // A null value means the parser has nothing yet, so the previous text stays. The fault
        // summary and electronic-lock flag are copied after every frame, whatever its type.
        if (parser.batteryPercent != null) bleCarInfo.electricityPercent = parser.batteryPercent;
        if (parser.remainingRangeText != null) bleCarInfo.mileage = parser.remainingRangeText;
        bleCarInfo.extraStatus = parser.faultSummary;
        bleCarInfo.isElectOpen = parser.electronicLock;
    }
}
