/*
 * Backend stand-in, help area: customer service points (phones: RideApi), notices by page, feedback, bike
 * fault types and reports, order appeal types, appeals by page and filing, WeChat login/bind. Seed: data/help.json.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HelpApi {

    static void register(Backend b) {
        b.post(Backend.APP + "open/queryCustomer.json", r -> {
            String city = r.p("citycode") == null ? "" : r.p("citycode");
            JsonArray list = new JsonArray();
            for (JsonElement e : b.state.getAsJsonArray("customers")) {
                if (city.isEmpty() || city.equals(Backend.str(e.getAsJsonObject(), "citycode"))) list.add(e);
            }
            JsonObject result = new JsonObject();
            result.add("customers", list);
            return Backend.ok(result);
        });

        b.post(Backend.APP + "open/queryNotice.json", r -> {
            boolean eq = "EQ".equals(r.p("filters[0].opr"));
            String type = r.p("filters[0].values[0]");
            JsonArray list = new JsonArray();
            for (JsonElement e : b.state.getAsJsonArray("notices")) {
                if (eq == Backend.str(e.getAsJsonObject(), "noticetype").equals(type)) list.add(e);
            }
            return Backend.page(list, r);
        });

        b.post("/addSuggestion", r -> {
            if (r.p("info") == null || r.p("info").isEmpty()) return Backend.codeId("ee", "反馈内容为空");
            JsonObject s = new JsonObject();
            s.addProperty("id", r.p("id"));
            s.addProperty("info", r.p("info"));
            s.addProperty("createtime", Backend.now());
            b.state.getAsJsonArray("suggestions").add(s);
            return Backend.codeId("ss", "提交成功");
        });

        b.post(Backend.APP + "open/getBikeErrorTypes.json", r -> types(b, "bikeErrorTypes"));
        b.post(Backend.APP + "open/getOrderAppealTypes.json", r -> types(b, "appealTypes"));

        b.post(Backend.APP + "bike/reportBikeError.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            if (b.find("bikes", "bikecode", r.p("bikecode")) == null) return Backend.fail("车辆不存在", null);
            JsonObject e = new JsonObject();
            e.addProperty("membername", Backend.str(m, "membername"));
            for (String k : new String[]{"bikecode", "errortype", "description"}) e.addProperty(k, r.p(k));
            e.addProperty("createtime", Backend.now());
            b.state.getAsJsonArray("bikeErrors").add(e);
            return Backend.ok(new JsonObject());
        });

        b.post(Backend.APP + "rent/queryAppeal.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonArray list = new JsonArray();
            for (JsonElement e : b.state.getAsJsonArray("appeals")) {
                if (Backend.str(e.getAsJsonObject(), "membername").equals(Backend.str(m, "membername"))) list.add(e);
            }
            return Backend.page(list, r);
        });

        b.post(Backend.APP + "rent/appeal.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            if (r.p("appealtype") == null || !b.state.getAsJsonObject("appealTypes").has(r.p("appealtype"))) {
                return Backend.fail("请选择问题类型", null);
            }
            JsonObject rent = b.find("rents", "orderid", r.p("orderid"));
            JsonObject a = new JsonObject();
            a.addProperty("membername", Backend.str(m, "membername"));
            a.addProperty("orderid", r.p("orderid"));
            a.addProperty("orderno", rent != null ? Backend.str(rent, "orderno") : r.p("orderid"));
            a.addProperty("appealtype", r.p("appealtype"));
            a.addProperty("reason", r.p("reason"));
            a.addProperty("createtime", Backend.now());
            a.addProperty("appealtime", "");
            a.addProperty("remark", "");
            a.addProperty("appealstatus", "WAIT");
            b.state.getAsJsonArray("appeals").add(a);
            return Backend.ok(new JsonObject());
        });

        // WeChat: "bind" keeps the auth code as the member's openid; "login" finds the member by it.
        b.post(Backend.APP + "member/wxBind.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            m.addProperty("openid", r.p("code"));
            return Backend.msg(Backend.ok(new JsonObject()), "绑定成功");
        });

        b.post(Backend.APP + "member/wxLogin.json", r -> {
            String code = r.p("code");
            JsonObject m = code == null || code.isEmpty() ? null : b.find("members", "openid", code);
            if (m == null) return Backend.fail("该微信未绑定账号", null);
            JsonObject member = new JsonObject();
            for (String k : new String[]{"memberid", "verifystatus", "custid", "membername", "token"}) {
                member.addProperty(k, Backend.str(m, k));
            }
            JsonObject result = new JsonObject();
            result.add("member", member);
            return Backend.msg(Backend.ok(result), "登录成功");
        });
    }

    static JsonObject types(Backend b, String key) {
        JsonObject result = new JsonObject();
        result.add(key, b.state.get(key));
        return Backend.ok(result);
    }
}
