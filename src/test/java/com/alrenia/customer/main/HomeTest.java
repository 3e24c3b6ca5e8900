/*
 * Robolectric tests for the launch path and MainActivity: the splash timer, the map that fills
 * with bike markers and zone polygons after a location fix, login state from a stored token, token
 * refresh, scan to rent, the version check and the service chat. Private fields such as markers,
 * polygons and aMap are read through ReflectionHelpers, and find walks the map SDK's objects to
 * reach the marker-click listener the app registered. slideEnd plays the bike panel's animation to
 * its end to learn where it leaves the panel.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.alrenia.customer.zxing.activity.CaptureActivity;
import com.amap.api.maps.AMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.igexin.sdk.PushManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start path: splash, home map, login state, token refresh, scan to rent, update check, customer chat. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        // isRent is static, so a rent set by an earlier test would otherwise still switch the scan
        // button.
        BaseActivity.isRent = false;
    }

    @Test
    public void splashShowsVersionStartsPushAndOpensHome() {
        // setup runs create, start and resume, so the version text and the push start are in place
        // when it returns.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("版本号:1.0", ((TextView) welcome.findViewById(R.id.tv_version)).getText().toString());
        // A client id exists only if the splash started the push SDK during setup.
        assertNotNull(PushManager.getInstance().getClientid(welcome));
        // Nothing is started after 2400 ms and MainActivity is started after 2600 ms, so the
        // splash delay lies between those two times.
        TestSupport.advance(2400);
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        TestSupport.advance(200);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // A device without Bluetooth: no adapter, the splash still shows the version.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // A fresh splash is built after Bluetooth support is switched off; it must still get
        // through setup and show the version.
        WelcomeActivity noBluetooth = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("版本号:1.0", ((TextView) noBluetooth.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void fixDrawsBikesAndZonesAndMarkerTapShowsBattery() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fix is fed in, then 1 s of time passes before the wait for the marker list to fill.
        TestSupport.simulateFix(30.2700, 120.1500);
        TestSupport.advance(1000);
        TestSupport.idleUntil(() -> markers(main) != null && !markers(main).isEmpty(), 20000);
        List<String> codes = new ArrayList<>();
        // Each marker's title is a bike code; 100001 and 200002 must be drawn and 900001 must not.
        for (Marker m : markers(main)) {
            codes.add(m.getTitle());
        }
        assertTrue(codes.contains("100001") && codes.contains("200002"));
        assertFalse(codes.contains("900001"));
        // Two zones from the backend must each become one polygon.
        assertEquals(2, ((List<Polygon>) ReflectionHelpers.getField(main, "polygons")).size());

        // the bike panel waits just past the map's right edge; a marker tap slides it into view
        View panel = main.findViewById(R.id.ll_car_elec);
        View map = main.findViewById(R.id.map);
        assertTrue(panel.isShown());
        // The panel is laid out and counts as shown, yet its left edge sits on the map's right
        // edge, so it starts outside the map's area.
        assertEquals(map.getRight(), panel.getLeft());
        Marker bike = markers(main).get(0);
        // find searches up to 6 levels below aMap for the app's OnMarkerClickListener; calling it
        // with the first marker runs the same handling a tap would.
        find(ReflectionHelpers.getField(main, "aMap"), AMap.OnMarkerClickListener.class, new IdentityHashMap<>(), 6).onMarkerClick(bike);
        // A condition that holds at once with no wait, used only to let pending tasks run before
        // the checks.
        TestSupport.idleUntil(() -> true, 0);
        // Layout left plus the animation's final x shift must bring the panel's right edge onto
        // the map's right edge within 2 px; with a map right of 1080 and a width of 400, the panel
        // ends with its left at 680.
        assertEquals(map.getRight() - panel.getWidth(), panel.getLeft() + slideEnd(panel), 2);
        // The snippet's first five characters are dropped; the rest is the battery text that
        // tv_elec shows.
        assertEquals(bike.getSnippet().substring(5), text(main, R.id.tv_elec));
        assertEquals(bike.getTitle(), text(main, R.id.tv_bikecode));
    }

    /** Where the panel's slide leaves it (fill-after), in px along x. */
    private static float slideEnd(View panel) {
        Animation slide = panel.getAnimation();
        View parent = (View) panel.getParent();
        // initialize must come first, so sizes given relative to the panel or its parent resolve
        // into pixels.
        slide.initialize(panel.getWidth(), panel.getHeight(), parent.getWidth(), parent.getHeight());
        Transformation t = new Transformation();
        // The call at time 0 sets the start time when none is set yet; the call 10 s later is
        // taken as past the end, where fill-after keeps the final transform.
        slide.getTransformation(0, t);
        slide.getTransformation(10000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // MTRANS_X picks the x translation out of the row-major 3x3 matrix values.
        return m[Matrix.MTRANS_X];
    }

    @Test
    public void storedTokenLoadsMemberAndRentSwitchesScanButton() {
        // The fixture holds one rent with an empty endtime for the member on bike 100001, so
        // loading the member marks a rent in progress.
        TestSupport.set("rents", "[{\"membername\":\"13800000001\",\"bikecode\":\"100001\",\"endtime\":\"\"}]");
        TestSupport.login("13800000001", "tok-verified");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> main.isLoad && MainActivity.isRent, 20000);
        assertEquals(View.GONE, main.findViewById(R.id.tv_introduce).getVisibility());
        // With a rent in progress the scan button takes the ble_selector2 background and opens
        // CarBleActivity instead of the scanner.
        assertEquals(R.drawable.ble_selector2,
                shadowOf(main.findViewById(R.id.btn_scan_list).getBackground()).getCreatedFromResId());
        main.findViewById(R.id.btn_scan_list).performClick();
        assertEquals(CarBleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTokenHintShowsAndScanOpensLoginPopup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of wall clock pass, within a 5 s limit, so a load has time to happen; with
        // no token isLoad must still be false.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end, 5000);
        assertFalse(main.isLoad);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_introduce).getVisibility());
        main.findViewById(R.id.btn_scan_list).performClick();
        // Without a token the scan button shows a popup window rather than starting an activity;
        // its login button opens LoginActivity.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredTokenIsRefreshedAndRetried() {
        // The first member's token is marked expired; after loading, the token in prefs must
        // differ from the old one and match the one the backend now stores, so the new token is
        // saved on both sides.
        TestSupport.set("members.0.tokenexpired", "true");
        TestSupport.login("13800000001", "tok-verified");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> main.isLoad, 20000);
        String token = main.sp.getString("token", "");
        assertNotEquals("tok-verified", token);
        assertEquals(token, TestSupport.state().getAsJsonArray("members").get(0).getAsJsonObject().get("token").getAsString());
    }

    @Test
    public void refusedQuickLoginAsksToLogIn() {
        TestSupport.login("13800000001", "tok-unknown");
        RentRecordActivity a = Robolectric.buildActivity(RentRecordActivity.class).setup().get();
        // The dialog with this message is answered with its positive choice.
        TestSupport.press("请登录账户", true);
        // The default "x" tells a removed key from an emptied one: the token key must still exist
        // with an empty value.
        assertEquals("", a.sp.getString("token", "x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedCodeOpensRentWithPlate() throws Exception {
        TestSupport.login("13800000001", "tok-verified");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> main.isLoad, 20000);
        main.findViewById(R.id.btn_scan_list).performClick();
        // The scanner is started for a result, so the intent comes from
        // getNextStartedActivityForResult and is handed back with the result later.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // Camera permission is granted before the scanner is built, since it opens the camera
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        String code = "http://www.service.example/index.php/Rental/AppCustomer/download/100002";
        // The rent URL is encoded as a 400x400 QR matrix; its last path segment 100002 is the bike
        // code the rent screen must receive.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
        // A 640x480 YUV 4:2:0 frame holds 640*480 luma bytes plus half as many chroma bytes,
        // 460800 in all; only the luma plane is filled white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (qr.get(x, y)) {
                    // Dark modules are written as black luma, offset by 120 and 40 so the 400x400
                    // code sits centred: (640-400)/2 = 120 and (480-400)/2 = 40.
                    frame[(y + 40) * 640 + x + 120] = 0;
                }
            }
        }
        // The frame goes through the camera's preview callback; the scanner must decode it and
        // finish with RESULT_OK and the URL in its result extra.
        shadowOf(scanner.getCamera()).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("result"));

        // The scanner's result is handed back to MainActivity, which opens RentCarActivity with
        // the bike code from the URL as licence_plate.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent rent = shadowOf(main).getNextStartedActivity();
        assertEquals(RentCarActivity.class.getName(), rent.getComponent().getClassName());
        assertEquals("100002", rent.getStringExtra("licence_plate"));
    }

    @Test
    public void newerVersionShowsForcedUpdateDialog() {
        // The version record names version 3, a minimum of 2 and a description; the dialog must
        // show the description, and closing it finishes MainActivity instead of just dismissing.
        TestSupport.set("version", "{\"version\":\"3\",\"url\":\"\",\"least\":\"2\",\"description\":\"修复问题\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_update)).getText().toString());
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionRefusalShowsServerMessage() {
        // With no version record the app shows the server's message as a toast and opens no
        // dialog.
        TestSupport.set("version", "null");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> "暂无版本信息".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void customerButtonLogsIntoImAndOpensServiceChat() {
        TestSupport.login("13800000001", "tok-verified");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> main.isLoad, 20000);
        // tv_qqservice logs into the chat service before it starts the chat, so the test waits
        // until an intent has been started.
        main.findViewById(R.id.tv_qqservice).performClick();
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000);
        Activity chat = TestSupport.startResolved(shadowOf(main).getNextStartedActivity());
        // The chat shows the operator's name as title and the member as m followed by the phone
        // number, with ic_user_img as icon.
        assertEquals("示例出行002", text(chat, android.R.id.title));
        assertEquals("m13800000001", text(chat, android.R.id.summary));
        assertEquals(R.mipmap.ic_user_img,
                shadowOf(((ImageView) chat.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    private static List<Marker> markers(MainActivity main) {
        return ReflectionHelpers.getField(main, "markers");
    }

    /** The listener the app gave the map, found inside the map SDK's delegate objects. */
    static <T> T find(Object o, Class<T> type, IdentityHashMap<Object, Boolean> seen, int depth) {
        // The walk stops at null, at depth 0, at an object already seen (the identity map breaks
        // cycles) and at arrays.
        if (o == null || depth == 0 || seen.put(o, true) != null || o.getClass().isArray()) {
            return null;
        }
        // Only instances of classes from the app's package match, so listeners the SDK itself
        // implements are passed over.
        if (type.isInstance(o) && o.getClass().getName().startsWith("com.alrenia")) {
            return type.cast(o);
        }
        if (o instanceof java.util.Collection || o instanceof java.util.Map) {
            // For maps only the values are searched; keys are ignored.
            Object[] items = o instanceof java.util.Map ? ((java.util.Map<?, ?>) o).values().toArray()
                    : ((java.util.Collection<?>) o).toArray();
            for (Object e : items) {
                T found = find(e, type, seen, depth - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        // Fields are followed up the class chain only while the class name starts with com.a,
        // which covers the map SDK and the app and stops at platform classes.
        for (Class<?> c = o.getClass(); c != null && c.getName().startsWith("com.a"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Primitive and static fields are skipped: the first cannot hold the listener and
                // the second would spread the search beyond this object.
                if (f.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    // A field that cannot be opened or read throws, and the catch below skips it
                    // and goes on with the next one.
                    f.setAccessible(true);
                    T found = find(f.get(o), type, seen, depth - 1);
                    if (found != null) {
                        return found;
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // not readable: skip
                }
            }
        }
        return null;
    }
}
