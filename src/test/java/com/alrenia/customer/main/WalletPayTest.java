/*
 * Robolectric tests exercise the wallet screens against the backend state: balance and deposit
 * display, deposit payment, recharge through three channels, result screens with banner ads,
 * riding-card purchase and the CMB coupon promotion. setUp resets the state, logs in member
 * 13800000001 and sets static flags on BaseActivity, MainActivity and MyWalletActivity that would
 * otherwise carry over between tests in the same process. The wait helpers poll with
 * TestSupport.idleUntil for a text, a toast, a started screen or a message dialog, and
 * WalletRecordsTest reuses them. count tallies the elements of a top-level list in the backend
 * state whose field equals a value.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.member;
import static com.alrenia.customer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.beizi.fusion.BannerAd;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet, deposit, recharge, riding cards and the CMB promotion, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
        // These fields are static, so each test sets them: payClick false so a pay tap is not
        // refused as too frequent, ads off unless a test turns them on, and custid "1".
        BaseActivity.payClick = false;
        BaseActivity.enableAdver = false;
        MainActivity.custid = "1";
        // the withdraw link's double-tap guard is static: clear the tap of an earlier test
        try {
            // getDeclaredField with setAccessible reaches the private field, and null is the
            // receiver because the field is static. A missing field fails the test through
            // AssertionError instead of being ignored.
            java.lang.reflect.Field f = MyWalletActivity.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitText(Activity a, int id, String part) {
        TestSupport.idleUntil(() -> text(a, id).contains(part), 20000);
    }

    static void waitToast(String part) {
        // String.valueOf turns a missing toast into the text "null", so contains can be called
        // before any toast has been shown.
        TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part), 30000);
    }

    static Intent waitStarted(Activity a, Class<?> c) {
        Intent[] found = new Intent[1];
        // getNextStartedActivity consumes intents in order, so intents for other screens are
        // dropped while polling; a later wait in the same test only sees intents started after
        // this match.
        TestSupport.idleUntil(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                // A one-element array holds the match because a lambda cannot assign a local
                // variable. It stays null if idleUntil returns without a match.
                found[0] = i;
            }
            return found[0] != null;
        }, 30000);
        return found[0];
    }

    /** The message dialog last shown (not a progress dialog), once its text holds part. */
    static AlertDialog waitDialog(String part) {
        AlertDialog[] found = new AlertDialog[1];
        TestSupport.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it is excluded explicitly; of several
                // matching dialogs, the last one in the shown list wins.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(part)) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    static int count(String list, String field, String value) {
        int n = 0;
        for (JsonElement e : TestSupport.state().getAsJsonArray(list)) {
            // Each element's field is compared as a string, so numeric flags match their text,
            // such as "1" for a used card code; every element must have the field.
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) n++;
        }
        return n;
    }

    @Test
    public void walletShowsAccountAndLinks() {
        MyWalletActivity a = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Member 13800000001 has a balance of 50.00, one coupon, an active card offer and a paid
        // 199.00 deposit with a withdraw link.
        waitText(a, R.id.tv_money, "¥ 50.00");
        waitText(a, R.id.tv_cuppon, "1张");
        waitText(a, R.id.tv_card1, "限时优惠进行中");
        assertEquals("¥ 199.00, 提现", text(a, R.id.tv_deposit_money));
        TestSupport.idleUntil(() -> a.findViewById(R.id.qxk_img).getBackground() instanceof BitmapDrawable, 20000);

        // The two arrays are paired by index: each clickable view must open the screen at the same
        // position in to.
        int[] ids = {R.id.tv_detail, R.id.rl_money, R.id.button_buy, R.id.rel_change, R.id.rl_cuppon_card};
        Class<?>[] to = {RecodDetailActivity.class, RechargeActivity.class, BuyCardActivity.class,
                ExchangeCardActivity.class, VoucherActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            waitStarted(a, to[i]);
        }
        // Advancing 3500 ms moves the clock past the withdraw guard's window before the tap, so
        // the tap is not dropped as a double tap.
        TestSupport.advance(3500);
        a.findViewById(R.id.tv_deposit_money).performClick();
        // From the wallet, the withdrawal screen is opened with the tag extra true.
        assertTrue(waitStarted(a, TuiDepostActivity.class).getBooleanExtra("tag", false));
    }

    @Test
    public void pendingRefundBlocksWithdraw() {
        // With the first refund set to WAIT, the link reads as in progress, and the tap shows the
        // pending-refund dialog instead of the withdrawal screen.
        TestSupport.set("walletrefunds.0.refundstatus", "\"WAIT\"");
        MyWalletActivity a = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitText(a, R.id.tv_deposit_money, "提现处理中");
        TestSupport.advance(3500);
        a.findViewById(R.id.tv_deposit_money).performClick();
        waitDialog("您已申请保证金退款");
    }

    @Test
    public void unpaidDepositByAlipayWechatAndZhima() {
        TestSupport.login("13800000002", "tok-new");
        // The unpaid member is given custid "1" in the record before the screen loads.
        TestSupport.set("members.1.custid", "\"1\"");
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class).setup();
        MyWalletActivity a = c.get();
        waitText(a, R.id.tv_deposit, "¥ 199.0");
        waitText(a, R.id.btn_nosave, "免押金");

        a.findViewById(R.id.btn_save).performClick();
        // The default channel fails here, yet it leaves one NOTPAY payment record and clears
        // payClick again.
        waitToast("支付失败");
        assertTrue(!BaseActivity.payClick);
        assertEquals(1, count("walletpayments", "paystatus", "NOTPAY"));

        a.findViewById(R.id.rl_wxpay).performClick();
        a.findViewById(R.id.btn_save).performClick();
        // WeChat payment sets wxDepost and adds a second NOTPAY record, but payClick stays set, so
        // the no-deposit button is refused at once with the too-frequent toast.
        TestSupport.idleUntil(() -> BaseActivity.wxDepost, 20000);
        assertEquals(2, count("walletpayments", "paystatus", "NOTPAY"));
        a.findViewById(R.id.btn_nosave).performClick();
        assertEquals("您的充值过于频繁,请稍后再试", ShadowToast.getTextOfLatestToast());

        // The resume is what clears payClick; after that, the no-deposit option runs and fails,
        // and the deposit stays at 0.
        c.pause().resume();
        TestSupport.idleUntil(() -> !BaseActivity.payClick, 20000);
        ShadowToast.reset();
        a.findViewById(R.id.btn_nosave).performClick();
        waitToast("支付失败");
        assertEquals(0.0, member(1).getAsJsonObject("account").get("deposit").getAsDouble(), 0);
    }

    @Test
    public void rechargeRulesAndPayments() {
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Rules fill fixed slots: slot 1 is a plain 10, slot 2 is 50 with a bonus of 5, and slot 4
        // stays empty. Tapping slot 2 stores "50" in the static RechargeActivity.money.
        waitText(a, R.id.tv_recharge2, "充¥ 50 送¥ 5");
        assertEquals("¥ 10", text(a, R.id.tv_recharge1));
        assertEquals("", text(a, R.id.tv_recharge4));
        waitText(a, R.id.tv_cmbsubtitle, "招行一网通");
        a.findViewById(R.id.tv_recharge2).performClick();
        assertEquals("50", RechargeActivity.money);

        a.findViewById(R.id.btn_pay).performClick();
        // Payment through the default channel fails and opens the fail screen.
        waitStarted(a, RechargeFailActivity.class);

        a.findViewById(R.id.rl_wxpay).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        // With WeChat selected, paying only gives the install toast, because no WeChat app is
        // installed in the test environment.
        waitToast("请安装微信");

        a.findViewById(R.id.rl_cmbpay).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        // The CMB request is built through CMBApiFactory; its data must carry the charset and
        // jsonRequestData prefix, and the jump URL is empty.
        TestSupport.idleUntil(() -> CMBApiFactory.getLastRequest() != null, 20000);
        Intent bank = waitStartedAction(a);
        assertTrue(CMBApiFactory.getLastRequest().requestData.startsWith("charset=utf-8&jsonRequestData="));
        assertEquals("", CMBApiFactory.getLastRequest().CMBJumpAppUrl);
        // setNextResult fixes what the next result handling reads; RESULT_OK is then fed back for
        // the bank intent, and the success screen must open.
        CMBApiFactory.setNextResult(0, "paid");
        shadowOf(a).receiveResult(bank, Activity.RESULT_OK, null);
        waitStarted(a, RechargeSuccessActivity.class);
        // Exactly two payment records are still NOTPAY after the paid CMB result.
        assertEquals(2, count("walletpayments", "paystatus", "NOTPAY"));

        a.findViewById(R.id.img_cmbad).performClick();
        assertTrue(waitStarted(a, ShowLingQuanActivity.class).getStringExtra("url").contains("cmb_2021"));
    }

    static Intent waitStartedAction(Activity a) {
        Intent[] found = new Intent[1];
        TestSupport.idleUntil(() -> {
            Intent i = shadowOf(a).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(a).getNextStartedActivityForResult().intent;
            if (i != null && CMBApi.ACTION_PAY.equals(i.getAction())) found[0] = i;
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    @Test
    public void cmbPaymentNotPaidShowsFail() {
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        waitText(a, R.id.tv_recharge1, "¥ 10");
        a.findViewById(R.id.rl_cmbpay).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        Intent bank = waitStartedAction(a);
        // A cancelled bank result leads to the fail screen.
        shadowOf(a).receiveResult(bank, Activity.RESULT_CANCELED, null);
        waitStarted(a, RechargeFailActivity.class);
    }

    /** Records the banner width the app asks the ad SDK for. */
    @Implements(BannerAd.class)
    public static class ShadowBannerAd {
        /**
         * The field is static because Robolectric creates the shadow instances itself; -1 means no
         * load has been requested.
         */
        static float width = -1;

        @Implementation
        protected void loadAd(float w, int h, FrameLayout container) {
            width = w;
        }
    }

    static void waitBannerWidth(Activity a) {
        // A width of 0 requested before layout does not pass; the load must use the adView's
        // laid-out width. The field is reset to -1 so the next screen's call is checked from
        // scratch.
        TestSupport.idleUntil(() -> ShadowBannerAd.width > 0
                && ShadowBannerAd.width == a.findViewById(R.id.adView).getWidth(), 5000);
        ShadowBannerAd.width = -1;
    }

    @Test
    @Config(shadows = ShadowBannerAd.class)
    public void resultScreens() {
        // Ads are enabled for this test only; setUp turns them off again.
        BaseActivity.enableAdver = true;
        // The success screen shows the static money, so it is set before the screen is built.
        RechargeActivity.money = "50";
        RechargeSuccessActivity ok = Robolectric.buildActivity(RechargeSuccessActivity.class).setup().get();
        assertEquals("¥ 50", text(ok, R.id.tv_money));
        waitBannerWidth(ok);
        // The success screen also shows a dialog; its iv_main image opens RechargeSuActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_main).performClick();
        waitStarted(ok, RechargeSuActivity.class);

        RechargeFailActivity fail = Robolectric.buildActivity(RechargeFailActivity.class).setup().get();
        fail.findViewById(R.id.img_gg).performClick();
        waitStarted(fail, RechargeSuActivity.class);

        RechargeSuActivity draw = Robolectric.buildActivity(RechargeSuActivity.class).setup().get();
        WebView web = draw.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("adslotId="));

        // The price extra 20.0 is shown formatted with two decimals.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyCardSuccessActivity.class).putExtra("price", 20.0);
        BuyCardSuccessActivity card = Robolectric.buildActivity(BuyCardSuccessActivity.class, i).setup().get();
        assertEquals("¥ 20.00", text(card, R.id.tv_money));
        waitBannerWidth(card);
    }

    @Test
    public void buyCardWithBalance() {
        BuyCardActivity a = Robolectric.buildActivity(BuyCardActivity.class).setup().get();
        TestSupport.idleUntil(() -> ((android.widget.ListView) a.findViewById(R.id.card_list)).getCount() == 2, 20000);
        TestSupport.idleUntil(() -> a.findViewById(R.id.card_img).getBackground() instanceof BitmapDrawable, 20000);
        // moneyTotal is private and read by reflection; once it is above 0, the balance has loaded
        // before the buy tap.
        TestSupport.idleUntil(() -> (double) ReflectionHelpers.getField(a, "moneyTotal") > 0, 20000);
        a.findViewById(R.id.card_buy).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("¥ 20.00", ((TextView) pop.findViewById(R.id.pop_card_money)).getText().toString());
        // Buying from the balance takes 20 from 50, leaving cashbalance 30, and gives the member a
        // monthcard entry.
        pop.findViewById(R.id.button_buy).performClick();
        assertEquals(20.0, waitStarted(a, BuyCardSuccessActivity.class).getDoubleExtra("price", 0), 0);
        JsonObject m = member(0);
        assertEquals(30.0, m.getAsJsonObject("account").get("cashbalance").getAsDouble(), 0.001);
        assertNotNull(m.get("monthcard"));
    }

    @Test
    public void buyCardWithTooLittleBalanceGoesToRecharge() {
        TestSupport.login("13800000002", "tok-new");
        BuyCardActivity a = Robolectric.buildActivity(BuyCardActivity.class).setup().get();
        TestSupport.idleUntil(() -> ((android.widget.ListView) a.findViewById(R.id.card_list)).getCount() == 2, 20000);
        a.findViewById(R.id.card_buy).performClick();
        // Member 13800000002 has too little balance for a card; the dialog's positive button opens
        // recharge and finishes the card screen.
        waitDialog("您的余额不足").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitStarted(a, RechargeActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cmbCouponPromotionGoesToTheBank() {
        ActivityController<BuyZhaoActivity> c = Robolectric.buildActivity(BuyZhaoActivity.class).setup();
        BuyZhaoActivity a = c.get();
        // The screen asks for a permission on start; Robolectric leaves the request unanswered.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertNotNull(asked);
        c.pause().resume(); // the prompt closed, denied: not asked again
        // assertSame on the same request object shows that no second request was made.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        a.findViewById(R.id.card_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_buy).performClick();
        Intent bank = waitStartedAction(a);
        // Confirming the coupon purchase starts the bank's pay action, with jsonRequestData in its
        // requestData extra.
        assertTrue(bank.getStringExtra("requestData").contains("jsonRequestData="));
        shadowOf(a).receiveResult(bank, Activity.RESULT_OK, null);
        TextView title = a.findViewById(R.id.tv_color);
        // After the bank result, the tv_color title shows the promotion rules starting at rule 2.
        assertTrue(title.getText().toString().startsWith("2.活动期间"));
    }
}
