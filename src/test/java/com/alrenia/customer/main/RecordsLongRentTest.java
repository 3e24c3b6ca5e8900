/*
 * Tests the long-rent screens against backend state seeded through TestSupport: LongRentActivity's
 * packages and booking, ShowRentActivity for a booked rent, FinishRentActivity's remaining time,
 * LocationShopActivity's store phones and ShowXieYiActivity's agreement page. setUp resets the
 * backend and logs in member 13800000001 before each test. booked writes a single long-rent
 * application for that member, and dialFirst drives the phone-number dialog that LongRentActivity
 * and LocationShopActivity both open.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.press;
import static com.alrenia.customer.TestSupport.started;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Long rent: packages and booking, the booking, the running rent, the store and the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RecordsLongRentTest {
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
    }

    static void booked(String status, long finishInMs) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A zero offset leaves finishtime empty; otherwise it is now plus the offset in the local
        // time zone, so 3600000 gives a finish one hour ahead.
        String finish = finishInMs == 0 ? "" : f.format(new Date(System.currentTimeMillis() + finishInMs));
        // Replaces the whole application list with one 30-day, 99.0 entry in the given status.
        TestSupport.set("longrentapplies", "[{\"membername\":\"13800000001\",\"day\":\"30\",\"price\":99.0,\"applystatus\":\""
                + status + "\",\"createtime\":\"2026-12-01 10:00:00\",\"finishtime\":\"" + finish + "\"}]");
    }

    /** Opens the phone dialog with view, taps its first number and returns the dial intent. */
    static Intent dialFirst(Activity a, int view) {
        a.findViewById(view).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView phones = d.findViewById(R.id.phone_list);
        // The store in these tests has two service numbers, so the dialog is expected to list
        // exactly two rows.
        assertEquals(2, phones.getAdapter().getCount());
        // Taps the first row by position without needing a row view.
        phones.performItemClick(null, 0, 0);
        Intent dial = shadowOf(a).getNextStartedActivity();
        // Tapping a number opens the dialer with ACTION_DIAL; callers check the tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial;
    }

    @Test
    public void choosePackageAndBook() {
        LongRentActivity a = Robolectric.buildActivity(LongRentActivity.class).setup().get();
        // Package prices load asynchronously; the second package showing 269.00 means the list is
        // in.
        TestSupport.idleUntil(() -> text(a, R.id.showMoney2).equals("¥ 269.00"), 10000);
        assertEquals("畅骑 90 天", text(a, R.id.showDay2));
        assertEquals("西湖运营点", text(a, R.id.lr_showname));
        assertEquals("tel:4001112222", dialFirst(a, R.id.lr_showtel).getDataString());
        a.findViewById(R.id.rel_address).performClick();
        // The store screen receives both service numbers as one comma-separated string.
        assertEquals("4001112222,057188880000", started(a, "LocationShopActivity").getStringExtra("servicetel"));
        a.findViewById(R.id.tv_rent_help).performClick();
        started(a, "ShowXieYiActivity");
        // Selecting the second package makes the booking store 90 days, checked at the end.
        a.findViewById(R.id.lr_money2).performClick();
        a.findViewById(R.id.book_confirm).performClick();
        // Booking asks for confirmation before it is sent.
        press("确认预约该套餐?", true);
        started(a, "ShowRentActivity");
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("90", TestSupport.state().getAsJsonArray("longrentapplies").get(0).getAsJsonObject().get("day").getAsString());
    }

    @Test
    public void bookingFailsWhenTheStoreHasNoBikeLeft() {
        // Leaves the store with a single bike for long rent.
        TestSupport.set("longrentstore.longrentbikes", "1");
        LongRentActivity a = Robolectric.buildActivity(LongRentActivity.class).setup().get();
        TestSupport.idleUntil(() -> text(a, R.id.showMoney1).equals("¥ 99.00"), 10000);
        // After the screen has loaded, another member's application takes that bike, so this
        // booking is refused by the backend.
        TestSupport.set("longrentapplies", "[{\"membername\":\"13800000002\"}]");
        a.findViewById(R.id.book_confirm).performClick();
        press("确认预约该套餐?", true);
        TestSupport.idleUntil(() -> "暂时没有可租车辆".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A screen opened after the bike is taken refuses the booking with the longer toast, read
        // without waiting, so it is raised while the click is handled.
        LongRentActivity b = Robolectric.buildActivity(LongRentActivity.class).setup().get();
        TestSupport.idleUntil(() -> text(b, R.id.showMoney1).equals("¥ 99.00"), 10000);
        b.findViewById(R.id.book_confirm).performClick();
        press("确认预约该套餐?", true);
        assertEquals("暂时没有可租车辆,请联系商家咨询!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingShowsItsStatusAndPickupStartsTheRent() {
        booked("READY", 0);
        ShowRentActivity a = Robolectric.buildActivity(ShowRentActivity.class).setup().get();
        // A READY booking tells the member to pick the bike up before the deadline.
        TestSupport.idleUntil(() -> text(a, R.id.tv_xinxi).equals("请在截止时间前往门店取车"), 10000);
        assertEquals("畅骑 30 天", text(a, R.id.showday));
        assertEquals("杭州市西湖区文三路1号", text(a, R.id.show_address));
        // Confirming pickup opens FinishRentActivity and moves the application to USING on the
        // backend.
        a.findViewById(R.id.confirm_car).performClick();
        started(a, "FinishRentActivity");
        assertEquals("USING", TestSupport.state().getAsJsonArray("longrentapplies").get(0).getAsJsonObject()
                .get("applystatus").getAsString());
    }

    @Test
    public void runningRentShowsTheTimeLeft() {
        // The finish lies ((2 × 24 + 5) × 60 + 30) × 60 × 1000 = 192,600,000 ms ahead, i.e. 2 days
        // 5 h 30 min; 1000L keeps the arithmetic in long.
        booked("USING", ((2 * 24 + 5) * 60 + 30) * 60 * 1000L);
        FinishRentActivity a = Robolectric.buildActivity(FinishRentActivity.class).setup().get();
        // The display drops the minutes, so 2 days 5 h 30 min reads as 2天5小时.
        TestSupport.idleUntil(() -> text(a, R.id.show_have_day).equals("2天5小时"), 10000);
        assertEquals("¥ 99.00", text(a, R.id.showmoney));
        a.findViewById(R.id.showHelp).performClick();
        // The help button opens help question 5.
        assertEquals("5", started(a, "HelpDetActivity").getStringExtra("whichquestion"));
        a.findViewById(R.id.tv_rent_help).performClick();
        started(a, "ShowXieYiActivity");
    }

    @Test
    public void storeOnTheMapCallsItsPhones() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LocationShopActivity.class).putExtra("storeaddress", "文三路1号")
                .putExtra("servicetel", "4001112222,057188880000").putExtra("storelat", 30.27).putExtra("storelng", 120.15);
        LocationShopActivity a = Robolectric.buildActivity(LocationShopActivity.class, in).setup().get();
        assertEquals("文三路1号", text(a, R.id.loc_show_address));
        // Of the two numbers in servicetel, the first is dialed.
        assertEquals("tel:4001112222", dialFirst(a, R.id.tell_lin).getDataString());
        a.findViewById(R.id.confirm_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void agreementPageLoads() {
        ShowXieYiActivity a = Robolectric.buildActivity(ShowXieYiActivity.class).setup().get();
        // The page shows the long-rent rules from the configured help URL.
        assertEquals("http://app.rentservice.example/static/help/longRentRule.html", url(a, R.id.web_view));
    }
}
