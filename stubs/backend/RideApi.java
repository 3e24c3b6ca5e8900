/*
 * Backend stand-in, ride area: a bike and its return districts, its operator, renting, locking,
 * unlocking and returning a bike, the ride's order. A rent is an element of state.rents (HomeApi's getRent.json
 * answers it); renting marks the bike rented, returning ends the rent, bills it from
 * its duration and the bike's hourly rate and takes the amount from the member's cash balance.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

final class RideApi {
    static void register(Backend b) {
        b.post(Backend.APP + "bike/getBike.json", r -> {
            JsonObject bike = b.find("bikes", "bikecode", r.p("bikecode"));
            if (bike == null) return Backend.fail("车辆不存在", null);
            JsonObject result = new JsonObject();
            result.add("bike", bike);
            result.add("districts", districts(b, bike));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "open/getCustomer.json", r -> {
            String custid = r.p("custid");
            JsonObject m = b.memberOf(r);
            if ((custid == null || custid.isEmpty()) && m != null) custid = Backend.str(m, "custid");
            JsonObject c = b.find("customers", "custid", custid);
            if (c == null) return Backend.fail("运营商不存在", null);
            JsonObject result = new JsonObject();
            result.add("customer", c);
            return Backend.ok(result);
        });

        b.post(Backend.APP + "rent/rentBike.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject bike = b.find("bikes", "bikecode", r.p("bikecode"));
            if (bike == null) return Backend.fail("车辆不存在", null);
            if (!"0".equals(Backend.str(bike, "rented")) || "1".equals(Backend.str(bike, "disabled"))) {
                return Backend.fail("此车不可租用", null);
            }
            if (HomeApi.rentOf(b, m) != null) return Backend.fail("您有未还的车辆", null);
            if (!b.state.has("rents")) b.state.add("rents", new JsonArray());
            JsonArray rents = b.state.getAsJsonArray("rents");
            JsonObject rent = new JsonObject();
            rent.addProperty("orderid", String.valueOf(rents.size() + 1));
            rent.addProperty("orderno", "R" + System.currentTimeMillis());
            rent.addProperty("membername", Backend.str(m, "membername"));
            rent.addProperty("bikecode", Backend.str(bike, "bikecode"));
            rent.addProperty("custid", Backend.str(m, "custid"));
            rent.addProperty("renttype", "0");
            rent.addProperty("starttime", Backend.now());
            rent.addProperty("endtime", "");
            rent.addProperty("expiretime", "");
            rent.addProperty("hour_rent_money", bike.get("rate").getAsDouble());
            rent.addProperty("startlat", String.valueOf(r.p("startlat")));
            rent.addProperty("startlng", String.valueOf(r.p("startlng")));
            rent.addProperty("locked", true);
            rents.add(rent);
            bike.addProperty("rented", "1");
            JsonObject result = new JsonObject();
            result.add("order", rent);
            return Backend.ok(result);
        });

        b.post(Backend.APP + "rent/unlockBike.json", r -> lock(b, r, false));
        b.post(Backend.APP + "rent/lockBike.json", r -> lock(b, r, true));

        b.post(Backend.APP + "rent/updateBikeInfo.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject rent = HomeApi.rentOf(b, m);
            if (rent == null) return Backend.fail("当前没有租车", null);
            JsonObject bike = b.find("bikes", "bikecode", Backend.str(rent, "bikecode"));
            if (r.p("electricity") != null && !r.p("electricity").isEmpty()) bike.addProperty("electricity", r.p("electricity"));
            return Backend.ok(new JsonObject());
        });

        b.post(Backend.APP + "rent/setStartmileage.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject rent = HomeApi.rentOf(b, m);
            if (rent == null) return Backend.fail("当前没有租车", null);
            rent.addProperty("startmileage", String.valueOf(r.p("startmileage")));
            return Backend.ok(new JsonObject());
        });

        b.post(Backend.APP + "rent/checkReturnBike.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject rent = HomeApi.rentOf(b, m);
            if (rent == null) return Backend.fail("当前没有租车", null);
            JsonObject bike = b.find("bikes", "bikecode", Backend.str(rent, "bikecode"));
            JsonObject result = new JsonObject();
            result.addProperty("inDistrict", inDistrict(b, bike, r.p("endlat"), r.p("endlng")));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "rent/returnBike.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject rent = HomeApi.rentOf(b, m);
            if (rent == null) return Backend.fail("当前没有租车", null);
            JsonObject bike = b.find("bikes", "bikecode", Backend.str(rent, "bikecode"));
            if (!inDistrict(b, bike, r.p("lat"), r.p("lng"))) return Backend.fail("不在还车区域", "50301");
            String end = Backend.now();
            long seconds = (time(end) - time(Backend.str(rent, "starttime"))) / 1000;
            BigDecimal amount = BigDecimal.valueOf(bike.get("rate").getAsDouble())
                    .multiply(BigDecimal.valueOf(Math.max(1, (seconds + 3599) / 3600))).setScale(2, RoundingMode.HALF_UP);
            rent.addProperty("endtime", end);
            rent.addProperty("totalamount", amount.doubleValue());
            rent.addProperty("discount", "0");
            rent.addProperty("freetime", 0);
            rent.addProperty("endlat", r.p("lat"));
            rent.addProperty("endlng", r.p("lng"));
            rent.addProperty("endmileage", String.valueOf(r.p("endmileage")));
            bike.addProperty("rented", "0");
            bike.addProperty("lat", Double.parseDouble(r.p("lat")));
            bike.addProperty("lng", Double.parseDouble(r.p("lng")));
            if (r.p("electricity") != null && !r.p("electricity").isEmpty()) bike.addProperty("electricity", r.p("electricity"));
            JsonObject account = m.getAsJsonObject("account");
            account.addProperty("cashbalance", BigDecimal.valueOf(account.get("cashbalance").getAsDouble()).subtract(amount).doubleValue());
            JsonObject result = new JsonObject();
            result.add("order", rent);
            return Backend.ok(result);
        });

        b.post(Backend.APP + "rent/getOrderInfo.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject order = b.find("rents", "orderid", r.p("orderid"));
            boolean mine = order != null && Backend.str(order, "membername").equals(Backend.str(m, "membername"));
            return Backend.ok(mine ? order : new JsonObject());
        });
    }

    /** Locks or unlocks the member's rented bike from the server side. */
    private static JsonObject lock(Backend b, Backend.Req r, boolean locked) {
        JsonObject m = b.memberOf(r);
        if (m == null) return Backend.tokenFail();
        JsonObject rent = HomeApi.rentOf(b, m);
        if (rent == null) return Backend.fail("当前没有租车", null);
        rent.addProperty("locked", locked);
        return Backend.ok(new JsonObject());
    }

    /** The bike's return districts as arrays of {lat,lng}. */
    private static JsonArray districts(Backend b, JsonObject bike) {
        JsonArray all = new JsonArray();
        JsonObject d = b.find("districts", "id", Backend.str(bike, "districtid"));
        if (d != null) all.add(d.getAsJsonArray("points"));
        return all;
    }

    /** Whether (lat, lng) lies inside one of the bike's districts (ray casting). */
    private static boolean inDistrict(Backend b, JsonObject bike, String lat, String lng) {
        double y;
        double x;
        try {
            y = Double.parseDouble(lat);
            x = Double.parseDouble(lng);
        } catch (RuntimeException e) {
            return false;
        }
        for (JsonElement e : districts(b, bike)) {
            JsonArray p = e.getAsJsonArray();
            boolean in = false;
            for (int i = 0, j = p.size() - 1; i < p.size(); j = i++) {
                double yi = p.get(i).getAsJsonObject().get("lat").getAsDouble();
                double xi = p.get(i).getAsJsonObject().get("lng").getAsDouble();
                double yj = p.get(j).getAsJsonObject().get("lat").getAsDouble();
                double xj = p.get(j).getAsJsonObject().get("lng").getAsDouble();
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
            }
            if (in) return true;
        }
        return false;
    }

    private static long time(String s) {
        try {
            return Backend.millis(s);
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
