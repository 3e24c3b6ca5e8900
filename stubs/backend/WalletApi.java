/*
 * Backend stand-in, wallet area: deposit, Zhima free deposit, recharge rules and orders (Alipay, WeChat,
 * CMB), riding cards (rules, buy with the balance, redeem a code), coupons, invite activity, deposit refunds,
 * payment records and the account log, paged. Orders are created unpaid: nothing here marks one paid.
 * Seed: data/wallet.json (keys wallet*), member accounts in core.json.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class WalletApi {

    static void register(Backend b) {
        String acc = Backend.APP + "member/account/";

        b.post(acc + "notifyLastPayment.json", r -> b.memberOf(r) == null ? Backend.tokenFail() : Backend.ok(new JsonObject()));

        b.post(acc + "deposit.json", r -> order(b, r, "DEPOSIT", "url"));
        b.post(acc + "wxpayDeposit.json", r -> order(b, r, "DEPOSIT", "wxpay"));
        b.post(acc + "recharge.json", r -> order(b, r, "RECHARGE", "url"));
        b.post(acc + "wxpayRecharge.json", r -> order(b, r, "RECHARGE", "wxpay"));
        b.post(acc + "cmbRecharge.json", r -> order(b, r, "RECHARGE", "jsonRequestData"));
        b.post(Backend.APP + "mall/event/cmb/2001/buy.json", r -> order(b, r, "COUPON", "jsonRequestData"));

        b.post(Backend.APP + "deposit/freeze.json", r -> {
            if (b.memberOf(r) == null) return Backend.tokenFail();
            JsonObject result = new JsonObject();
            result.addProperty("orderstring", "biz_content=freeze&out_order_no=F" + System.currentTimeMillis());
            return Backend.ok(result);
        });

        b.post(Backend.APP + "deposit/refund.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject a = m.getAsJsonObject("account");
            for (JsonElement e : b.mine(m, "walletrefunds")) {
                if ("WAIT".equals(Backend.str(e.getAsJsonObject(), "refundstatus"))) return Backend.fail("提现处理中", null);
            }
            if (a.get("deposit").getAsDouble() > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("membername", Backend.str(m, "membername"));
                row.addProperty("createtime", Backend.now());
                row.addProperty("totalamount", a.get("deposit").getAsString());
                row.addProperty("refundstatus", "WAIT");
                row.addProperty("remark", "");
                b.state.getAsJsonArray("walletrefunds").add(row);
            } else if (a.get("freezedeposit").getAsDouble() > 0) {
                a.addProperty("freezedeposit", 0.0);
            } else {
                return Backend.fail("没有可退的押金", null);
            }
            return Backend.ok(new JsonObject());
        });

        b.post(acc + "queryRefundDeposit.json", r -> list(b, r, "walletrefunds"));
        b.post(acc + "queryPayment.json", r -> list(b, r, "walletpayments"));
        b.post(acc + "queryMemberAccountLog.json", r -> list(b, r, "walletlogs"));
        b.post(Backend.APP + "coupon/queryCoupon.json", r -> list(b, r, "walletcoupons"));
        b.post(Backend.APP + "coupon/queryUsedAndExpiredCoupon.json", r -> list(b, r, "walletcoupons"));

        b.post(Backend.APP + "open/getMemberAccountLogTypes.json", r -> {
            JsonObject result = new JsonObject();
            result.add("memberAccountLogTypes", b.state.get("walletlogtypes"));
            return Backend.ok(result);
        });

        b.post(acc + "getRechargeRule.json", r -> {
            if (b.memberOf(r) == null) return Backend.tokenFail();
            JsonObject result = new JsonObject();
            result.add("rules", b.state.get("walletrechargerules"));
            return Backend.ok(result);
        });

        b.post("/activity/cmb_2021/activity.config", r -> b.state.get("walletcmb"));

        b.post(acc + "getMonthCardRules.json", r -> {
            if (b.memberOf(r) == null) return Backend.tokenFail();
            JsonObject result = new JsonObject();
            result.add("rule", b.state.get("walletcardrules"));
            return Backend.ok(result);
        });

        b.post(acc + "buyMonthCard.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject rule = b.find("walletcardrules", "day", r.p("day"));
            if (rule == null) return Backend.fail("该套餐不存在", null);
            JsonObject a = m.getAsJsonObject("account");
            double price = rule.get("price").getAsDouble();
            double cash = a.get("cashbalance").getAsDouble() - price;
            double voucher = a.get("voucher").getAsDouble();
            if (cash + voucher < 0) return Backend.fail("余额不足", null);
            a.addProperty("cashbalance", Math.max(cash, 0));
            a.addProperty("voucher", voucher + Math.min(cash, 0));
            addCard(m, rule);
            JsonObject log = new JsonObject();
            log.addProperty("membername", Backend.str(m, "membername"));
            log.addProperty("outerid", "C" + System.currentTimeMillis());
            log.addProperty("referencetype", "CARD");
            log.addProperty("paid", String.format("-%.2f", price));
            log.addProperty("paytime", Backend.now());
            b.state.getAsJsonArray("walletlogs").add(log);
            return Backend.ok(new JsonObject());
        });

        b.post(acc + "exchangeMemberCard.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject code = b.find("walletcardcodes", "cardcode", r.p("cardcode"));
            if (code == null) return Backend.fail("兑换码无效", null);
            if ("1".equals(Backend.str(code, "used"))) return Backend.fail("兑换码已被使用", null);
            code.addProperty("used", "1");
            JsonObject rule = b.find("walletcardrules", "day", Backend.str(code, "day"));
            addCard(m, rule != null ? rule : code);
            return Backend.ok(new JsonObject());
        });

        b.post(Backend.APP + "activity/list.json", r -> Backend.ok(b.state.get("walletactivities")));

        b.post(Backend.APP + "activity/invite.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject inviter = b.find("members", "membername", r.p("telephone"));
            if (inviter == null || inviter == m) return Backend.fail("邀请人不存在", null);
            if (m.has("invitedby")) return Backend.fail("您已领取过优惠券", null);
            m.addProperty("invitedby", Backend.str(inviter, "membername"));
            JsonObject c = new JsonObject();
            c.addProperty("membername", Backend.str(m, "membername"));
            c.addProperty("couponid", "I" + System.currentTimeMillis());
            c.addProperty("name", "邀请券");
            c.addProperty("amount", "2.00");
            c.addProperty("endtime", "2099-12-31 23:59:59");
            c.addProperty("usermemberid", "");
            c.addProperty("status", "VALID");
            b.state.getAsJsonArray("walletcoupons").add(c);
            return Backend.ok(new JsonObject());
        });

        // The riding-card picture of each operator: a 1x1 BMP whose bytes are all below 0x80, so the text
        // answer carries it unchanged.
        String bmp = "BM:\000\000\000\000\000\000\0006\000\000\000(\000\000\000"
                + "\001\000\000\000\001\000\000\000\001\000\030\000\000\000\000\000\004\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000@`p\000";
        for (JsonElement e : b.state.getAsJsonArray("customers")) {
            b.post("/static/images/adver/card/" + Backend.str(e.getAsJsonObject(), "custid") + ".png", r -> bmp);
        }
    }

    /** A new unpaid order of the member: a payment row (paystatus NOTPAY) and what the payment app needs. */
    private static Object order(Backend b, Backend.Req r, String type, String kind) {
        JsonObject m = b.memberOf(r);
        if (m == null) return Backend.tokenFail();
        JsonObject a = m.getAsJsonObject("account");
        String amount = r.p("totalamount");
        if ("DEPOSIT".equals(type)) {
            if (a.get("deposit").getAsDouble() > 0) return Backend.fail("您已缴纳押金", null);
            JsonObject c = b.find("customers", "custid", Backend.str(m, "custid"));
            amount = c != null && c.has("deposit") ? Backend.str(c, "deposit") : "199.00";
        } else if ("RECHARGE".equals(type)) {
            try {
                if (Double.parseDouble(amount) <= 0) throw new NumberFormatException();
            } catch (RuntimeException e) {
                return Backend.fail("请选择充值金额", null);
            }
        }
        String no = "O" + System.currentTimeMillis();
        if (!"COUPON".equals(type)) {
            JsonObject row = new JsonObject();
            row.addProperty("membername", Backend.str(m, "membername"));
            row.addProperty("outerid", no);
            row.addProperty("referencetype", type);
            row.addProperty("paid", amount);
            row.addProperty("paystatus", "NOTPAY");
            row.addProperty("paytime", Backend.now());
            b.state.getAsJsonArray("walletpayments").add(row);
        }
        JsonObject result = new JsonObject();
        if (kind.equals("url")) {
            result.addProperty("url", "out_trade_no=" + no + "&total_amount=" + amount);
        } else if (kind.equals("wxpay")) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "YOUR_WECHAT_APP_ID");
            wx.addProperty("partnerid", "1900000001");
            wx.addProperty("prepayid", "wx" + no);
            wx.addProperty("noncestr", no);
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("sign", "SIGN");
            result.addProperty("wxpay", wx.toString());
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("orderNo", no);
            data.addProperty("amount", amount == null ? "0" : amount);
            result.add("jsonRequestData", data);
        }
        b.log("wallet order " + no + " " + type + " " + amount + " (unpaid)");
        return Backend.ok(result);
    }

    /**
     * The member's rows of a state list, newest first, paged by page/pageSize (page -1: all); coupons by status:
     * queryCoupon the valid ones, queryUsedAndExpiredCoupon the others, filtered by filters[0] on usermemberid.
     */
    private static Object list(Backend b, Backend.Req r, String key) {
        JsonObject m = b.memberOf(r);
        if (m == null) return Backend.tokenFail();
        JsonArray rows = new JsonArray();
        for (JsonElement e : b.mine(m, key)) {
            JsonObject row = e.getAsJsonObject();
            if (key.equals("walletcoupons")) {
                boolean valid = "VALID".equals(Backend.str(row, "status"));
                boolean used = !Backend.str(row, "usermemberid").isEmpty();
                String opr = String.valueOf(r.p("filters[0].opr"));
                if (valid != r.path.endsWith("queryCoupon.json") || (opr.equals("NEQ") && !used) || (opr.equals("NULL") && used)) {
                    continue;
                }
            }
            rows.add(row);
        }
        return Backend.page(rows, r);
    }

    /** Adds the card's days to the member's riding card (from its end, or from now when none is running). */
    private static void addCard(JsonObject m, JsonObject rule) throws Exception {
        long from = System.currentTimeMillis();
        JsonElement card = m.get("monthcard");
        if (card != null && card.isJsonObject() && !Backend.str(card.getAsJsonObject(), "endtime").isEmpty()) {
            from = Math.max(from, Backend.millis(Backend.str(card.getAsJsonObject(), "endtime")));
        }
        JsonObject c = new JsonObject();
        c.addProperty("endtime", Backend.time(from + Long.parseLong(Backend.str(rule, "day")) * 86400000L));
        c.add("freetime", rule.has("freetime") ? rule.get("freetime") : new JsonPrimitive(3600));
        m.add("monthcard", c);
    }
}
