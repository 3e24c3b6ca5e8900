/*
 * Drives LoginActivity under Robolectric against the backend reached through TestSupport: SMS
 * login after passing an image captcha, the one-minute resend block, input checks, the first-start
 * privacy dialog and its links, and WeChat login completed in WXEntryActivity. Every test opens a
 * fresh activity after setUp has waited for the backend, cleared MyApplication.isMinute and stored
 * "yinsizhi" as "1". The SMS helpers chain together: captchaDialog types the phone and waits for
 * the captcha image, readCaptcha reads its digits from the bitmap's pixels, and sendSms submits
 * them and waits until isMinute turns true. Native graphics mode gives readCaptcha real pixels to
 * sample.
 */
package com.alrenia.customer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.alrenia.customer.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity: SMS login with the image captcha, its checks, the privacy dialog and WeChat login (with WXEntryActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginSmsTest {
    /**
     * The number the SMS code is sent to and read back from through TestSupport.lastSms; the login
     * test expects it stored as membername.
     */
    static final String PHONE = "13800000001";
    /** The WeChat app's signing certificate, which the SDK checks before it hands a request over. */
    static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836" +
            "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c" +
            "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603" +
            "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365" +
            "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433" +
            "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713" +
            "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043" +
            "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263" +
            "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a" +
            "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6" +
            "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba" +
            "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302" +
            "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458" +
            "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9" +
            "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914" +
            "99";

    /**
     * The privacy test removes "yinsizhi" to make its dialog appear, so with the key set here the
     * other tests open LoginActivity without that dialog.
     */
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        // isMinute is a static flag, so a send in an earlier test would otherwise still block the
        // send button here.
        MyApplication.isMinute = false;
        MyApplication.getApp().getSp().edit().putString("yinsizhi", "1").commit();
    }

    private LoginActivity open() {
        // setup() runs the activity through create, start and resume before it is returned, so its
        // views are ready to be clicked.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Opens the captcha dialog for phone and waits for its image. */
    static Dialog captchaDialog(LoginActivity a, String phone) {
        a.etPhone.setText(phone);
        a.btnSendMsg.performClick();
        // The captcha image loads asynchronously; the helper waits up to 10 s for img_psw to get a
        // drawable before taking the latest dialog as the captcha dialog.
        TestSupport.idleUntil(() -> a.img_psw.getDrawable() != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** Reads the seven-segment digits the stand-in draws (16 px per digit). */
    static String readCaptcha(Bitmap bm) {
        // One sampling point per segment bit s, as (x inside the 16-px digit cell, y).
        int[][] at = {{8, 3}, {13, 8}, {13, 20}, {8, 24}, {2, 20}, {2, 8}, {8, 14}};
        // masks[d] is the dark-segment pattern that reads as digit d.
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        StringBuilder code = new StringBuilder();
        // The digit count is the width divided by 16 with any remainder dropped, so a 64-px-wide
        // image yields four cells.
        for (int i = 0; i < bm.getWidth() / 16; i++) {
            int mask = 0;
            for (int s = 0; s < 7; s++) {
                // A dark sample (red below 128) sets bit s; for the third cell (i = 2), bit 1 is
                // sampled at x = 32 + 13 = 45, y = 8.
                if (Color.red(bm.getPixel(16 * i + at[s][0], at[s][1])) < 128) mask |= 1 << s;
            }
            // A pattern that matches no entry appends nothing, so the returned string can be
            // shorter than the number of cells.
            for (int d = 0; d < 10; d++) {
                if (masks[d] == mask) code.append(d);
            }
        }
        return code.toString();
    }

    /** Passes the captcha and waits until the code is sent. */
    static void sendSms(LoginActivity a, String phone) {
        Dialog d = captchaDialog(a, phone);
        // The code typed into the dialog is read from the displayed bitmap itself.
        a.img_edit.setText(readCaptcha(((BitmapDrawable) a.img_psw.getDrawable()).getBitmap()));
        d.findViewById(R.id.button_buy).performClick();
        // isMinute turning true is the sign that the code was sent and the one-minute block has
        // begun.
        TestSupport.idleUntil(() -> MyApplication.isMinute, 10000);
    }

    @Test
    public void smsLoginStoresTokenAndOpensMain() {
        LoginActivity a = open();
        sendSms(a, PHONE);
        // Takes the code the backend recorded for PHONE.
        a.etPswd.setText(TestSupport.lastSms(PHONE));
        // Without the agreement box ticked, confirming stops at the agreement toast, as
        // mistakesAreCaught shows.
        a.cbAgreement.setChecked(true);
        // The code went to PHONE: with another number typed it logs no one in.
        a.etPhone.setText("13800000002");
        a.btnConfirm.performClick();
        // The wrong number is refused with a toast and leaves no token in the preferences.
        TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("", a.sp.getString("token", ""));
        a.etPhone.setText(PHONE);
        a.btnConfirm.performClick();
        // The login result arrives asynchronously, so the test waits until an activity start is
        // queued before checking that it is MainActivity.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("tok-verified", a.sp.getString("token", ""));
        assertEquals(PHONE, a.sp.getString("membername", ""));
        // A successful login also finishes the login screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void resendIsBlockedForAMinute() {
        LoginActivity a = open();
        sendSms(a, PHONE);
        // Right after a send, the button is disabled.
        assertFalse(a.btnSendMsg.isEnabled());
        // performClick still reaches the click handler on the disabled button, which answers with
        // the do-not-resend toast.
        a.btnSendMsg.performClick();
        assertEquals("一分钟之内请不要重复发送验证码", ShadowToast.getTextOfLatestToast());
        // After 60 s the block ends: isMinute is cleared and the button shows the resend label.
        TestSupport.advance(60000);
        assertFalse(MyApplication.isMinute);
        assertEquals("重新发送", a.btnSendMsg.getText().toString());
    }

    @Test
    public void mistakesAreCaught() {
        LoginActivity a = open();
        // A seven-digit number is refused before any captcha dialog opens.
        a.etPhone.setText("1380000");
        a.btnSendMsg.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        Dialog d = captchaDialog(a, PHONE);
        // Submitting an empty captcha is caught locally and shown in tv_error.
        d.findViewById(R.id.button_buy).performClick();
        assertEquals("请输入图形验证码", a.tv_error.getText().toString());
        assertEquals(View.VISIBLE, a.tv_error.getVisibility());
        a.img_edit.setText("wrong");
        d.findViewById(R.id.button_buy).performClick();
        // A wrong captcha is checked by the backend; the dialog stays open and no SMS goes out, so
        // isMinute stays false.
        TestSupport.idleUntil(() -> "图形验证码错误".equals(a.tv_error.getText().toString()), 10000);
        assertTrue(d.isShowing());
        assertFalse(MyApplication.isMinute);

        a.btnConfirm.performClick();
        // Confirming with an empty code field is refused first.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        a.etPswd.setText("123456");
        a.btnConfirm.performClick();
        // The agreement toast is posted to the main looper, so the looper is idled before the
        // toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("尊敬的用户，你需要详细阅读并勾选"));
    }

    @Test
    public void firstStartShowsPrivacyDialogWithLinks() {
        MyApplication.getApp().getSp().edit().remove("yinsizhi").commit();
        LoginActivity a = open();
        // Opening the screen writes "1" back to "yinsizhi" as the dialog is shown.
        assertEquals("1", a.sp.getString("yinsizhi", ""));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView text = d.findViewById(R.id.tv_update);
        // The dialog text holds clickable spans in order: the first opens RentAgreactivity, the
        // second SettingYinsiActivity.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals(RentAgreactivity.class.getName(), agreement.getComponent().getClassName());
        // From the dialog the agreement page gets login "2"; the link on the login page itself
        // passes "1".
        assertEquals("2", agreement.getStringExtra("login"));
        links[1].onClick(text);
        assertEquals(SettingYinsiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        d.findViewById(R.id.tv_ok).performClick();
        assertFalse(d.isShowing());

        a.tvAgreement.performClick();
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("login"));
        a.tvYinsi.performClick();
        assertEquals(SettingYinsiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatLoginThroughTheSdk() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature(WECHAT_CERT)};
        // Registers a com.tencent.mm package signed with WECHAT_CERT, so the WeChat SDK finds the
        // app installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        LoginActivity a = open();
        a.btn_wx.performClick();
        // The SDK starts the WeChat app from the application context, so the intent is read from
        // the application's started activities, not the activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        // Rebuilds the auth request from the intent's extras to check its scope and state.
        SendAuth.Req req = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("loginwx", req.state);
        assertTrue(BaseActivity.isWeiXin);
        // The login screen finishes as soon as the request has been sent.
        assertTrue(a.isFinishing());

        // The WeChat app's part: it answers through the SDK's channel, as the app package com.tencent.mm.
        TestSupport.set("members.1.openid", "\"wx-code-3\"");
        // A one-element array lets the anonymous context below record the intent it is handed.
        Intent[] answer = new Intent[1];
        // A context that reports itself as the WeChat package and captures startActivity instead
        // of launching anything.
        ContextWrapper wechat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                answer[0] = intent;
            }
        };
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response echoes the request's state, as a real answer to this request would.
        resp.state = req.state;
        resp.code = "wx-code-3";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.launchMode = 1;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send builds the answer intent and passes it to wechat.startActivity, which stores it in
        // answer[0].
        MMessageActV2.send(wechat, args);
        answer[0].putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Starts WXEntryActivity with the captured intent, as it would be launched with the
        // answer.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup().get();
        TestSupport.idleUntil(entry::isFinishing, 10000);
        // This class's setUp never calls TestSupport.reset, so the backend is reset here after the
        // openid change.
        TestSupport.reset();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", entry.sp.getString("membername", ""));
        assertEquals("tok-new", entry.sp.getString("token", ""));
    }
}
