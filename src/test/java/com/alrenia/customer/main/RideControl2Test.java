/*
 * Runs CarBle2Activity against a BikeLock for bike 100003 installed with false, which talks in AT
 * text commands, as the received list in lowBalanceOffersARecharge shows. setUp seeds a running
 * rent through RideControlTest.rent, installs the lock, opens the screen and waits until it shows
 * the plate, the lock advertises, and the toggle is enabled with 80% battery. The tests toggle the
 * lock, return the bike (first refused, then done), leave before connecting, and answer a
 * low-balance report.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.press;
import static com.alrenia.customer.TestSupport.started;
import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.Button;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;

import lockstub.BikeLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The other ride screen, CarBle2Activity, on the same service: connect, toggle the lock, return (refused, then done), leave, low balance. */
@RunWith(RobolectricTestRunner.class)
public class RideControl2Test {
    /**
     * Recreated in setUp for each test, together with the activity below.
     */
    private BikeLock lock;
    private CarBle2Activity a;

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
        // Index 2 is the entry for bike 100003 in the backend's bike list.
        RideControlTest.rent("100003", 2);
        lock = BikeLock.install("AABBCC000003", false);
        a = Robolectric.buildActivity(CarBle2Activity.class).setup().get();
        TestSupport.idleUntil(() -> text(a, R.id.tv_licence_plate).equals("车号:100003"), 10000);
        // The lock only becomes discoverable once advertise returns true.
        TestSupport.idleUntil(lock::advertise, 10000);
        TestSupport.idleUntil(() -> a.findViewById(R.id.btn_lock).isEnabled() && text(a, R.id.tv_electric_quantity).equals("80%"), 10000);
    }

    @Test
    public void togglesTheLockAndReturnsTheBike() throws InterruptedException {
        Button toggle = a.findViewById(R.id.btn_lock);
        // Before the first tap, the toggle offers to unlock.
        assertEquals("解锁", toggle.getText().toString());
        unlockThenLock(toggle);

        // no fix yet: the server refuses the return, after which the bike unlocks and stays unlocked
        a.findViewById(R.id.btn_return_car).performClick();
        // Without a location fix the backend refuses the return.
        TestSupport.idleUntil(() -> "不在还车区域".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Thread.sleep(600);
        unlockThenLock(toggle);

        // GPS gives WGS-84; the SDK shifts this point to 30.27, 120.15 (GCJ-02), inside the area
        TestSupport.simulateFix(30.2723, 120.1453);
        a.findViewById(R.id.btn_return_car).performClick();
        // Confirming the success dialog finishes the screen, and the order gets an end time.
        press("还车成功", true);
        assertTrue(a.isFinishing());
        assertFalse(RideControlTest.order().get("endtime").getAsString().isEmpty());
    }

    /** Unlocks with the toggle, then locks again after the confirm dialog. */
    private void unlockThenLock(Button toggle) throws InterruptedException {
        toggle.performClick();
        // Waits for both the lock's state and the toggle's label, since the label changes only
        // when the lock answers.
        TestSupport.idleUntil(() -> !lock.locked && toggle.getText().toString().equals("上锁"), 10000);
        Thread.sleep(600);
        toggle.performClick();
        // Locking asks for confirmation; unlocking does not.
        press("是否上锁?", true);
        TestSupport.idleUntil(() -> lock.locked && toggle.getText().toString().equals("解锁"), 10000);
    }

    @Test
    public void leavingBeforeTheBikeConnectsStopsTheClockAndTheWatchdog() {
        // A second screen for the same rent, built and left before its lock connects.
        ActivityController<CarBle2Activity> c = Robolectric.buildActivity(CarBle2Activity.class).setup();
        TestSupport.idleUntil(() -> text(c.get(), R.id.tv_licence_plate).equals("车号:100003"), 10000);
        // One second of clock time lets the usage-time updater start running.
        TestSupport.advance(1000);
        c.pause().stop().destroy();
        Handler h = ReflectionHelpers.getField(c.get(), "messageHandler");
        // After destroy, useTimeUpdater is no longer pending on messageHandler.
        assertFalse(h.hasCallbacks(ReflectionHelpers.getField(c.get(), "useTimeUpdater")));
        // 11 s more passes the connect timeout; no Bluetooth-restart dialog must appear.
        TestSupport.advance(11000);
        assertNull(TestSupport.dialog("是否自动重启蓝牙"));
    }

    @Test
    public void lowBalanceOffersARecharge() {
        // A lock report that the screen answers with the low-balance dialog, whose confirm opens
        // RechargeActivity and closes the screen.
        lock.send(0x03, 0x02);
        press("账户余额不足,请立即充值", true);
        started(a, "RechargeActivity");
        assertTrue(a.isFinishing());
        // The first four commands the lock received after connecting, in order.
        assertEquals("[AT+BLEConnect, AT+DevInfo=?, AT+Q=?, AT+CyclicSend=1]", lock.received.subList(0, 4).toString());
    }
}
