/*
 * Robolectric tests for the SMS-code flows: quick login, SMSActivity in the modes chosen by its
 * isSMS extra, and the two-step phone change from ChangePhoneActivity to NewPhoneActivity. Each
 * flow waits for the code-sent toast, types the code TestSupport.lastSms reports for the number,
 * and checks prefs, result codes and the backend's member record found through member. The backend
 * is reset after each test, and MyApplication.isMinute is cleared before each one.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.start;
import static com.alrenia.customer.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** QuickLoginActivity, SMSActivity (register / bind push id) and the phone change (ChangePhone → NewPhone). */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        // isMinute is static on MyApplication, so it is set to false before each test.
        MyApplication.isMinute = false;
    }

    @After
    public void tearDown() {
        // Members registered and phones changed by a test are reset afterwards, so the next test
        // sees none of them.
        TestSupport.reset();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitToast(String text) {
        // Waits up to 10 s until the latest toast shows exactly the given text.
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Opens the SMS check in mode isSMS for username, types the code it sent and waits for the screen to close. */
    private static SMSActivity checkSms(String username, String password, int isSMS) {
        // The push SDK is started first, so SMSActivity has a client id to bind to the member.
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        SMSActivity a = start(SMSActivity.class, intent(SMSActivity.class)
                .putExtra("username", username).putExtra("password", password).putExtra("isSMS", isSMS));
        waitToast("验证码已发送");
        type(a, R.id.et_verify, TestSupport.lastSms(username));
        click(a, R.id.btn_next);
        // The screen finishing is the sign that the backend accepted the code.
        TestSupport.idleUntil(a::isFinishing, 10000);
        return a;
    }

    private static JsonObject member(String key, String value) {
        for (JsonElement e : TestSupport.state().getAsJsonArray("members")) {
            // Returns the first member whose field key holds value, or null when none does.
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void quickLoginBySms() {
        // The token saved in prefs must be the one the backend holds for this number, and the
        // number is saved as membername.
        QuickLoginActivity a = start(QuickLoginActivity.class, intent(QuickLoginActivity.class));
        type(a, R.id.et_username, "13800000001");
        click(a, R.id.tv_verify);
        waitToast("验证码已发送");
        type(a, R.id.et_verify, TestSupport.lastSms("13800000001"));
        click(a, R.id.btn_next);
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("tok-verified", a.sp.getString("token", ""));
        assertEquals("13800000001", a.sp.getString("membername", ""));
    }

    @Test
    public void smsCheckRegistersAndBindsPushId() {
        // Mode 1 with a new number registers it: the member's memberid must equal the id saved in
        // prefs, and its getuicid must be this device's push client id.
        SMSActivity a = checkSms("13900000031", "pw1", 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13900000031", a.sp.getString("username", ""));
        JsonObject m = member("membername", "13900000031");
        assertEquals(a.sp.getString("id", ""), m.get("memberid").getAsString());
        assertEquals(PushManager.getInstance().getClientid(a), m.get("getuicid").getAsString());
    }

    @Test
    public void smsCheckModifiesThePassword() {
        // Mode 2 on an existing member replaces its password with the one passed in and binds the
        // push id as well.
        SMSActivity a = checkSms("13800000002", "new-pw", 2);
        JsonObject m = member("membername", "13800000002");
        assertEquals("new-pw", m.get("password").getAsString());
        assertEquals(PushManager.getInstance().getClientid(a), m.get("getuicid").getAsString());
    }

    @Test
    public void smsCheckRefusesWrongCodeAndLogsOutAnUnknownMember() {
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        TestSupport.login("13800000001", "tok-verified");
        // Mode 3 is opened with an id of 999 for a signed-in member; a wrong code first gives the
        // wrong-code toast and leaves the screen open.
        SMSActivity a = start(SMSActivity.class, intent(SMSActivity.class)
                .putExtra("username", "13800000001").putExtra("isSMS", 3).putExtra("id", "999"));
        waitToast("验证码已发送");
        type(a, R.id.et_verify, "000000");
        click(a, R.id.btn_next);
        waitToast("验证码错误");
        // The right code then passes the check, but the account is reported as faulty, so the
        // screen opens LoginActivity and empties the token.
        type(a, R.id.et_verify, TestSupport.lastSms("13800000001"));
        click(a, R.id.btn_next);
        waitToast("账号异常,请重新登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", a.sp.getString("token", ""));
    }

    @Test
    public void changePhoneChecksOldThenBindsNew() {
        TestSupport.login("13800000002", "tok-new");
        ChangePhoneActivity old = start(ChangePhoneActivity.class, intent(ChangePhoneActivity.class));
        assertEquals("13800000002", ((TextView) old.findViewById(R.id.tv_username)).getText().toString());
        click(old, R.id.tv_verify);
        waitToast("验证码已发送");
        type(old, R.id.et_verify, TestSupport.lastSms("13800000002"));
        click(old, R.id.btn_next);
        TestSupport.idleUntil(old::isFinishing, 10000);
        // The intent ChangePhoneActivity started on success is the one that opens
        // NewPhoneActivity.
        NewPhoneActivity a = start(NewPhoneActivity.class, shadowOf(old).getNextStartedActivity());
        type(a, R.id.et_username, "13900000032");
        click(a, R.id.tv_verify);
        // No toast is waited for here; the wait ends once the backend has sent a code to the new
        // number.
        TestSupport.idleUntil(() -> TestSupport.lastSms("13900000032") != null, 10000);
        type(a, R.id.et_verify, TestSupport.lastSms("13900000032"));
        click(a, R.id.btn_next);
        waitToast("变更成功");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13900000032", shadowOf(a).getResultIntent().getStringExtra("username"));
        assertEquals("13900000032", a.sp.getString("membername", ""));
        // The member found under the new number still has the old token, so the same account was
        // renamed rather than a new one made.
        assertEquals("tok-new", member("membername", "13900000032").get("token").getAsString());
    }

    @Test
    public void phoneChangeRefusesWrongCodeAndEmptyPhone() {
        TestSupport.login("13800000002", "tok-new");
        ChangePhoneActivity old = start(ChangePhoneActivity.class, intent(ChangePhoneActivity.class));
        type(old, R.id.et_verify, "000000");
        click(old, R.id.btn_next);
        waitToast("验证码错误");
        // A wrong code leaves ChangePhoneActivity open.
        assertFalse(old.isFinishing());
        NewPhoneActivity a = start(NewPhoneActivity.class, intent(NewPhoneActivity.class));
        // With the number field empty, the verify click refuses at once with a toast, before any
        // request.
        click(a, R.id.tv_verify);
        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
    }
}
