/*
 * Robolectric tests drive the bike fault-report and appeal screens against the running backend.
 * They check the UI (toasts, text views, started intents) and the records the backend stored. Each
 * test starts from reset state with a logged-in member, opens an activity with TestSupport.start
 * and waits with idleUntil until its server-loaded grid or list has appeared. It then presses save
 * through save(), which spaces taps out, and reads stored records back with last().
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.confirm;
import static com.alrenia.customer.TestSupport.rows;
import static com.alrenia.customer.TestSupport.start;
import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.alrenia.customer.zxing.activity.CaptureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bike fault reports, the appeal list, an appeal's progress, filing an appeal. */
@RunWith(RobolectricTestRunner.class)
public class HelpReportsTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
    }

    /**
     * Clicks the laid-out child at that index, passing the position also as the id, so the grid
     * must already have its children; this is why tests first wait on getChildCount.
     */
    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Taps on save more than a second apart (the screens drop faster taps). */
    static void save(Activity a) {
        // Pausing first keeps this tap more than a second after any earlier tap on save.
        pause();
        a.findViewById(R.id.btn_save).performClick();
        TestSupport.advance(100);
    }

    static void pause() {
        try {
            // 1050 ms stays safely above the one-second gap.
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of letting the next tap land too early.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the element at size - 1, the one appended most recently; an empty array makes
     * get(-1) throw.
     */
    static JsonObject last(String list) {
        JsonArray a = TestSupport.state().getAsJsonArray(list);
        return a.get(a.size() - 1).getAsJsonObject();
    }

    @Test
    public void faultIsReportedWithScannedBike() {
        CarProblemActivity a = start(CarProblemActivity.class, null);
        GridView grid = a.findViewById(R.id.gv_questions);
        // Waits until all five problem types have been loaded into the grid.
        TestSupport.idleUntil(() -> grid.getChildCount() == 5, 10000);
        a.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("carproblem", scan.getStringExtra("whichActivity"));
        // Feeds the scanner a URL result; the assertion below shows the screen takes its id
        // parameter as the bike code.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "http://www.bikeshare.example/public/download.html?id=100001"));
        assertEquals("100001", ((EditText) a.findViewById(R.id.et_bike_code)).getText().toString());
        // Grid positions 0 and 2 are stored as errortype "1,3", so types are sent 1-based and
        // comma-joined.
        tap(grid, 0);
        tap(grid, 2);
        ((EditText) a.findViewById(R.id.et_problem)).setText("锁打不开");
        // The four-character text gives the counter (4/150字).
        assertEquals("(4/150字)", ((TextView) a.findViewById(R.id.tv_word_limit)).getText().toString());
        save(a);
        confirm();
        TestSupport.idleUntil(a::isFinishing, 10000);
        JsonObject report = last("bikeErrors");
        assertEquals("100001", report.get("bikecode").getAsString());
        assertEquals("1,3", report.get("errortype").getAsString());
        assertEquals("锁打不开", report.get("description").getAsString());
    }

    @Test
    public void faultNeedsBikeTypeAndTextForOther() {
        CarProblemActivity a = start(CarProblemActivity.class, null);
        GridView grid = a.findViewById(R.id.gv_questions);
        TestSupport.idleUntil(() -> grid.getChildCount() == 5, 10000);
        save(a);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_bike_code)).setText("100001");
        save(a);
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        tap(grid, 4);
        save(a);
        assertEquals("请填写故障内容", ShadowToast.getTextOfLatestToast());
        tap(grid, 0);
        tap(grid, 1);
        // After taps on 4, 0 and 1, three types are selected, so the next tap triggers the limit
        // toast.
        pause();
        tap(grid, 2);
        assertEquals("最多选择三个", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appealsAreListedAndOneShowsItsProgress() {
        AppealActivity a = start(AppealActivity.class, null);
        ListView list = a.findViewById(R.id.xlv);
        // This member has two appeals; the row at index 1 is the rejected one.
        TestSupport.idleUntil(() -> rows(list) == 2, 10000);
        list.getAdapter().getView(1, null, list).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("REJECTED", detail.getStringExtra("appealstatus"));
        AppealDetailActivity d = start(AppealDetailActivity.class, detail);
        TextView type = d.findViewById(R.id.tv_appeal_type);
        TestSupport.idleUntil(() -> type.getText().length() > 0, 10000);
        assertEquals("计费有误", type.getText().toString());
        assertEquals("订单号：R20260101001", ((TextView) d.findViewById(R.id.tv_orderno)).getText().toString());
        assertEquals("理由：计费无误", ((TextView) d.findViewById(R.id.tv_appeal_reason)).getText().toString());
        assertEquals("申诉被拒绝", ((TextView) d.findViewById(R.id.tv_server_response)).getText().toString());
        d.findViewById(R.id.tv_contact_server).performClick();
        Intent service = shadowOf(d).getNextStartedActivity();
        // Resolves and starts the contact intent so the service screen's title and summary can be
        // read.
        Activity screen = TestSupport.startResolved(service);
        assertEquals("示例客服", text(screen, android.R.id.title));
        assertEquals("13800000001", text(screen, android.R.id.summary));
    }

    static DoAppealActivity doAppeal() {
        Intent i = new Intent().putExtra("orderno", "R20260105001").putExtra("orderid", "9005");
        DoAppealActivity a = start(DoAppealActivity.class, i);
        GridView grid = a.findViewById(R.id.gv_questions);
        // Waits for three appeal types with the first one preselected, so appealtype "1" is sent
        // without a tap.
        TestSupport.idleUntil(() -> grid.getChildCount() == 3 && grid.getChildAt(0).isSelected(), 10000);
        return a;
    }

    @Test
    public void appealIsFiled() {
        DoAppealActivity a = doAppeal();
        ((EditText) a.findViewById(R.id.et_problem)).setText("多扣了钱");
        save(a);
        confirm();
        TestSupport.idleUntil(a::isFinishing, 10000);
        JsonObject appeal = last("appeals");
        assertEquals("9005", appeal.get("orderid").getAsString());
        assertEquals("1", appeal.get("appealtype").getAsString());
        assertEquals("多扣了钱", appeal.get("reason").getAsString());
        assertEquals("WAIT", appeal.get("appealstatus").getAsString());
    }

    @Test
    public void appealNeedsTypeAndReasonForOther() {
        DoAppealActivity a = doAppeal();
        GridView grid = a.findViewById(R.id.gv_questions);
        // Tapping the preselected entry clears it, leaving no type selected.
        tap(grid, 0);
        save(a);
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        // Position 2, the last entry, needs a written reason.
        tap(grid, 2);
        save(a);
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The count of two is unchanged, so neither refused save reached the backend.
        assertEquals(2, TestSupport.state().getAsJsonArray("appeals").size());
    }
}
