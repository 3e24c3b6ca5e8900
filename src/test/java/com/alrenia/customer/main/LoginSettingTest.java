/*
 * Robolectric tests for SettingActivity and the pages it links to: agreements, recharge terms,
 * about, law and privacy pages, plus cache cleaning, the update check, the service call and
 * logout. settings starts the screen with a custid extra of 1. Pages are checked by their toolbar
 * text and by the URL their web view loaded, read through TestSupport.url. setUp only waits for
 * the backend, and the logout test stores its own login.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.confirm;
import static com.alrenia.customer.TestSupport.start;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SettingActivity and the pages it opens: about, agreements, privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
    }

    private SettingActivity settings() {
        return start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("custid", "1"));
    }

    @Test
    public void settingsShowVersionAndOpenTheirPages() {
        SettingActivity a = settings();
        assertEquals("V:1.0", text(a, R.id.tv_version));
        // The agreement intent carries no login extra, so RentAgreactivity shows the
        // user-agreement title and agreement.html; with login set to "1" the same activity shows
        // the rental terms title instead.
        a.tvAgreement.performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertNull(agreement.getStringExtra("login"));
        RentAgreactivity page = start(RentAgreactivity.class, agreement);
        assertEquals("用户协议", text(page, R.id.tv_toolbar));
        assertEquals("http://app.bikeapp.example/static/help/agreement.html", url(page, R.id.web_view));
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
        // The update check must end with the latest-version toast, and the latest dialog is the
        // ProgressDialog it showed while checking.
        a.tvUpdate.performClick();
        TestSupport.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void callServiceDialsTheOperatorsPhone() throws Exception {
        SettingActivity a = settings();
        // servicetel is private and is filled from the backend, so it is read by reflection until
        // it is no longer empty before the call button is pressed.
        java.lang.reflect.Field tel = SettingActivity.class.getDeclaredField("servicetel");
        tel.setAccessible(true);
        TestSupport.idleUntil(() -> {
            try {
                return !"".equals(tel.get(a));
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so a failed read becomes a test
                // failure.
                throw new AssertionError(e);
            }
        }, 10000);
        a.tvContactUs.performClick();
        confirm();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries both numbers of the operator joined by a comma, the same string the
        // service list shows.
        assertEquals("tel:4001112222,057188880000", dial.getData().toString());
    }

    @Test
    public void logoutClearsPrefsAndOpensLogin() {
        TestSupport.login("13800000001", "tok-verified");
        SettingActivity a = settings();
        a.btnLogout.performClick();
        confirm();
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logout empties all prefs, not just the token, and the settings screen finishes.
        assertTrue(a.sp.getAll().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void staticAndWebPages() {
        AboutUsActivity about = start(AboutUsActivity.class, null);
        assertEquals("关于我们", text(about, R.id.tv_toolbar));
        assertEquals("V1.0", text(about, R.id.tv_version));
        // These two pages are checked through their toolbar field's title rather than a text view.
        assertEquals("关于我们", start(SettingAboutActivity.class, null).toolbar.getTitle().toString());
        assertEquals("法律条款", start(SettingLawActivity.class, null).toolbar.getTitle().toString());
        RentAgreactivity terms = start(RentAgreactivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RentAgreactivity.class).putExtra("login", "1"));
        assertEquals("骑行宝租车服务条款", text(terms, R.id.tv_toolbar));
        assertEquals("http://app.bikeapp.example/static/help/recharge.html", url(start(RechargeAgreActivity.class, null), R.id.web_view));
        SettingYinsiActivity privacy = start(SettingYinsiActivity.class, null);
        assertEquals("隐私政策", text(privacy, R.id.tv_toolbar));
        assertEquals("http://app.bikeapp.example/static/help/privacy.html", url(privacy, R.id.web_view));
        // The privacy page must stay open once it has loaded.
        assertFalse(privacy.isFinishing());
    }
}
