/*
 * Stand-in of a bike's Bluetooth lock (a device, not available here), for the tests and the start example; the app
 * does not use it. Through Robolectric's Bluetooth shadows it advertises its MAC to legacy LE scans, accepts the
 * GATT connection, offers the serial service FFE0 with characteristic FFE1 (write + notify) and answers the app's
 * commands for both lock models: "xiaoan" binary frames ([cmd][len][0A 0A 05 05][params][sum]) and AT text
 * commands. It keeps its locked state, battery and odometer.
 */
package lockstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alrenia.customer.ble.BluetoothLeService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BikeLock {
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final boolean xiaoan;
    public boolean locked = true;
    public int battery = 80;                    // percent
    public int mode = 1;                        // AT lock's communication mode: 0 general version, 1 one-key
    private long odometer = 2000000;            // AT lock: controller counts; xiaoan: 0.01 km
    public final List<String> received = new ArrayList<>();   // commands written by the app (text or hex)
    public boolean hold;                        // while set, the app's commands wait unanswered until release()
    private final List<byte[]> held = new ArrayList<>();
    private final String mac;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic ch;

    /** A lock with the bike's `bluetooth` value (12 hex digits), reachable by the app's BluetoothLeService. */
    public static BikeLock install(String bluetooth, boolean xiaoan) {
        Application context = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, BluetoothLeService.class),
                new ComponentName(context, BluetoothLeService.class), service.onBind(null));
        return new BikeLock(bluetooth, xiaoan);
    }

    private BikeLock(String bluetooth, boolean xiaoan) {
        this.xiaoan = xiaoan;
        mac = bluetooth.replaceAll("(..)(?!$)", "$1:");
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Shows the lock to every running LE scan; true if one was running. */
    public boolean advertise() {
        boolean seen = false;
        for (BluetoothAdapter.LeScanCallback cb : new HashSet<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -60, new byte[0]);
            seen = true;
        }
        return seen;
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ch = new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(ch);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                byte[] in = c.getValue().clone();
                app.onCharacteristicWrite(gatt, c, status);
                if (hold) {
                    held.add(in);
                } else {
                    answer(in);
                }
            }
        });
        later(() -> shadow.notifyConnection(mac));
    }

    /** Answers the commands held since hold was set, and answers at once again. */
    public void release() {
        hold = false;
        for (byte[] in : held) {
            answer(in);
        }
        held.clear();
    }

    private void answer(byte[] in) {
        if (xiaoan) {
            received.add(hex(in));
            switch (in[0]) {
                case 0x32: // login
                    send(0x32, 0x01, 0x00);
                    break;
                case 0x2A: // vehicle data: battery, odometer (0.01 km, low byte first)
                    send(0x2A, 0x05, battery, (int) odometer, (int) (odometer >> 8), (int) (odometer >> 16), (int) (odometer >> 24));
                    break;
                case 0x2B:
                    locked = true;
                    send(0x2B, 0x01, 0x00);
                    break;
                case 0x2C:
                    locked = false;
                    send(0x2C, 0x01, 0x00);
                    break;
                default: // text written to a binary lock: ignored
            }
            return;
        }
        String cmd = new String(in, StandardCharsets.US_ASCII);
        received.add(in.length > 0 && in[0] == 'A' ? cmd : hex(in));
        switch (cmd) {
            case "AT+BLEConnect":
                send(0x01, 0x00);
                break;
            case "AT+DevInfo=?": // mode, motor ratio 1, rear ratio 1, 4 pole pairs, 14 inch, 10 Ah
                send(0x02, 0x00, mode, 1, 1, 4, 14, 10, 0);
                break;
            case "AT+Q=?":
                send(0x03, locked ? 0x04 : 0x00);
                break;
            case "AT+CyclicSend=1": // odometer, then battery (total 1000, remaining battery*10)
                send(counts(0x06, odometer, 0, 0));
                send(counts(0x05, 1000, battery * 10L, 0));
                break;
            case "AT+ElectLock=1":
                locked = true;
                send(0x13, 0x01);
                send(0x03, 0x04);
                break;
            case "AT+ElectLock=0":
                locked = false;
                send(0x13, 0x00);
                send(0x03, 0x00);
                break;
            case "AT+ElectLock=?":
                send(0x13, locked ? 0x01 : 0x00);
                break;
            default: // other queries, rent time, heartbeat replies: nothing to say
        }
    }

    private static int[] counts(int type, long a, long b, long c) {
        int[] f = new int[13];
        f[0] = type;
        long[] v = {a, b, c};
        for (int i = 0; i < 12; i++) {
            f[1 + i] = (int) (v[i / 4] >> (8 * (i % 4)));
        }
        return f;
    }

    /** A frame from the lock to the app (a notification), e.g. a state report. */
    public void send(int... frame) {
        byte[] b = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            b[i] = (byte) frame[i];
        }
        later(() -> {
            ch.setValue(b);
            app.onCharacteristicChanged(gatt, ch);
        });
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }
}
