/*
 * Tests CarBleActivity, the ride screen, against BikeLock locks and backend state seeded through
 * TestSupport: connecting to a binary lock (install with true) or a text-command lock (false),
 * reading battery and mileage, unlocking and locking over Bluetooth or through the server,
 * returning inside or outside the area, and timeouts and cleanup when the screen is left. rent
 * seeds one running rent for member 13800000001 and marks the bike rented, order reads that rent
 * back from the backend, and ride opens the screen and, when given a lock, waits until it
 * advertises and the lock button is enabled. RideControl2Test reuses rent and order.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.main.RideRentTest.bike;
import static com.alrenia.customer.TestSupport.press;
import static com.alrenia.customer.TestSupport.started;
import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.alrenia.customer.ble.BaseCar;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import lockstub.BikeLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Riding: CarBleActivity connects to the lock, unlocks, locks and returns the bike. */
@RunWith(RobolectricTestRunner.class)
public class RideControlTest {
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
    }

    /** A running rent of the bike for member 13800000001, started ten minutes ago. */
    static void rent(String bikecode, int index) {
        // The rent started ten minutes (600000 ms) ago, so the ride already has running time to
        // bill.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 600000));
        // Replaces the rent list with order R1: no end time, 2 per hour, locked.
        TestSupport.set("rents", "[{\"orderid\":\"1\",\"orderno\":\"R1\",\"membername\":\"13800000001\",\"bikecode\":\""
                + bikecode + "\",\"custid\":\"1\",\"renttype\":\"0\",\"starttime\":\"" + start
                + "\",\"endtime\":\"\",\"expiretime\":\"\",\"hour_rent_money\":2,\"locked\":true}]");
        // index picks the bike entry to mark rented, e.g. rent("100003", 2) sets bikes.2.rented to
        // "1".
        TestSupport.set("bikes." + index + ".rented", "\"1\"");
    }

    static JsonObject order() {
        // Reads the backend state on each call, so it reflects what the screen has changed since.
        return TestSupport.state().getAsJsonArray("rents").get(0).getAsJsonObject();
    }

    static CarBleActivity ride(BikeLock lock, boolean fromRent) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CarBleActivity.class).putExtra("fromRent", fromRent);
        CarBleActivity a = Robolectric.buildActivity(CarBleActivity.class, in).setup().get();
        // With a null lock it returns at once, for tests where no connection is expected or it is
        // not awaited.
        if (lock != null) {
            TestSupport.idleUntil(lock::advertise, 10000);
            TestSupport.idleUntil(() -> a.findViewById(R.id.btn_lock).isEnabled(), 10000);
        }
        return a;
    }

    @Test
    public void connectsToABinaryLockAndReportsBatteryAndMileage() {
        rent("100001", 0);
        BikeLock lock = BikeLock.install("AABBCC000001", true);
        CarBleActivity a = ride(lock, true);
        // The order gets startmileage once the lock's mileage reaches the backend; the balance
        // shows 50.00.
        TestSupport.idleUntil(() -> text(a, R.id.tv_electric_quantity).equals("80%") && order().has("startmileage")
                && text(a, R.id.tv_remaining_money).equals("¥ 50.00"), 10000);
        assertEquals("100001", text(a, R.id.tv_licence_plate));
        assertEquals("20000.00", order().get("startmileage").getAsString());
        // The two binary frames the lock received, in the order they were sent.
        assertEquals("[32040A0A050554, 2A040A0A05054C]", lock.received.toString());
    }

    @Test
    public void unlocksAndLocksATextLockOverBluetooth() throws InterruptedException {
        rent("100003", 2);
        BikeLock lock = BikeLock.install("AABBCC000003", false);
        lock.battery = 40;
        CarBleActivity a = ride(lock, true);
        TestSupport.idleUntil(() -> text(a, R.id.tv_electric_quantity).equals("40%") && order().has("startmileage"), 10000);
        // The battery read from the lock is written to bike 2 on the backend.
        assertEquals("40", bike(2).get("electricity").getAsString());

        a.findViewById(R.id.btn_unlock).performClick();
        // Unlocking also stores isLock = false in the shared preferences.
        TestSupport.idleUntil(() -> !lock.locked && !MyApplication.getApp().getSp().getBoolean("isLock", true), 10000);
        // Waits 2.1 s of wall-clock time before the next tap.
        Thread.sleep(2100);
        a.findViewById(R.id.btn_lock).performClick();
        // Locking asks for confirmation first, warning that billing continues once locked.
        press("上锁后，系统正常计费.", true);
        TestSupport.idleUntil(() -> lock.locked && MyApplication.getApp().getSp().getBoolean("isLock", false), 10000);
        // Unlocking and locking sent ElectLock=0 and ElectLock=1 to the lock.
        assertTrue(lock.received.contains("AT+ElectLock=0"));
        assertTrue(lock.received.contains("AT+ElectLock=1"));
    }

    @Test
    public void aGeneralVersionLockKeepsItsMileageAndReportsOnlyItsCurrentFaults() {
        rent("100003", 2);
        BikeLock lock = BikeLock.install("AABBCC000003", false);
        // With mode 0 the recorded start mileage is 93.10.
        lock.mode = 0;
        CarBleActivity a = ride(lock, true);
        TestSupport.idleUntil(() -> order().has("startmileage"), 10000);
        assertEquals("93.10", order().get("startmileage").getAsString());
        lock.send(0x03, 0x04); // a state report: the app asks for the mileage again
        // The repeated mileage request shows up as a second AT+CyclicSend=1.
        TestSupport.idleUntil(() -> Collections.frequency(lock.received, "AT+CyclicSend=1") == 2, 10000);
        TestSupport.advance(100);
        // The mileage after the re-read still stands at 93.10.
        assertEquals("93.10", BaseCar.strThisMileage);

        BaseCar car = ReflectionHelpers.getField(a, "bleCarInfo");
        lock.send(0x07, 0x09); // motor phase loss and undervoltage
        TestSupport.idleUntil(() -> lock.received.contains("AT+ErrorStatus=?"), 10000);
        // Each fault in the report becomes its own line of extraStatus.
        assertEquals("电机缺相\n欠压保护故障", car.extraStatus);
        lock.send(0x07, 0x00);
        TestSupport.idleUntil(() -> Collections.frequency(lock.received, "AT+ErrorStatus=?") == 2, 10000);
        // A report with no faults replaces the old list instead of adding to it.
        assertEquals("无故障", car.extraStatus);
    }

    @Test
    public void returnsInsideTheAreaAndShowsTheBill() {
        rent("100001", 0);
        BikeLock lock = BikeLock.install("AABBCC000001", true);
        // The lock starts open, so the return must close it.
        lock.locked = false;
        CarBleActivity a = ride(lock, false);
        a.findViewById(R.id.btn_return_car).performClick();
        press("请确认车辆在还车区域后再进行还车操作!", true);
        // GPS gives WGS-84; the SDK shifts this point to 30.27, 120.15 (GCJ-02), inside the area
        TestSupport.simulateFix(30.2723, 120.1453);
        Intent bill = started(a, "NewRecordFinishActivity");
        // The return closed the lock before the bill screen opened.
        assertTrue(lock.locked);
        // The ten-minute ride is billed 2.0, one hour at hour_rent_money 2.
        assertEquals(2.0, bill.getDoubleExtra("totalamount", 0), 0.001);
        assertEquals("R1", bill.getStringExtra("orderno"));
        assertFalse(order().get("endtime").getAsString().isEmpty());
        // The balance falls from 50 to 48 by the billed amount.
        assertEquals(48.0, TestSupport.state().getAsJsonArray("members").get(0).getAsJsonObject()
                .getAsJsonObject("account").get("cashbalance").getAsDouble(), 0.001);
        // The bike is free for renting again.
        assertEquals("0", bike(0).get("rented").getAsString());
    }

    @Test
    public void returnOutsideTheAreaShowsTheAreas() {
        rent("100001", 0);
        BikeLock lock = BikeLock.install("AABBCC000001", true);
        CarBleActivity a = ride(lock, false);
        a.findViewById(R.id.btn_return_car).performClick();
        press("请确认车辆在还车区域后再进行还车操作!", true);
        TestSupport.simulateFix(31.0, 121.0);
        // Outside the area the return is refused, the screen opens the return areas for this
        // plate, and the rent stays open.
        press("当前车辆不在还车区域，请至指定区域内还车!", true);
        assertEquals("100001", started(a, "ShowLocatoinActivity").getStringExtra("licencePlate"));
        assertTrue(order().get("endtime").getAsString().isEmpty());
    }

    @Test
    public void aReturnWithoutGpsOrRefusedByTheServerLeavesNoProgressDialog() throws InterruptedException {
        rent("100001", 0);
        BikeLock lock = BikeLock.install("AABBCC000001", true);
        CarBleActivity a = ride(lock, false);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With GPS turned off, the return stops at a toast before the confirm dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a.findViewById(R.id.btn_return_car).performClick();
        assertEquals("请打开GPS定位或开启应用定位权限！", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.dialog("请确认车辆在还车区域后再进行还车操作!"));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.set("rents.0.endtime", "\"2026-01-01 00:00:00\""); // the rent was ended elsewhere
        // Waits 2.1 s of wall-clock time before tapping return again.
        Thread.sleep(2100);
        a.findViewById(R.id.btn_return_car).performClick();
        press("请确认车辆在还车区域后再进行还车操作!", true);
        TestSupport.simulateFix(30.2723, 120.1453);
        // The backend answers that there is no current rent.
        press("当前没有租车", true);
        // After that refusal, no progress dialog is left showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void aReturnThatLeavesTheAreaWhileTheLockClosesIsRefusedByTheServer() {
        rent("100001", 0);
        BikeLock lock = BikeLock.install("AABBCC000001", true);
        lock.locked = false;
        CarBleActivity a = ride(lock, false);
        // With hold set, the lock does not close until lock.release is called.
        lock.hold = true;
        a.findViewById(R.id.btn_return_car).performClick();
        press("请确认车辆在还车区域后再进行还车操作!", true);
        TestSupport.simulateFix(30.2723, 120.1453);
        // isReturnCar turns true once the area check has passed and the lock has been told to
        // close.
        TestSupport.idleUntil(() -> ReflectionHelpers.<Boolean>getField(a, "isReturnCar"), 10000);
        TestSupport.simulateFix(31.0, 121.0); // the check said inside; the bike moves out while the lock closes
        lock.release();
        // Once the lock closes, the backend refuses the return because the bike is now outside the
        // area.
        press("当前车辆不在还车区域，请至指定区域内还车!", true);
        assertEquals("100001", started(a, "ShowLocatoinActivity").getStringExtra("licencePlate"));
        // The lock stays closed, yet the rent is not ended.
        assertTrue(lock.locked);
        assertTrue(order().get("endtime").getAsString().isEmpty());
    }

    @Test
    public void aLockThatIsNotFoundTimesOut() {
        rent("100001", 0);
        BikeLock.install("AABBCC000001", true);
        // The lock is installed but not awaited, so the screen waits for it on its own.
        CarBleActivity a = ride(null, false);
        TestSupport.idleUntil(() -> text(a, R.id.tv_licence_plate).equals("100001"), 10000);
        // 11 s passes the connect timeout and raises the failure dialog.
        TestSupport.advance(11000);
        press("连接失败请再次尝试！", false);
        assertTrue(a.findViewById(R.id.btn_return_car).isEnabled());
        // After the timeout the return button works but the lock button stays disabled.
        assertFalse(a.findViewById(R.id.btn_lock).isEnabled());
    }

    @Test
    public void leavingTheScreenStopsItsPollAndItsConnectTimeout() {
        rent("100001", 0);
        BikeLock.install("AABBCC000001", true);
        ActivityController<CarBleActivity> c = Robolectric.buildActivity(CarBleActivity.class).setup();
        CarBleActivity a = c.get();
        TestSupport.idleUntil(() -> text(a, R.id.tv_licence_plate).equals("100001"), 10000);
        c.pause().stop().destroy();
        // After destroy, rentCheck is no longer pending on the screen's handler.
        assertFalse(ReflectionHelpers.<Handler>getField(a, "handler").hasCallbacks(ReflectionHelpers.getField(a, "rentCheck")));
        TestSupport.advance(11000);
        // Past the connect timeout, no failure dialog appears for the destroyed screen.
        assertNull(TestSupport.dialog("连接失败请再次尝试！"));
    }

    @Test
    public void withoutBluetoothUnlocksAndLocksThroughTheServerAndClosesWhenTheRentEnds() throws InterruptedException {
        rent("100003", 2);
        // With terminalstatus "1" on bike 2, unlock and lock go through the backend, seen in the
        // order's locked flag.
        TestSupport.set("bikes.2.terminalstatus", "\"1\"");
        BikeLock.install("AABBCC000003", false);
        CarBleActivity a = ride(null, false);
        TestSupport.idleUntil(() -> text(a, R.id.tv_licence_plate).equals("100003"), 10000);
        // The lock never connects; after 16 s the unlock button is enabled.
        TestSupport.advance(16000);
        assertTrue(a.findViewById(R.id.btn_unlock).isEnabled());
        a.findViewById(R.id.btn_unlock).performClick();
        TestSupport.idleUntil(() -> "解锁成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(order().get("locked").getAsBoolean());
        // Waits 2.1 s of wall-clock time before locking.
        Thread.sleep(2100);
        a.findViewById(R.id.btn_lock).performClick();
        press("上锁后，系统正常计费.", true);
        TestSupport.idleUntil(() -> "上锁成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(order().get("locked").getAsBoolean());

        TestSupport.set("rents.0.endtime", "\"2026-01-01 00:00:00\"");
        // With the rent ended on the backend, 30 s of clock time lets the screen notice and close.
        TestSupport.advance(30000);
        TestSupport.idleUntil(a::isFinishing, 10000);
    }
}
