package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SettingActivity and the pages it opens: about, agreements, privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent == null ? new Intent(RuntimeEnvironment.getApplication(), c) : intent).setup().get();
    }

    private SettingActivity settings() {
        return open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("custid", "1"));
    }


    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowVersionAndOpenTheirPages() {
        SettingActivity a = settings();
        assertEquals("V:1.0", text(a, R.id.tv_version));
        a.tvAgreement.performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertNull(agreement.getStringExtra("login"));
        RentAgreactivity page = open(RentAgreactivity.class, agreement);
        assertEquals("用户协议", text(page, R.id.tv_toolbar));
        assertEquals("http://app.bikeapp.example/static/help/agreement.html", url(page));
        a.tvRecharge.performClick();
        assertEquals(RechargeAgreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.tvAboutUs.performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanCacheAndUpdateCheck() {
        SettingActivity a = settings();
        a.tvClean.performClick();
        TestSupport.idleUntil(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        a.tvUpdate.performClick();
        TestSupport.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void callServiceDialsTheOperatorsPhone() throws Exception {
        SettingActivity a = settings();
        java.lang.reflect.Field tel = SettingActivity.class.getDeclaredField("servicetel");
        tel.setAccessible(true);
        TestSupport.idleUntil(() -> {
            try {
                return !"".equals(tel.get(a));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10000);
        a.tvContactUs.performClick();
        confirm();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001112222,057188880000", dial.getData().toString());
    }

    @Test
    public void logoutClearsPrefsAndOpensLogin() {
        TestSupport.login("13800000001", "tok-verified");
        SettingActivity a = settings();
        a.btnSave.performClick();
        confirm();
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.sp.getAll().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void staticAndWebPages() {
        AboutUsActivity about = open(AboutUsActivity.class, null);
        assertEquals("关于我们", text(about, R.id.tv_toolbar));
        assertEquals("V1.0", text(about, R.id.tv_version));
        assertEquals("关于我们", open(SettingAboutActivity.class, null).toolbar.getTitle().toString());
        assertEquals("法律条款", open(SettingLawActivity.class, null).toolbar.getTitle().toString());
        RentAgreactivity terms = open(RentAgreactivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RentAgreactivity.class).putExtra("login", "1"));
        assertEquals("骑行宝租车服务条款", text(terms, R.id.tv_toolbar));
        assertEquals("http://app.bikeapp.example/static/help/recharge.html", url(open(RechargeAgreActivity.class, null)));
        SettingYinsiActivity privacy = open(SettingYinsiActivity.class, null);
        assertEquals("隐私政策", text(privacy, R.id.tv_toolbar));
        assertEquals("http://app.bikeapp.example/static/help/privacy.html", url(privacy));
        assertFalse(privacy.isFinishing());
    }
}
