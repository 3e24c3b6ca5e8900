/*
 * Robolectric tests for WXEntryActivity in its two roles: the invite screen with its share buttons
 * and rules page, and the WeChat SDK entry that receives onReq and onResp. The auth helper feeds a
 * successful SendAuth response with a given state and code and waits until the activity finishes.
 * Outcomes are read from started intents, toasts, log entries and isFinishing.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.start;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.alrenia.customer.wxapi.ShowFromWXActivity;
import com.alrenia.customer.wxapi.Util;
import com.alrenia.customer.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends (WeChat, QQ) and the WeChat SDK's entry: shown messages, login and bind answers. */
@RunWith(RobolectricTestRunner.class)
public class HelpShareTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
        // isWeiXin is a static on BaseActivity, so it outlives every activity and is set to false
        // before each test.
        BaseActivity.isWeiXin = false;
    }

    @Test
    public void inviteSharesAndShowsRules() {
        WXEntryActivity a = start(WXEntryActivity.class, null);
        assertEquals("邀请好友", text(a, R.id.tv_toolbar));
        // tv_invite04 opens the inviting-rules page, which ShowInviteActivity loads into its web
        // view.
        a.findViewById(R.id.tv_invite04).performClick();
        Intent rules = shadowOf(a).getNextStartedActivity();
        ShowInviteActivity r = start(ShowInviteActivity.class, rules);
        assertEquals("http://app.example/static/help/invitingrules.html",
                url(r, R.id.web_view));
        // Each QQ button is expected to log "success" under the tag jj once; ShadowLog keeps every
        // entry of the test, so two clicks must give a count of exactly 2.
        a.findViewById(R.id.ll_qq).performClick();
        a.findViewById(R.id.ll_qqm).performClick();
        assertEquals(2, ShadowLog.getLogsForTag("jj").stream().filter(l -> "success".equals(l.msg)).count());
        a.findViewById(R.id.ll_moments).performClick();
        // In this environment the moments button ends with the toast asserted here rather than a
        // share.
        assertEquals("此微信版本不支持分享", ShadowToast.getTextOfLatestToast());
        // The plain WeChat button finishes the invite screen.
        a.findViewById(R.id.ll_wx).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void messageFromWeChatIsShown() {
        WXEntryActivity a = start(WXEntryActivity.class, null);
        // The request wraps an app-extend object with extInfo and a file path; onReq turns it into
        // an intent for ShowFromWXActivity, which shows the description, extInfo and filePath as
        // three lines.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject("ext-1", "/sdcard/a.txt"));
        req.message.title = "骑行券";
        req.message.description = "领取";
        // A 4x4 bitmap is packed with Util.bmpToByteArray as the thumbnail, so the shown screen
        // must decode it back into a bitmap drawable.
        req.message.thumbData = Util.bmpToByteArray(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), true);
        a.onReq(req);
        Intent show = shadowOf(a).getNextStartedActivity();
        ShowFromWXActivity s = start(ShowFromWXActivity.class, show);
        assertEquals("骑行券", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("description: 领取\nextInfo: ext-1\nfilePath: /sdcard/a.txt",
                ((TextView) s.findViewById(R.id.tv_content)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_photo)).getDrawable()).getBitmap());
        // The entry activity finishes once it has handed the message on.
        assertTrue(a.isFinishing());
    }

    /**
     * Starts a fresh entry activity, delivers an ERR_OK SendAuth response with the given state and
     * code, and waits up to 10 s for it to finish. Whatever the app does with the code must end by
     * finishing the activity, or the wait runs out.
     */
    static WXEntryActivity auth(String state, String code) {
        WXEntryActivity a = start(WXEntryActivity.class, null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.state = state;
        resp.code = code;
        a.onResp(resp);
        TestSupport.idleUntil(a::isFinishing, 10000);
        return a;
    }

    @Test
    public void weChatAnswersOtherThanOk() {
        // With the state loginwx and a code the backend does not know, the activity reports that
        // the WeChat account is bound to no member.
        auth("loginwx", "unknown");
        assertEquals("该微信未绑定账号", ShadowToast.getTextOfLatestToast());
        WXEntryActivity a = start(WXEntryActivity.class, null);
        SendAuth.Resp resp = new SendAuth.Resp();
        // A cancelled response is handled at once: the cancel toast and the finishing activity are
        // checked without any wait.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        a.onResp(resp);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
