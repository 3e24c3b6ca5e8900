/*
 * Robolectric tests for the credit screens: the summary with its latest log rows and links, the
 * empty case for a new member, and the paged credit history. Rows are counted through rows, which
 * removes ListView's header and footer wrapper so counts cover data rows only.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.started;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.TestSupport.url;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My credit (ShowCreditActivity), its rules page and the paged credit history (CreditDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class UserCreditTest {
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added.
     * Unwrapping it keeps those views out of getCount, so a count of 15 means 15 data rows.
     */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @Test
    public void showCreditListsLatestLogAndOpensRulesAndHistory() {
        TestSupport.login("13800000001", "tok-verified");
        ShowCreditActivity a = Robolectric.buildActivity(ShowCreditActivity.class).setup().get();
        ListView list = a.findViewById(R.id.sr_list);
        // The verified member's log fills 15 rows. The first row is expected to be the real-name
        // verification entry.
        TestSupport.idleUntil(() -> rows(list).getCount() == 15, 10000);
        assertEquals("100", text(a, R.id.tv_mycredit));
        View row = rows(list).getView(0, null, list);
        assertEquals("实名认证", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("2026-11-16 08:00:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        a.findViewById(R.id.sr_more).performClick();
        started(a, "CreditDetailActivity");
        a.findViewById(R.id.sr_intudence).performClick();
        // The rules screen is built from the intent the summary started, so it receives whatever
        // extras the link passes.
        ShowCreditXieYiActivity rules = Robolectric.buildActivity(ShowCreditXieYiActivity.class,
                started(a, "ShowCreditXieYiActivity")).setup().get();
        assertEquals("http://app.example/static/help/creditrules.html", url(rules, R.id.web_view));
    }

    @Test
    public void showCreditHidesAnEmptyLog() {
        TestSupport.login("13800000002", "tok-new");
        ShowCreditActivity a = Robolectric.buildActivity(ShowCreditActivity.class).setup().get();
        // A member with no log hides both the list area and the more link.
        TestSupport.idleUntil(() -> a.findViewById(R.id.rs_rel).getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, a.findViewById(R.id.sr_more).getVisibility());
    }

    @Test
    public void creditHistoryLoadsMoreAndRefreshes() {
        TestSupport.login("13800000001", "tok-verified");
        CreditDetailActivity a = Robolectric.buildActivity(CreditDetailActivity.class).setup().get();
        ListView list = a.findViewById(R.id.record_list);
        TestSupport.idleUntil(() -> rows(list).getCount() == 15, 10000);
        // Load-more is expected to add one row to the first page of 15, giving 16. Time is
        // advanced 1000 ms first so work the screen posts with a delay can run before the wait.
        a.onLoadMore();
        TestSupport.advance(1000);
        TestSupport.idleUntil(() -> rows(list).getCount() == 16, 10000);
        // Refresh replaces the list with the first page rather than appending to it, so the count
        // returns to 15.
        a.onRefresh();
        TestSupport.advance(1000);
        TestSupport.idleUntil(() -> rows(list).getCount() == 15, 10000);
    }
}
