/*
 * Backend stand-in, user area: automatic and manual identity / student verification (uploaded photos are
 * kept and served under /files/), credit log, WeChat unbind. Automatic verification checks the sent name and
 * number against the registries in data/user.json. (open/getCustomer is answered by RideApi, open/queryCustomer
 * and member/wxBind by HelpApi.)
 */

import com.google.gson.JsonObject;

final class UserApi {
    static void register(Backend b) {
        b.post(Backend.APP + "member/inmVerifySociety/v1.json", r -> autoVerify(b, r, "idregistry", "verifysociety"));
        b.post(Backend.APP + "member/inmVerifyStudent/v1.json", r -> autoVerify(b, r, "studentregistry", "verifystudent"));
        b.post(Backend.APP + "member/saveSocietyVerify.json",
                r -> manualVerify(b, r, "memberidcardphoto", "memberidcardphotopath", "verifysociety"));
        b.post(Backend.APP + "member/saveStudentVerify.json",
                r -> manualVerify(b, r, "memberphoto", "memberphotopath", "verifystudent"));

        b.post(Backend.APP + "open/getMemberCreditLogTypes.json", r -> {
            JsonObject result = new JsonObject();
            result.add("memberCreditLogTypes", b.state.get("creditlogtypes"));
            return Backend.ok(result);
        });

        b.post(Backend.APP + "member/queryMemberCreditLog.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            return Backend.page(b.mine(m, "creditlogs"), r);
        });

        b.post(Backend.APP + "member/wxUnBind.json", r -> {
            JsonObject m = b.memberOf(r);
            if (m == null) return Backend.tokenFail();
            if (Backend.str(m, "openid").isEmpty()) return Backend.fail("未绑定微信", null);
            m.addProperty("openid", "");
            return Backend.ok(new JsonObject());
        });
    }

    /** Checks truename + studentid (an ID-card or student number) against a registry; a match verifies. */
    static Object autoVerify(Backend b, Backend.Req r, String registry, String flag) {
        JsonObject m = b.memberOf(r);
        if (m == null) return Backend.tokenFail();
        String number = r.p("studentid");
        String name = Backend.str(b.state.getAsJsonObject(registry), number == null ? "" : number);
        if (name.isEmpty() || !name.equals(r.p("truename"))) return Backend.fail("姓名与证件号码不一致", null);
        if (b.find("customers", "custid", r.p("custid")) == null) return Backend.fail("请选择区域", null);
        JsonObject v = m.getAsJsonObject("verify");
        v.addProperty(flag, "1");
        v.addProperty("truename", name);
        v.addProperty("studentid", number);
        v.addProperty("custid", r.p("custid"));
        m.addProperty("custid", r.p("custid"));
        m.addProperty("verifystatus", "1");
        return Backend.ok(new JsonObject());
    }

    /** Stores the details and photo for review: the flag becomes "3" (pending). */
    static Object manualVerify(Backend b, Backend.Req r, String part, String pathField, String flag) throws Exception {
        JsonObject m = b.memberOf(r);
        if (m == null) return Backend.tokenFail();
        JsonObject v = m.getAsJsonObject("verify");
        byte[] photo = r.files.get(part);
        if (photo == null && Backend.str(v, pathField).isEmpty()) return Backend.fail("请上传照片", null);
        if (b.find("customers", "custid", r.p("custid")) == null) return Backend.fail("请选择区域", null);
        if (photo != null) {
            String name = part + "-" + Backend.str(m, "membername") + "-" + System.currentTimeMillis() + ".jpg";
            v.addProperty(pathField, b.saveFile(name, photo));
        }
        v.addProperty(flag, "3");
        v.addProperty("truename", r.p("truename"));
        v.addProperty("studentid", r.p("studentid"));
        v.addProperty("custid", r.p("custid"));
        m.addProperty("custid", r.p("custid"));
        if (!"1".equals(Backend.str(m, "verifystatus"))) m.addProperty("verifystatus", "3");
        return Backend.ok(new JsonObject());
    }
}
