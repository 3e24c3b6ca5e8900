package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.rows;
import static com.alrenia.customer.TestSupport.start;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices, activity notices, the message screen and feedback. */
@RunWith(RobolectricTestRunner.class)
public class HelpMessagesTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
    }

    @Test
    public void noticesArePagedAndOneIsShown() {
        MessActivity a = start(MessActivity.class, null);
        assertTrue(MyApplication.getApp().getSp().getLong("readtime", 0) > 0);
        ListView list = a.findViewById(R.id.message_list);
        TestSupport.idleUntil(() -> rows(list) == 5, 10000);
        a.onLoadMore();
        TestSupport.advance(1000);
        TestSupport.idleUntil(() -> rows(list) == 6, 10000);
        list.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("系统维护", ((TextView) dialog.findViewById(R.id.iv_title)).getText().toString());
        assertEquals("今晚0点系统维护", ((TextView) dialog.findViewById(R.id.iv_content)).getText().toString());

        assertEquals("消息", text(start(MessageActivity.class, null), R.id.tv_toolbar));
    }

    @Test
    public void activityNoticesArePagedAndOneWithLinkOpensItsPage() {
        for (int i = 0; i < 4; i++) {
            TestSupport.set("notices." + i + ".noticetype", "\"ACTIVITY\"");
        }
        MessRedActivity a = start(MessRedActivity.class, null);
        ListView list = a.findViewById(R.id.message_list);
        TestSupport.idleUntil(() -> rows(list) == 5, 10000);
        TestSupport.loadMoreOfflineThenOnline(a);
        TestSupport.idleUntil(() -> rows(list) == 6, 10000);
        list.performItemClick(null, 5, 5);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowLingQuanActivity.class.getName(), page.getComponent().getClassName());
        ShowLingQuanActivity p = start(ShowLingQuanActivity.class, page);
        assertEquals("http://app.example/static/activity/coupon.html", url(p, R.id.web_view));
    }

    @Test
    public void feedbackIsSent() {
        MyApplication.getApp().getSp().edit().putString("id", "1").commit();
        SuggestionsActivity a = start(SuggestionsActivity.class, null);
        ((EditText) a.findViewById(R.id.et_suggestion)).setText("希望增加车辆");
        a.findViewById(R.id.btn_submit).performClick();
        TestSupport.idleUntil(a::isFinishing, 10000);
        JsonArray sent = TestSupport.state().getAsJsonArray("suggestions");
        assertEquals("希望增加车辆", sent.get(0).getAsJsonObject().get("info").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        SuggestionsActivity a = start(SuggestionsActivity.class, null);
        a.findViewById(R.id.btn_submit).performClick();
        TestSupport.advance(100);
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(0, TestSupport.state().getAsJsonArray("suggestions").size());
    }
}
