/*
 * Robolectric tests for the help screen and the service-point list, run against the backend that
 * TestSupport prepares. Each test drives an activity through clicks or a location callback, then
 * checks the intents it started, the URL its web view loaded and the rows its lists built. Results
 * that arrive from the backend are awaited with TestSupport.idleUntil under a time limit.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.start;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.amap.api.location.AMapLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Help centre, its answers and the customer-service points. */
@RunWith(RobolectricTestRunner.class)
public class HelpServiceTest {

    @Before
    public void setUp() {
        // The backend is awaited first, then reset, then the login is stored, so every test begins
        // from the same backend state and the same signed-in member.
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
    }

    @Test
    public void helpSwitchesTabsOpensAnswersServiceAndPhones() {
        final HelpActivity a = start(HelpActivity.class, null);
        // After the img3 tab is chosen, lin_yajin shows and lin_cheliang is GONE; img_bott1 turns
        // INVISIBLE, which keeps its layout space, so the assertion tells it apart from GONE.
        a.findViewById(R.id.img3).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_yajin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lin_cheliang).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.img_bott1).getVisibility());

        // tv_lin12 passes "12" as whichquestion, and HelpDetActivity turns that number into the
        // page name, so "12" gives question12.html.
        a.findViewById(R.id.tv_lin12).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call at the help_kefu
        // click sees only the intent started after this one.
        Intent det = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpDetActivity.class.getName(), det.getComponent().getClassName());
        assertEquals("12", det.getStringExtra("whichquestion"));
        HelpDetActivity d = start(HelpDetActivity.class, det);
        assertEquals("http://app.example/static/help/question12.html", url(d, R.id.web_view));

        a.findViewById(R.id.help_kefu).performClick();
        Intent service = shadowOf(a).getNextStartedActivity();
        Activity screen = TestSupport.startResolved(service);
        assertEquals("在线客服", text(screen, android.R.id.title));
        assertEquals("13800000001", text(screen, android.R.id.summary));
        // The data extra carries a JSON list of key/value pairs; the logged-in number must appear
        // as the mobile_phone entry, the same value the resolved screen shows as its summary.
        assertTrue(service.getStringExtra("data").contains("{\"key\":\"mobile_phone\",\"value\":\"13800000001\"}"));

        // the phones arrive with getCustomer.json; the dialog lists them one a row
        final ListView[] phones = new ListView[1];
        // The click sits inside the condition, so each try opens a new dialog and reads its list
        // again until the numbers have loaded. The one-slot array hands the list out of the
        // lambda, because a captured local must be effectively final.
        TestSupport.idleUntil(() -> {
            a.findViewById(R.id.help_call).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            phones[0] = dialog.findViewById(R.id.phone_list);
            return phones[0].getAdapter().getCount() == 2;
        }, 10000);
        // Position 1 is the second row, so the second number is the one dialled; ACTION_DIAL opens
        // the dialer with the number rather than placing the call.
        phones[0].performItemClick(null, 1, 1);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188880000", dial.getDataString());
    }

    @Test
    public void serviceListsPointsOfLocatedCity() {
        ServiceActivity a = start(ServiceActivity.class, null);
        // A fix with city code 0571 goes straight into onLocationChanged, without waiting for the
        // location SDK, so the list is loaded for that city.
        AMapLocation fix = new AMapLocation("gps");
        fix.setCityCode("0571");
        a.onLocationChanged(fix);
        ListView list = a.findViewById(R.id.lv_custom_service);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3, 20000);
        // getView with a null convertView inflates a fresh row, so the first and last rows can be
        // read without the list being laid out; the first row's number field shows two numbers
        // joined by a comma.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("西湖运营点", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("4001112222,057188880000", ((TextView) first.findViewById(R.id.tv_number)).getText().toString());
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("微信客服", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
    }
}
