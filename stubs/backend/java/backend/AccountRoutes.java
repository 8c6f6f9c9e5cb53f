// Part of the stand-in for the app's server: accounts, SMS codes, sessions, sign-in, profile.
// Register/modify send passwords as StringCrypto.wrapAndEncode(pwd), which is stored; /user/login sends the raw
// password (or the token an earlier login returned), so the server wraps it the same way to compare.
package backend;

import static backend.StampRoutes.msg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.telralor.price.chongnengbase.CipherUtil;
import com.telralor.price.crypto.StringCrypto;

import java.time.LocalDate;
import java.util.UUID;

class AccountRoutes {
    static void register(StubServer s, Store store) {
        JsonObject seed = store.data("users");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            Store.User u = newUser(store, o.get("phone").getAsString());
            u.password = StringCrypto.wrapAndEncode(o.get("password").getAsString());
            u.nick = o.get("nick_name").getAsString();
        }
        s.route("/user/send_vcode", r -> {
            String phone = r.param("phone"), type = r.param("type");
            if (phone.isEmpty()) throw new ApiError("请输入手机号");
            if (type.equals("1") && store.user(phone) != null) throw new ApiError("该手机号已注册");
            if (type.equals("2") && store.user(phone) == null) throw new ApiError("该手机号未注册");
            store.sendCode(phone);
            return msg("验证码已发送");
        });
        s.route("/user/vcode_login", r -> {
            String phone = r.param("userid");
            checkCode(store, phone, r.param("vcode"));
            Store.User u = store.user(phone);
            return login(store, u != null ? u : newUser(store, phone));
        });
        s.route("/user/login", r -> {
            Store.User u = null;
            for (Store.User x : store.users.values()) if (x.accid.equals(r.param("accid"))) u = x;
            String pwd = r.param("password");
            if (u == null || pwd.isEmpty() || !(pwd.equals(u.token) || StringCrypto.wrapAndEncode(pwd).equals(u.password)))
                throw new ApiError("账号或密码错误");
            return login(store, u);
        });
        s.route("/user/logout", r -> {
            store.endSession(r.param("sid"));
            return msg("已退出登录");
        });
        s.route("/user/regist", r -> {
            String phone = r.param("phone");
            if (store.user(phone) != null) throw new ApiError("该手机号已注册");
            checkCode(store, phone, r.param("vcode"));
            if (r.param("password").isEmpty()) throw new ApiError("请输入密码");
            newUser(store, phone).password = r.param("password");
            JsonObject o = msg("注册成功");
            o.add("coupon", seed.get("register_coupons").deepCopy());
            return o;
        });
        s.route("/user/find_login_password", r -> {
            Store.User u = store.user(r.param("phone"));
            if (u == null) throw new ApiError("该手机号未注册");
            checkCode(store, u.phone, r.param("vcode"));
            if (r.param("password").isEmpty()) throw new ApiError("请输入密码");
            u.password = r.param("password");
            return msg("密码已重置");
        });
        s.route("/user/modify_login_password", r -> {
            Store.User u = store.user(r.param("phone"));
            if (u == null) throw new ApiError("该手机号未注册");
            if (!u.password.equals(r.param("old_password"))) throw new ApiError("原密码错误");
            if (r.param("new_password").isEmpty()) throw new ApiError("请输入新密码");
            u.password = r.param("new_password");
            return msg("密码已修改");
        });
        s.route("/user/user_sign", r -> {
            JsonArray days = r.requireUser().state("sign").getAsJsonArray("days");
            if (days.contains(new JsonPrimitive(LocalDate.now().toString()))) throw new ApiError("今天已经签到过了");
            days.add(LocalDate.now().toString());
            JsonObject o = signInfo(days);
            o.addProperty("msg", "签到成功");
            return o;
        });
        s.route("/user/get_user_sign_info", r -> signInfo(r.requireUser().state("sign").getAsJsonArray("days")));
        s.route("/player/gameroles/my_roles", r -> {
            r.requireUser();
            return new JsonObject();
        });
        s.route("/user/first_time_save_device", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("os", r.param("os"));
            d.addProperty("app_id", r.param("app_id"));
            if (!seed.has("devices")) seed.add("devices", new JsonObject());
            seed.getAsJsonObject("devices").add(r.param("device_id"), d);
            return null;
        });
        s.route("/user/update_user_device_info", r -> {
            r.requireUser().state("device").addProperty("device_id", r.param("device_id"));
            return null;
        });
        s.route("/user/update_user_info", r -> {
            Store.User u = r.requireUser();
            JsonObject j = r.param("json_user").isEmpty() ? new JsonObject() : JsonParser.parseString(r.param("json_user")).getAsJsonObject();
            String nick = j.has("nickname") ? j.get("nickname").getAsString().trim() : "";
            if (nick.isEmpty()) throw new ApiError("昵称不能为空");
            u.nick = nick;
            return msg("修改成功");
        });
        s.route("/currencyMarket/user/update_user_avatar", r -> {
            Store.User u = r.requireUser();
            byte[] f = r.file("userfile");
            if (f == null || f.length == 0) throw new ApiError("请选择头像");
            String path = "upload/head/" + u.id + "_" + System.currentTimeMillis() + ".png";
            store.uploads.put("/" + path, f);
            u.head = r.abs(path);
            JsonObject o = msg("修改成功");
            o.addProperty("head_url", u.head);
            return o;
        });
        s.route("/biyucaijing/launch_ads.json", r -> {
            JsonArray ads = store.data("home").getAsJsonArray("welcome").deepCopy();
            for (JsonElement e : ads) e.getAsJsonObject().addProperty("image", r.abs(e.getAsJsonObject().get("image").getAsString()));
            JsonObject o = new JsonObject();
            o.add("welcome", ads);
            return o;
        });
    }

    private static Store.User newUser(Store store, String phone) {
        Store.User u = store.addUser(phone);
        u.accid = CipherUtil.digest(phone);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.state("sign").add("days", new JsonArray());
        return u;
    }

    private static void checkCode(Store store, String phone, String code) {
        if (code.isEmpty() || !code.equals(store.lastCode(phone))) throw new ApiError("验证码错误");
    }

    private static JsonObject login(Store store, Store.User u) {
        JsonObject o = msg("登录成功");
        o.addProperty("password", u.token);
        o.addProperty("sessionid", store.newSession(u));
        o.addProperty("userid", u.id);
        o.addProperty("uuid", u.id);
        o.addProperty("user_tips", "");
        o.addProperty("tg_uuid", "");
        o.addProperty("tg_id", "");
        o.addProperty("is_wangba_tuiguang", 0);
        o.addProperty("nick_name", u.nick);
        o.addProperty("webname", "");
        o.addProperty("real_name", "");
        o.addProperty("sms_phone", u.phone);
        o.addProperty("head_url", u.head);
        o.add("today_sign", signInfo(u.state("sign").getAsJsonArray("days")).get("today_sign"));
        return o;
    }

    /** Sign-in summary from the signed days (ISO dates, in order); a row of 7 days earns the reward. */
    private static JsonObject signInfo(JsonArray days) {
        LocalDate d = LocalDate.now();
        boolean today = days.contains(new JsonPrimitive(d.toString()));
        if (!today) d = d.minusDays(1);
        int row = 0;
        while (days.contains(new JsonPrimitive(d.toString()))) {
            row++;
            d = d.minusDays(1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("today_sign", today ? 1 : 0);
        o.addProperty("first_sign", days.isEmpty() ? "" : days.get(0).getAsString());
        o.addProperty("last_sign", days.isEmpty() ? "" : days.get(days.size() - 1).getAsString());
        o.addProperty("persist_days", row);
        o.addProperty("claim_need_days", row > 0 && row % 7 == 0 ? 0 : 7 - row % 7);
        o.addProperty("sign_credit", "5");
        return o;
    }
}
