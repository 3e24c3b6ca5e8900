/*
 * Robolectric tests for the screens shown after a ride ends: the newer and older bill screens, the
 * map of return areas and the two lottery web pages. Each test starts from a reset backend with
 * the verified member logged in, and with ads switched off unless a test turns them back on. The
 * bill screens read everything from the Intent that bill builds. Each test then checks the
 * rendered text or the next started screen.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.press;
import static com.alrenia.customer.TestSupport.started;
import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.amap.api.maps.model.LatLng;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** After the ride: the bill screens, the return areas and the lottery page. */
@RunWith(RobolectricTestRunner.class)
public class RideFinishTest {
    /**
     * Runs before every test. Ads are disabled last, so bill screens do not wait on a banner
     * unless a test sets the flag again.
     */
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
        BaseActivity.enableAdver = false;
    }

    /**
     * Builds the extras a bill screen reads. Total 6.0 less discount "1.5" gives the 4.5 both
     * screens are expected to show, and freetime 1800 is expected back as 0小时30分. Only the screen
     * class and orderid vary between tests.
     */
    static Intent bill(Class<?> screen, String orderid) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("totalamount", 6.0).putExtra("discount", "1.5")
                .putExtra("balance", 44.0).putExtra("orderid", orderid).putExtra("orderno", "R1").putExtra("freetime", 1800)
                .putExtra("userTime", "0天0小时10分").putExtra("bikecode", "100001");
    }

    @Test
    @Config(shadows = WalletPayTest.ShadowBannerAd.class)
    public void newBillShowsTheOrderAndLinksOn() {
        // Puts a rent on the backend for bike 100001 before the bill loads, so order "1" is known.
        // The test below uses "99" to reach the failure path.
        RideControlTest.rent("100001", 0);
        // Turned on after setUp so that this one test runs with the shadowed banner and waits for
        // its width before reading the texts.
        BaseActivity.enableAdver = true;
        NewRecordFinishActivity a = Robolectric.buildActivity(NewRecordFinishActivity.class,
                bill(NewRecordFinishActivity.class, "1")).setup().get();
        WalletPayTest.waitBannerWidth(a);
        assertEquals("¥ 4.5", text(a, R.id.rf_money));
        assertEquals("¥ 1.5", text(a, R.id.show_discount));
        assertEquals("0小时30分", text(a, R.id.show_card_money));
        assertEquals("R1", text(a, R.id.rf_car_no));
        // The condition is already true and the timeout is zero, so this only lets pending work
        // settle before the clicks.
        TestSupport.idleUntil(() -> true, 0);
        a.findViewById(R.id.tv_appeal).performClick();
        assertEquals("1", started(a, "DoAppealActivity").getStringExtra("orderid"));
        // Each tap is checked against the next started screen before the following tap, so the
        // order of clicks and checks must match.
        a.findViewById(R.id.nr_money).performClick();
        started(a, "MyWalletActivity");
        a.findViewById(R.id.nr_xingcheng).performClick();
        started(a, "RentRecordActivity");
        a.findViewById(R.id.img_ggao).performClick();
        started(a, "ChouJiangActivity");
        assertFalse(a.isFinishing());
    }

    @Test
    public void newBillOfAnUnknownOrderSaysTheReturnFailed() {
        // Order "99" is unknown to the backend, so the screen shows the return-failed dialog.
        // Answering it closes the screen.
        NewRecordFinishActivity a = Robolectric.buildActivity(NewRecordFinishActivity.class,
                bill(NewRecordFinishActivity.class, "99")).setup().get();
        press("还车失败!请注意租车状态！", true);
        assertTrue(a.isFinishing());
    }

    @Test
    public void olderBillStrikesTheDiscountThrough() {
        RecordFinishActivity a = Robolectric.buildActivity(RecordFinishActivity.class,
                bill(RecordFinishActivity.class, "1")).setup().get();
        // Unlike the newer screen, this one prints the price without a space and shows the full
        // 6.0 total with a strike-through in place of the discount amount.
        assertEquals("¥4.5", text(a, R.id.rf_money));
        assertEquals(" ¥6.0", text(a, R.id.show_discount));
        assertTrue((((TextView) a.findViewById(R.id.show_discount)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        a.findViewById(R.id.rf_help).performClick();
        // Its help link passes orderno (R1), where the newer screen's appeal passes orderid.
        assertEquals("R1", started(a, "DoAppealActivity").getStringExtra("orderno"));
    }

    @Test
    public void returnAreasAreDrawnWithTheirCentres() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ShowLocatoinActivity.class).putExtra("licencePlate", "100001");
        ShowLocatoinActivity a = Robolectric.buildActivity(ShowLocatoinActivity.class, in).setup().get();
        // The areas load asynchronously, so the test waits up to ten seconds for one polygon. It
        // then reads the private lists holding its centre and its single marker.
        TestSupport.idleUntil(() -> ((List<?>) ReflectionHelpers.getField(a, "polygons")).size() == 1, 10000);
        LatLng centre = (LatLng) ((List<?>) ReflectionHelpers.getField(a, "centerPoints")).get(0);
        assertEquals(30.27, centre.latitude, 1e-9);
        assertEquals(120.15, centre.longitude, 1e-9);
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(a, "pointMarkers")).size());
    }

    @Test
    public void lotteryPagesLoad() {
        ChouJiangActivity a = Robolectric.buildActivity(ChouJiangActivity.class).setup().get();
        // Each lottery screen loads a fixed address into its own WebView, read back through the
        // shadow's last loaded URL.
        assertEquals("https://engine.seefarger.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID",
                shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
        Choujiang2Activity b = Robolectric.buildActivity(Choujiang2Activity.class).setup().get();
        assertEquals("https://engine.seefarger.com/index/activity?appKey=YOUR_APP_KEY&adslotId=301316",
                shadowOf((WebView) b.findViewById(R.id.join_web)).getLastLoadedUrl());
    }
}
