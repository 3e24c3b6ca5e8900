/*
 * Robolectric tests for renting a bike on RentCarActivity and for typing a bike number on
 * HandLockActivity. The main test follows one rent from start to finish: permission request, price
 * and balance, map marker and area, the Bluetooth lock coming into range, a refused rent without a
 * position, then a rent with a position and a pending refund. It checks the ride screen and the
 * backend records at the end. The refusal test drives the backend state through TestSupport.set
 * and resets it between cases.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.press;
import static com.alrenia.customer.TestSupport.started;
import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import lockstub.BikeLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Renting a bike: RentCarActivity (member, bike, Bluetooth proximity, rent) and HandLockActivity. */
@RunWith(RobolectricTestRunner.class)
public class RideRentTest {
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
    }


    /**
     * Reads bike i straight from the backend state JSON, so tests can check fields such as rented
     * after the screen acts.
     */
    static JsonObject bike(int i) {
        return TestSupport.state().getAsJsonArray("bikes").get(i).getAsJsonObject();
    }

    /**
     * Opens the rent screen for one bike code, passed as licence_plate.
     */
    static RentCarActivity rentCar(String code) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RentCarActivity.class).putExtra("licence_plate", code);
        return Robolectric.buildActivity(RentCarActivity.class, in).setup().get();
    }

    @Test
    public void rentsAFoundBikeAndOpensTheRideScreen() throws InterruptedException {
        // A lock stub must be installed before the screen starts, because the rent button stays
        // disabled until it advertises.
        BikeLock lock = BikeLock.install("AABBCC000001", true);
        // Only location is granted, so the request checked below holds just the two Bluetooth
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RentCarActivity a = rentCar("100001");
        // the screen asks for the scan's runtime permissions not yet granted, with the code its handler answers
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(22, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                Arrays.asList(asked.requestedPermissions));
        // Pops the dialog's intent so it is not the next started intent when the ride screen is
        // checked later.
        shadowOf(a).getNextStartedActivity(); // the platform's permission dialog
        TestSupport.idleUntil(() -> text(a, R.id.tv_hour_rent).equals("2元/小时"), 10000);
        assertEquals("账户余额: ¥50.00", text(a, R.id.tv_pay_account));
        assertFalse(a.findViewById(R.id.btn_confirm_rent).isEnabled());
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(a, "marker") != null, 10000);
        assertEquals("剩余电量: 80%;所属区域：西湖运营点", ((Marker) ReflectionHelpers.getField(a, "marker")).getSnippet());
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(a, "polygons")).size());
        // Waits until the stub's advertise call returns true, which is the point at which the
        // screen can see the lock and enable the button.
        TestSupport.idleUntil(lock::advertise, 10000);
        TestSupport.idleUntil(() -> a.findViewById(R.id.btn_confirm_rent).isEnabled(), 10000);

        // no position yet (and no refund pending): the rent waits for one
        a.findViewById(R.id.confim_lin).performClick();
        a.findViewById(R.id.btn_confirm_rent).performClick();
        press("确认租车?", true);
        TestSupport.idleUntil(() -> "暂无定位信息，请打开GPS后再次尝试!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("0", bike(0).get("rented").getAsString());
        Thread.sleep(2100); // the button ignores a second tap within two seconds

        Location here = new Location("gps");
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        a.onMyLocationChange(here);
        // Adds a waiting refund for this member, which makes the rent raise one extra dialog
        // warning that the refund will be cancelled.
        TestSupport.set("walletrefunds", "[{\"membername\":\"13800000001\",\"refundstatus\":\"WAIT\"}]");
        a.findViewById(R.id.btn_confirm_rent).performClick();
        press("确认租车?", true);
        press("您已申请保证金退款，如果再次租车，将自动取消退款申请！", true);
        // A rent that goes through opens the ride screen flagged as coming from a rent. The
        // backend then marks bike 0 as rented and records the start latitude 30.27 from the
        // location given above.
        Intent ride = started(a, "CarBleActivity");
        assertTrue(ride.getBooleanExtra("fromRent", false));
        assertEquals("1", bike(0).get("rented").getAsString());
        JsonObject rent = TestSupport.state().getAsJsonArray("rents").get(0).getAsJsonObject();
        assertEquals("100001", rent.get("bikecode").getAsString());
        assertEquals("30.27", rent.get("startlat").getAsString());
    }

    @Test
    public void refusesMembersAndBikesThatCannotRent() {
        // An unverified member is sent to ID verification. The verified member is then restored
        // for the cases that follow.
        TestSupport.login("13800000002", "tok-new");
        RentCarActivity unverified = rentCar("100001");
        press("您的身份未认证,暂时不能租车", true);
        started(unverified, "CardIDActivity");

        TestSupport.login("13800000001", "tok-verified");
        TestSupport.set("members.0.account.deposit", "0");
        RentCarActivity noDeposit = rentCar("100001");
        press("请充值保证金", true);
        started(noDeposit, "MyWalletActivity");
        // Restores the deposit so the bike checks below are reached.
        TestSupport.set("members.0.account.deposit", "199");

        // Each row holds a bike field, its value and the dialog text expected for it.
        String[][] refused = {{"disabled", "1", "此车已被禁用,请换一辆车"}, {"rented", "1", "此车已被出租,请换一辆车"},
                {"longrent", "1", "此车暂不支持短租，请换一辆车"}};
        for (String[] r : refused) {
            // Writes the flag on bike 1, code 100002, as a JSON string. After each case, reset
            // clears it so only one flag is set at a time.
            TestSupport.set("bikes.1." + r[0], "\"" + r[1] + "\"");
            RentCarActivity a = rentCar("100002");
            press(r[2], true);
            assertTrue(r[0], a.isFinishing());
            TestSupport.reset();
        }
    }

    @Test
    public void handLockPassesTheTypedNumberAndRefusesAnEmptyOne() {
        HandLockActivity a = Robolectric.buildActivity(HandLockActivity.class).setup().get();
        // Tapping with an empty field only toasts and keeps the screen open.
        a.findViewById(R.id.hand_ok).performClick();
        assertEquals("请先输入电动车编号", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.hand_edit)).setText("100001");
        a.findViewById(R.id.hand_ok).performClick();
        assertEquals("100001", started(a, "RentCarActivity").getStringExtra("licence_plate"));
    }
}
