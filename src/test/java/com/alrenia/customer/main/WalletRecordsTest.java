/*
 * Robolectric tests cover the wallet's records and redemptions: card-code exchange, invite
 * coupons, deposit withdrawal, ending the free-deposit authorization, paged payment and refund
 * lists, vouchers and the account log fragments. Each test starts from reset backend state with
 * member 13800000001 logged in. It drives a screen, then checks what it shows and the backend
 * lists counted with WalletPayTest.count. waitRows polls until a list in the activity window, or
 * under a given fragment root, has an exact row count.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.rows;
import static com.alrenia.customer.TestSupport.text;
import static com.alrenia.customer.main.WalletPayTest.count;
import static com.alrenia.customer.main.WalletPayTest.waitDialog;
import static com.alrenia.customer.main.WalletPayTest.waitStarted;
import static com.alrenia.customer.main.WalletPayTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.alrenia.customer.view.RD1Fragment;
import com.alrenia.customer.view.RD2Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Card codes, invite coupons, deposit withdrawal, payment and refund records, coupons, account log. */
@RunWith(RobolectricTestRunner.class)
public class WalletRecordsTest {

    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
    }

    static void waitRows(Activity a, View root, int id, int n) {
        // A null root searches the whole window through the decor view. A fragment root narrows
        // the search, because several fragments reuse the same list id.
        TestSupport.idleUntil(() -> rows((root != null ? root : a.getWindow().getDecorView()).findViewById(id)) == n, 20000);
    }

    @Test
    public void redeemCardCodeOnce() {
        ExchangeCardActivity a = Robolectric.buildActivity(ExchangeCardActivity.class).setup().get();
        a.findViewById(R.id.btn_confirm).performClick();
        // Confirming with an empty code is refused with a toast.
        waitToast("请输入兑换码");

        ((EditText) a.findViewById(R.id.et_card)).setText("CARD2026");
        a.findViewById(R.id.btn_confirm).performClick();
        waitDialog("购买成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(a::isFinishing, 5000);
        // A redeemed code is marked used, and a second screen using the same code gets the
        // already-used dialog, so each code redeems once.
        assertEquals(1, count("walletcardcodes", "used", "1"));

        ExchangeCardActivity again = Robolectric.buildActivity(ExchangeCardActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_card)).setText("CARD2026");
        again.findViewById(R.id.btn_confirm).performClick();
        waitDialog("兑换码已被使用");
    }

    @Test
    public void claimInviteCoupon() {
        // Style 1 switches the exchange screen to invite-coupon mode with its own explanation
        // text.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExchangeCardActivity.class).putExtra("style", 1);
        ExchangeCardActivity a = Robolectric.buildActivity(ExchangeCardActivity.class, i).setup().get();
        WalletPayTest.waitText(a, R.id.explain, "1.输入邀请人手机号即可领取优惠券\n2.");
        ((EditText) a.findViewById(R.id.et_card)).setText("13800000002");
        a.findViewById(R.id.btn_confirm).performClick();
        waitDialog("领取成功");
        // Claiming with the inviter's number adds a valid coupon to the one the member already
        // had, two in all.
        assertEquals(2, count("walletcoupons", "status", "VALID"));
    }

    @Test
    public void withdrawDepositThenPendingStatus() {
        TuiDepostActivity a = Robolectric.buildActivity(TuiDepostActivity.class).setup().get();
        assertEquals("退押金", text(a, R.id.btn_no));
        a.findViewById(R.id.btn_no).performClick();
        waitToast("提现成功");
        assertTrue(a.isFinishing());
        // The screen finishes after the success toast, leaving one WAIT refund in the backend.
        assertEquals(1, count("walletrefunds", "refundstatus", "WAIT"));

        RecodDetailActivity d = Robolectric.buildActivity(RecodDetailActivity.class).setup().get();
        d.findViewById(R.id.tv_refund_deposit_record).performClick();
        // The refund list now has two rows: the existing refund plus the new request.
        waitRows(d, null, R.id.refund_list, 2);
        ListView list = d.findViewById(R.id.refund_list);
        list.performItemClick(null, 0, 0);
        // The started intent is only recorded, so it is used to build the status screen directly.
        RefDepositStatusActivity s = Robolectric.buildActivity(RefDepositStatusActivity.class,
                waitStarted(d, RefDepositStatusActivity.class)).setup().get();
        s.findViewById(R.id.btn_sure).performClick();
        assertTrue(s.isFinishing());

        TuiDepostActivity twice = Robolectric.buildActivity(TuiDepostActivity.class).setup().get();
        twice.findViewById(R.id.btn_no).performClick();
        // A second withdrawal while one is pending gets the in-progress toast.
        waitToast("提现处理中");
    }

    @Test
    public void endFreeDepositAuthorization() {
        // With deposit 0, 199 frozen and tag false, the button reads 解除授权; success sets
        // freezedeposit to 0.
        TestSupport.set("members.0.account.deposit", "0");
        TestSupport.set("members.0.account.freezedeposit", "199");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TuiDepostActivity.class).putExtra("tag", false);
        TuiDepostActivity a = Robolectric.buildActivity(TuiDepostActivity.class, i).setup().get();
        assertEquals("解除授权", text(a, R.id.btn_no));
        a.findViewById(R.id.btn_no).performClick();
        waitToast("提现成功");
        assertEquals(0.0, TestSupport.member(0).getAsJsonObject("account").get("freezedeposit").getAsDouble(), 0);
    }

    @Test
    public void paymentRecordsPaged() {
        RecodDetailActivity a = Robolectric.buildActivity(RecodDetailActivity.class).setup().get();
        waitRows(a, null, R.id.record_list, 15);
        // The first page shows 15 rows; onLoadMore plus a 1000 ms advance brings the remaining 2,
        // 17 in all.
        a.onLoadMore();
        TestSupport.advance(1000);
        waitRows(a, null, R.id.record_list, 17);
        a.findViewById(R.id.tv_refund_deposit_record).performClick();
        waitRows(a, null, R.id.refund_list, 1);
        a.findViewById(R.id.tv_pay_record).performClick();
        // Switching to refunds and back reloads only the first page of 15.
        waitRows(a, null, R.id.record_list, 15);

        TestSupport.set("walletpayments.16.paystatus", "\"NOTPAY\"");
        PayRecordActivity p = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        waitRows(p, null, R.id.record_list, 15);
        ListView l = p.findViewById(R.id.record_list);
        // The ListView wraps its adapter with header views, so the inner adapter is used to
        // address rows by data position.
        ListAdapter payments = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
        View row = payments.getView(0, null, l);
        assertEquals(View.GONE, row.getVisibility());
        // The hidden row is passed back as convertView to check that the adapter makes a reused
        // row visible again.
        row = payments.getView(2, row, l);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("P202611015", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("租金账户", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());

        RefundDepositActivity r = Robolectric.buildActivity(RefundDepositActivity.class).setup().get();
        waitRows(r, null, R.id.refund_list, 1);
        View refund = ((ListView) r.findViewById(R.id.refund_list)).getAdapter().getView(0, null, null);
        // This refund's status text reads as rejected because of open orders.
        assertEquals("已拒绝，有未结订单", ((TextView) refund.findViewById(R.id.tv_give)).getText().toString());
    }

    @Test
    public void vouchersInThreeFragmentsAndHistory() {
        VoucherActivity a = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        for (int id : new int[] {R.id.vouch1, R.id.vouch2, R.id.vouch3}) {
            View root = a.getSupportFragmentManager().findFragmentById(id).getView();
            // Each of the three voucher fragments shows one row in its own list_youhui, so the
            // search is scoped to that fragment's root.
            waitRows(a, root, R.id.list_youhui, 1);
            TestSupport.idleUntil(() -> root.findViewById(R.id.list_youhui).getVisibility() == View.VISIBLE, 20000);
        }
        View used = a.getSupportFragmentManager().findFragmentById(R.id.vouch2).getView();
        ListView l = used.findViewById(R.id.list_youhui);
        // The second fragment's row carries the used state.
        assertEquals("已使用", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tv_voucher_state)).getText().toString());

        VoucherHistoryActivity h = Robolectric.buildActivity(VoucherHistoryActivity.class).setup().get();
        waitRows(h, null, R.id.voucher_list_history, 2);
    }

    @Test
    public void accountLogAndRefundFragmentsInAHost() {
        // RefDepositStatusActivity only serves as a host; commitNow adds both fragments at once,
        // so their views exist before the waits.
        RefDepositStatusActivity host = Robolectric.buildActivity(RefDepositStatusActivity.class).setup().get();
        Fragment log = new RD1Fragment();
        Fragment refunds = new RD2Fragment();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, log).add(android.R.id.content, refunds).commitNow();
        // Both fragments use list_zhanghu: the account log has two rows and the refund fragment
        // has one.
        waitRows(host, log.getView(), R.id.list_zhanghu, 2);
        waitRows(host, refunds.getView(), R.id.list_zhanghu, 1);
        ListView l = log.getView().findViewById(R.id.list_zhanghu);
        View ride = l.getAdapter().getView(0, null, l);
        // The first log row is ride spending and is visible.
        assertEquals("骑行消费", ((TextView) ride.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(View.VISIBLE, ride.getVisibility());
    }
}
