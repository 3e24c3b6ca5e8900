/*
 * Backend stand-in, login area: image captcha, SMS codes (written to the outbox, not sent), SMS login,
 * phone change, the older register/password/push-id API (code_id answers).
 * Codes live in the caller's session (the JSESSIONID cookie xUtils keeps per host); members in Backend.state.
 * SMS login and the older API take the code the user typed and check it against the phone it was sent to.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

final class LoginApi {
    /** Per session: "captcha", and {phone, code} under "login", "old", "new". */
    static final Map<String, JsonObject> SESSIONS = new HashMap<>();
    static final Random RANDOM = new Random();
    /** Seven-segment masks of 0-9 (bit 0 top, 1 upper right, 2 lower right, 3 bottom, 4 lower left, 5 upper left, 6 middle). */
    static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    /** Segment rectangles {x, y, w, h} inside a 16x28 digit cell, in bit order. */
    static final int[][] RECTS = {{3, 2, 10, 3}, {12, 3, 3, 10}, {12, 15, 3, 10}, {3, 23, 10, 3},
            {1, 15, 3, 10}, {1, 3, 3, 10}, {3, 13, 10, 3}};

    static void register(Backend b) {
        b.post(Backend.APP + "member/smsVerifyImage.json", r -> {
            String code = digits(4);
            session(r).addProperty("captcha", code);
            JsonObject result = new JsonObject();
            result.addProperty("image", Base64.getEncoder().encodeToString(captcha(code)));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "member/sendSMS.json", r -> {
            String phone = r.p("telephone");
            JsonObject s = session(r);
            if (phone == null || !phone.matches("1\\d{10}")) return Backend.fail("请输入正确的手机号", "50010");
            if (!sign(r).equals(r.p("sign"))) return Backend.fail("签名错误", "50012");
            if (r.p("imagecode") != null && !r.p("imagecode").equalsIgnoreCase(Backend.str(s, "captcha"))) {
                JsonObject o = Backend.msg(new JsonObject(), "图形验证码错误");
                o.addProperty("errorcode", "50011");
                return o;
            }
            s.remove("captcha");
            send(b, s, "login", phone);
            return Backend.msg(Backend.ok(new JsonObject()), "验证码已发送");
        });

        b.post(Backend.APP + "member/smsLogin.json", r -> {
            if (!sentTo(r, r.p("telephone"))) return Backend.fail("验证码错误", "50013");
            session(r).remove("login");
            String phone = r.p("telephone");
            JsonObject m = b.find("members", "membername", phone);
            if (m == null) m = newMember(b, phone);
            if (Backend.str(m, "token").isEmpty()) m.addProperty("token", "tok-" + UUID.randomUUID().toString().substring(0, 8));
            m.addProperty("tokenexpired", false);
            m.addProperty("getuicid", r.p("getuicid"));
            m.addProperty("systemmodel", r.p("systemmodel"));
            JsonObject result = new JsonObject();
            result.add("member", HomeApi.memberView(m));
            return Backend.msg(Backend.ok(result), "登录成功");
        });

        b.post(Backend.APP + "member/sendSMSOldMobile.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            if (!Backend.str(m, "membername").equals(r.p("telephone"))) return Backend.fail("手机号与账号不符", null);
            send(b, session(r), "old", r.p("telephone"));
            return Backend.msg(Backend.ok(new JsonObject()), "验证码已发送");
        });

        b.post(Backend.APP + "member/authSMSOldMobile.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject sent = session(r).getAsJsonObject("old");
            if (sent == null || !Backend.str(sent, "code").equals(r.p("code"))
                    || !Backend.str(sent, "phone").equals(Backend.str(m, "membername"))) {
                return Backend.fail("验证码错误", "50013");
            }
            return Backend.msg(Backend.ok(new JsonObject()), "验证成功");
        });

        b.post(Backend.APP + "member/sendSMSNewMobile.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            String phone = r.p("telephone");
            if (phone == null || !phone.matches("1\\d{10}")) return Backend.fail("请输入正确的手机号", "50010");
            if (b.find("members", "membername", phone) != null) return Backend.fail("该手机号已注册", null);
            send(b, session(r), "new", phone);
            return Backend.msg(Backend.ok(new JsonObject()), "验证码已发送");
        });

        b.post(Backend.APP + "member/newSmsChangeMobile.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            JsonObject sent = session(r).getAsJsonObject("new");
            if (sent == null || !Backend.str(sent, "code").equals(r.p("code"))) return Backend.fail("验证码错误", "50013");
            session(r).remove("new");
            m.addProperty("membername", Backend.str(sent, "phone"));
            JsonObject result = new JsonObject();
            result.addProperty("username", Backend.str(sent, "phone"));
            return Backend.msg(Backend.ok(result), "变更成功");
        });

        // The older API: answers carry code_id "ss" (done) or "ee"/"e1".."e3" instead of status.
        b.post("/sendSMS", r -> {
            String phone = r.p("telephone");
            if (phone == null || !phone.matches("1\\d{10}")) return Backend.codeId("ee", "请输入正确的手机号");
            send(b, session(r), "login", phone);
            return Backend.codeId("ss", "验证码已发送");
        });

        b.post("/register", r -> {
            if (!sentTo(r, r.p("username"))) return Backend.codeId("ee", "验证码错误");
            if (b.find("members", "membername", r.p("username")) != null) return Backend.codeId("e1", "该手机号已注册");
            JsonObject m = newMember(b, r.p("username"));
            m.addProperty("password", r.p("password"));
            JsonObject o = Backend.codeId("ss", "注册成功");
            o.addProperty("id", Backend.str(m, "memberid"));
            return o;
        });

        b.post("/modifyPassword", r -> {
            if (!sentTo(r, r.p("username"))) return Backend.codeId("ee", "验证码错误");
            JsonObject m = b.find("members", "membername", r.p("username"));
            if (m == null) return Backend.codeId("e1", "用户不存在");
            m.addProperty("password", r.p("password"));
            JsonObject o = Backend.codeId("ss", "修改成功");
            o.addProperty("id", Backend.str(m, "memberid"));
            return o;
        });

        b.post("/setGeTuiCid", r -> {
            if (!sentTo(r, null)) return Backend.codeId("ee", "验证码错误");
            JsonObject m = b.find("members", "memberid", r.p("id"));
            if (m == null) return Backend.codeId("e3", "账号异常,请重新登录");
            if (!sentTo(r, Backend.str(m, "membername"))) return Backend.codeId("ee", "手机号与账号不符");
            if (r.p("cid") == null || r.p("cid").isEmpty()) return Backend.codeId("e1", "缺少推送id");
            session(r).remove("login");
            m.addProperty("getuicid", r.p("cid"));
            m.addProperty("systemmodel", r.p("systemModel"));
            return Backend.codeId("ss", "设置成功");
        });
    }

    static JsonObject session(Backend.Req r) {
        return SESSIONS.computeIfAbsent(r.session, k -> new JsonObject());
    }

    /** Whether the request's code is the SMS code last sent from this session, to phone (null: to any phone). */
    static boolean sentTo(Backend.Req r, String phone) {
        JsonObject sent = session(r).getAsJsonObject("login");
        return sent != null && Backend.str(sent, "code").equals(r.p("code"))
                && (phone == null || Backend.str(sent, "phone").equals(phone));
    }

    /** Makes a code for phone, keeps it in the session under key and "delivers" it to the outbox. */
    static String send(Backend b, JsonObject session, String key, String phone) {
        String code = digits(6);
        JsonObject sent = new JsonObject();
        sent.addProperty("phone", phone);
        sent.addProperty("code", code);
        session.add(key, sent);
        b.outbox(phone, "验证码" + code + ",5分钟内有效");
        return code;
    }

    static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    /** The app's request signature: MD5 (hex) of the sorted "key=value" pairs joined by '&'. */
    static String sign(Backend.Req r) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        for (String k : new String[] {"imagecode", "telephone", "time"}) {
            if (r.p(k) != null) sorted.put(k, r.p(k));
        }
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    /** A PNG showing code as seven-segment digits, dark on white. */
    static byte[] captcha(String code) throws Exception {
        BufferedImage img = new BufferedImage(16 * code.length(), 28, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int mask = SEGMENTS[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask >> s & 1) == 1) g.fillRect(16 * i + RECTS[s][0], RECTS[s][1], RECTS[s][2], RECTS[s][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JsonObject newMember(Backend b, String phone) {
        JsonArray members = b.state.getAsJsonArray("members");
        int id = 0;
        for (JsonElement e : members) id = Math.max(id, Integer.parseInt(Backend.str(e.getAsJsonObject(), "memberid")));
        JsonObject m = new JsonObject();
        m.addProperty("memberid", String.valueOf(id + 1));
        m.addProperty("membername", phone);
        m.addProperty("token", "");
        m.addProperty("verifystatus", "0");
        m.addProperty("custid", "");
        m.addProperty("credit", 100);
        m.addProperty("openid", "");
        JsonObject account = new JsonObject();
        for (String k : new String[] {"cashbalance", "voucher", "deposit", "freezedeposit"}) account.addProperty(k, 0.0);
        m.add("account", account);
        JsonObject verify = new JsonObject();
        for (String k : new String[] {"custid", "truename", "studentid"}) verify.addProperty(k, "");
        verify.addProperty("verifysociety", "0");
        verify.addProperty("verifystudent", "0");
        m.add("verify", verify);
        members.add(m);
        return m;
    }
}
