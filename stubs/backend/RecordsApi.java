/*
 * Backend stand-in, records/maps/long-rent area: ride orders by page, bikes by distance, the older
 * car API (code_id "ss"), long-rent packages, booking and pickup. Answers are computed from Backend.state.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class RecordsApi {
    static void register(Backend b) {
        b.post(Backend.APP + "rent/queryOrder.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            List<JsonObject> all = new ArrayList<>();
            for (String key : new String[]{"rents", "orders"}) {
                for (JsonElement e : b.mine(m, key)) {
                    JsonObject o = e.getAsJsonObject();
                    if (Backend.str(o, "endtime").isEmpty()) continue;
                    JsonObject row = o.deepCopy();
                    if (!row.has("createtime")) row.addProperty("createtime", Backend.str(o, "starttime"));
                    all.add(row);
                }
            }
            all.sort((x, y) -> Backend.str(y, "createtime").compareTo(Backend.str(x, "createtime")));
            JsonArray rows = new JsonArray();
            all.forEach(rows::add);
            return Backend.page(rows, r);
        });

        b.post(Backend.APP + "bike/queryBikeByDistance.json", r -> {
            double[] at = Backend.position(r);
            if (at == null) return Backend.fail("位置信息有误", null);
            List<JsonObject> near = b.bikesNear(at);
            near.sort((x, y) -> Double.compare(Backend.distance(at[0], at[1], x), Backend.distance(at[0], at[1], y)));
            JsonArray bikes = new JsonArray();
            near.forEach(bikes::add);
            JsonObject result = new JsonObject();
            result.add("bikes", bikes);
            return Backend.ok(result);
        });

        b.post("/getCarInfoByLicencePlate", r -> {
            JsonObject bike = b.find("bikes", "bikecode", r.p("licencePlate"));
            if (bike == null) return Backend.codeId("ee", "车辆不存在");
            JsonObject car = new JsonObject();
            car.add("latitude", bike.get("lat"));
            car.add("longitude", bike.get("lng"));
            car.addProperty("licence_plate", Backend.str(bike, "bikecode"));
            car.add("remaining_mileage", bike.get("mileage"));
            JsonObject o = Backend.codeId("ss", null);
            o.add("car_info", car);
            return o;
        });

        b.post("/getDistrictRange", r -> {
            JsonObject bike = b.find("bikes", "bikecode", r.p("carNumber"));
            JsonObject district = bike == null ? null : b.find("districts", "id", Backend.str(bike, "districtid"));
            if (district == null) return Backend.codeId("ee", "没有该车的还车范围");
            JsonObject customer = b.find("customers", "custid", Backend.str(district, "custid"));
            JsonArray points = new JsonArray();
            for (JsonElement e : district.getAsJsonArray("points")) {
                JsonObject p = new JsonObject();
                p.addProperty("city_name", Backend.str(customer, "city"));
                p.addProperty("district_name", Backend.str(district, "name"));
                p.add("latitude", e.getAsJsonObject().get("lat"));
                p.add("longitude", e.getAsJsonObject().get("lng"));
                points.add(p);
            }
            JsonArray list = new JsonArray();
            list.add(points);
            JsonObject o = Backend.codeId("ss", null);
            o.add("list", list);
            o.add("latitude", bike.get("lat"));
            o.add("longitude", bike.get("lng"));
            return o;
        });

        b.post(Backend.APP + "rent/getLongrentRule.json", r -> {
            if (b.memberOf(r) == null) return Backend.tokenFail();
            JsonObject result = store(b);
            result.add("rules", b.state.get("longrentrules"));
            result.addProperty("longrentedbikes", b.state.getAsJsonArray("longrentapplies").size());
            return Backend.ok(result);
        });

        b.post(Backend.APP + "rent/applyLongrent.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject rule = b.find("longrentrules", "day", r.p("day"));
            if (rule == null) return Backend.fail("没有该长租套餐", null);
            if (applyOf(b, m) != null) return Backend.fail("您已预约长租", null);
            JsonArray applies = b.state.getAsJsonArray("longrentapplies");
            if (applies.size() >= store(b).get("longrentbikes").getAsInt()) return Backend.fail("暂时没有可租车辆", null);
            JsonObject apply = rule.deepCopy();
            apply.addProperty("membername", Backend.str(m, "membername"));
            apply.addProperty("applystatus", "WAIT");
            apply.addProperty("createtime", Backend.now());
            apply.addProperty("finishtime", "");
            applies.add(apply);
            return Backend.ok(new JsonObject());
        });

        b.post(Backend.APP + "rent/getLongrent.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject apply = applyOf(b, m);
            if (apply == null) return Backend.fail("您还没有长租", null);
            JsonObject result = store(b);
            result.add("longrentapply", apply);
            return Backend.ok(result);
        });

        b.post(Backend.APP + "rent/finishLongrent.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject apply = applyOf(b, m);
            if (apply == null) return Backend.fail("您还没有长租", null);
            long end = System.currentTimeMillis() + apply.get("day").getAsLong() * 24 * 3600 * 1000;
            apply.addProperty("applystatus", "USING");
            apply.addProperty("finishtime", Backend.time(end));
            return Backend.ok(new JsonObject());
        });
    }

    /** A copy of the long-rent store (custname, storeaddress, servicetel, storelat, storelng, longrentbikes). */
    private static JsonObject store(Backend b) {
        return b.state.getAsJsonObject("longrentstore").deepCopy();
    }

    private static JsonObject applyOf(Backend b, JsonObject m) {
        return b.find("longrentapplies", "membername", Backend.str(m, "membername"));
    }
}
