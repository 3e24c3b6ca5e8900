/*
 * Backend stand-in, start-path area: app version, token refresh, member info, bikes and zones in range,
 * current rent, logout, IM account, customer notice. Answers are computed from Backend.state and the request.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

final class HomeApi {
    static void register(Backend b) {
        b.post(Backend.APP + "open/version.json", r -> {
            if (!b.state.has("version") || !b.state.get("version").isJsonObject()) {
                return Backend.fail("暂无版本信息", null);
            }
            JsonObject result = new JsonObject();
            result.add("version", b.state.get("version"));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "open/getCustomerNotice.json", r -> {
            JsonObject result = new JsonObject();
            result.add("notice", b.state.get("notice"));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "member/quickLogin.json", r -> {
            JsonObject m = b.find("members", "membername", r.p("membername"));
            String token = r.p("token");
            if (m == null || token == null || token.isEmpty() || !token.equals(Backend.str(m, "token"))) {
                return Backend.fail("登录已失效,请重新登录", null);
            }
            m.addProperty("token", "tok-" + UUID.randomUUID().toString().substring(0, 8));
            m.addProperty("tokenexpired", false);
            JsonObject result = new JsonObject();
            result.add("member", memberView(m));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "member/getMemberInfo.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject result = new JsonObject();
            result.add("member", memberView(m));
            result.add("account", m.has("account") ? m.get("account") : new JsonObject());
            result.add("verify", m.has("verify") ? m.get("verify") : new JsonObject());
            result.add("monthcard", m.get("monthcard"));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "member/logout.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m != null) m.addProperty("token", "");
            return Backend.ok(new JsonObject());
        });

        b.post(Backend.APP + "bike/queryBikeByRange.json", r -> {
            double[] at = Backend.position(r);
            if (at == null) return Backend.fail("位置信息有误", null);
            JsonArray bikes = new JsonArray();
            b.bikesNear(at).forEach(bikes::add);
            JsonArray districts = new JsonArray();
            for (JsonElement e : b.state.getAsJsonArray("districts")) {
                JsonArray points = e.getAsJsonObject().getAsJsonArray("points");
                for (JsonElement p : points) {
                    if (Backend.distance(at[0], at[1], p.getAsJsonObject()) <= Backend.RANGE) {
                        districts.add(points);
                        break;
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("bikes", bikes);
            result.add("districts", districts);
            return Backend.ok(result);
        });

        b.post(Backend.APP + "rent/getRent.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject rent = rentOf(b, m);
            if (rent == null) return Backend.fail("当前没有租车", null);
            JsonObject bike = b.find("bikes", "bikecode", Backend.str(rent, "bikecode"));
            JsonObject result = new JsonObject();
            result.add("bike", bike != null ? bike : new JsonObject());
            result.add("order", rent);
            result.addProperty("servertime", Backend.now());
            result.addProperty("expiretime", Backend.str(rent, "expiretime"));
            result.add("monthcard", m.get("monthcard"));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "open/openim/getUser.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            if (!m.has("im")) {
                JsonObject im = new JsonObject();
                im.addProperty("userid", "m" + Backend.str(m, "membername"));
                im.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
                m.add("im", im);
            }
            JsonObject user = m.getAsJsonObject("im").deepCopy();
            user.addProperty("service", Backend.str(b.state, "imservice"));
            JsonObject result = new JsonObject();
            result.add("user", user);
            return Backend.ok(result);
        });
    }

    /** The member's plain fields (without the nested account, verify, monthcard, im). */
    static JsonObject memberView(JsonObject m) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            if (e.getValue().isJsonPrimitive()) v.add(e.getKey(), e.getValue());
        }
        return v;
    }

    /** The member's running rent: an element of state.rents with its membername and an empty endtime. */
    static JsonObject rentOf(Backend b, JsonObject member) {
        JsonArray rents = b.state.getAsJsonArray("rents");
        if (rents == null) return null;
        for (JsonElement e : rents) {
            JsonObject rent = e.getAsJsonObject();
            if (Backend.str(rent, "membername").equals(Backend.str(member, "membername"))
                    && Backend.str(rent, "endtime").isEmpty()) {
                return rent;
            }
        }
        return null;
    }
}
