/*
 * Robolectric tests for the user centre, the personal info screen and WeChat binding. The user
 * centre test checks the menu for a verified member, an unverified member and a logged-out user,
 * and sends a wallet result back to it. The info tests check the member fields and each row's
 * target screen. The binding test swaps the screen's WeChat API for a recording proxy, answers
 * through WXEntryActivity and checks the backend openid. setUp does not log in, so each test
 * chooses the member itself.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.confirm;
import static com.alrenia.customer.TestSupport.member;
import static com.alrenia.customer.TestSupport.started;
import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.alrenia.customer.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** User centre (UserActivity, UserMenuAdapter) and personal info (CustomerInfoActivity) with WeChat binding. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
    }


    /**
     * The isload extra selects between the logged-in centre (true) and the login prompt (false).
     */
    static UserActivity user(boolean isload) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("isload", isload);
        return Robolectric.buildActivity(UserActivity.class, in).setup().get();
    }

    @Test
    public void userCentreShowsMemberAndOpensMenuScreens() {
        TestSupport.login("13800000001", "tok-verified");
        UserActivity a = user(true);
        RecyclerView menu = a.findViewById(R.id.rv_user_tools);
        // Name, menu and balance all load asynchronously, so the wait needs all three: the phone
        // as the name, six menu rows and ￥50.0 on the first row.
        TestSupport.idleUntil(() -> text(a, R.id.btn_login).equals("13800000001") && menu.getChildCount() == 6
                && ((TextView) menu.getChildAt(0).findViewById(R.id.tv_money)).getText().toString().equals("￥50.0"), 10000);
        assertFalse(a.findViewById(R.id.btn_login).isClickable());
        assertEquals(View.GONE, a.findViewById(R.id.iv_status).getVisibility());
        // Expected targets by menu position. The loop taps row i and checks the next started
        // screen before tapping the next row.
        String[] screens = {"MyWalletActivity", "VoucherActivity", "RentRecordActivity", "WXEntryActivity",
                "JoinActivity", "SettingActivity"};
        Intent[] started = new Intent[6];
        for (int i = 0; i < 6; i++) {
            menu.getChildAt(i).performClick();
            started[i] = started(a, screens[i]);
        }
        // The wallet row passes the member's deposit (199.0) and the settings row passes custid
        // "1".
        assertEquals(199.0, started[0].getDoubleExtra("depositMoney", 0), 0.001);
        assertEquals("1", started[5].getStringExtra("custid"));
        Intent back = new Intent().putExtra("moneyTotal", 80.5);
        // Returning a moneyTotal of 80.5 from the wallet makes the first row show ￥80.5 without
        // another backend load.
        shadowOf(a).receiveResult(started[0], Activity.RESULT_OK, back);
        TestSupport.idleUntil(() -> ((TextView) menu.getChildAt(0).findViewById(R.id.tv_money)).getText().toString()
                .equals("￥80.5"), 5000);
        a.findViewById(R.id.iv_user_image).performClick();
        started(a, "CustomerInfoActivity");
    }

    @Test
    public void userCentreForUnverifiedOrLoggedOut() {
        TestSupport.login("13800000002", "tok-new");
        UserActivity a = user(true);
        RecyclerView menu = a.findViewById(R.id.rv_user_tools);
        TestSupport.idleUntil(() -> text(a, R.id.btn_login).equals("13800000002") && menu.getChildCount() == 6, 10000);
        // For the unverified member the status mark is visible, and the first row opens
        // verification with priority "0" in place of the wallet.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_status).getVisibility());
        menu.getChildAt(0).performClick();
        assertEquals("0", started(a, "VerifyInfoActivity").getStringExtra("priority"));

        // With isload false the button reads as a login prompt. Tapping it opens LoginActivity and
        // finishes the centre.
        UserActivity out = user(false);
        assertEquals("登录/注册", text(out, R.id.btn_login));
        out.findViewById(R.id.btn_login).performClick();
        started(out, "LoginActivity");
        assertTrue(out.isFinishing());
    }

    @Test
    public void customerInfoShowsDetailsAndOpensRows() {
        TestSupport.login("13800000001", "tok-verified");
        CustomerInfoActivity a = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
        TestSupport.idleUntil(() -> text(a, R.id.tv_phone).equals("13800000001"), 10000);
        assertEquals("张三", text(a, R.id.tv_nickname));
        assertEquals("已认证", text(a, R.id.tv_verify));
        assertEquals("未认证", text(a, R.id.tv_student));
        assertEquals("100", text(a, R.id.tv_credit));
        assertEquals("未绑定", text(a, R.id.tv_bindwx));
        // The verify and student rows both open AllVerifyActivity, so each check consumes one
        // started intent in turn.
        a.findViewById(R.id.rl_verify).performClick();
        started(a, "AllVerifyActivity");
        a.findViewById(R.id.rl_student).performClick();
        started(a, "AllVerifyActivity");
        a.findViewById(R.id.rl_credit).performClick();
        started(a, "ShowCreditActivity");
        a.findViewById(R.id.rl_bind_phone).performClick();
        // Phone binding is started for result with request code 1. An OK result logs the user out:
        // LoginActivity starts, this screen finishes and the stored token becomes "".
        ShadowActivity.IntentForResult phone = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, phone.requestCode);
        shadowOf(a).receiveResult(phone.intent, Activity.RESULT_OK, new Intent());
        started(a, "LoginActivity");
        assertTrue(a.isFinishing());
        assertEquals("", MyApplication.getApp().getSp().getString("token", ""));
    }

    @Test
    public void weChatBindThroughEntryAndUnbind() throws Exception {
        TestSupport.login("13800000001", "tok-verified");
        ActivityController<CustomerInfoActivity> c = Robolectric.buildActivity(CustomerInfoActivity.class).setup();
        CustomerInfoActivity a = c.get();
        TestSupport.idleUntil(() -> text(a, R.id.tv_bindwx).equals("未绑定"), 10000);
        List<BaseReq> sent = new ArrayList<>();
        // The private api field is replaced by a dynamic proxy. sendReq records its request and
        // answers true, and every other method answers false, so the test can read the auth
        // request without a real WeChat client.
        Field api = CustomerInfoActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(a, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, m, args) -> m.getName().equals("sendReq") && sent.add((BaseReq) args[0])));
        a.findViewById(R.id.rl_bindwx).performClick();
        // The auth request carries state "bindwx", and the screen sets BaseActivity.isWeiXin,
        // which the entry screen needs to treat the reply as a binding.
        assertEquals("bindwx", ((SendAuth.Req) sent.get(0)).state);
        assertTrue(BaseActivity.isWeiXin);

        // WeChat answers the auth request through WXEntryActivity
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-1";
        resp.state = "bindwx";
        // A successful reply with state "bindwx" makes the entry screen bind the returned code as
        // the member's openid, toast success and finish.
        wx.onResp(resp);
        TestSupport.idleUntil(wx::isFinishing, 10000);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wx-code-1", member(0).get("openid").getAsString());

        // Pausing and resuming makes the info screen reload, so it shows the bound state and
        // unbind can be tested.
        c.pause().resume();
        TestSupport.idleUntil(() -> text(a, R.id.tv_bindwx).equals("解绑"), 10000);
        a.findViewById(R.id.rl_bindwx).performClick();
        // Unbinding asks for confirmation first, and the backend openid is cleared to "".
        confirm();
        TestSupport.idleUntil(() -> text(a, R.id.tv_bindwx).equals("未绑定"), 10000);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", member(0).get("openid").getAsString());
    }
}
