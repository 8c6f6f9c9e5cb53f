// Part of the stand-in for the app's server: price forecasts and recommendations (seeded from
// forecasts.json, kept there), their follow-up sub-items, and the once-per-user bearish marks (user state "analyst").
package backend;

import static backend.StampRoutes.items;
import static backend.StampRoutes.money;
import static backend.StampRoutes.msg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ForecastRoutes {
    static void register(StubServer s, Store store) {
        s.route("/Forecast/get_price_forecast_list", r -> {
            List<JsonObject> list = filter(store, "forecasts", r.param("key"));
            String type = r.param("type");
            if (type.equals("0")) list.sort(Comparator.comparing((JsonObject f) -> f.get("createdate").getAsString()).reversed());
            if (type.equals("1")) list.sort(Comparator.comparingInt((JsonObject f) -> -hot(f)));
            if (type.equals("3")) {
                String newest = "";
                for (JsonElement e : store.stamps()) newest = max(newest, year(e.getAsJsonObject()));
                final String y = newest;
                list.removeIf(f -> !year(store.stamp(f.get("stamp_id").getAsString())).equals(y));
            }
            if (type.equals("4")) list.removeIf(f -> f.get("f_date").getAsString().compareTo(today()) >= 0);
            JsonArray items = new JsonArray();
            for (JsonObject f : list) items.add(forecast(f, r, store));
            return items(items);
        });
        s.route("/Forecast/get_sub_price_forecast_list", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : find(store, "forecasts", r.param("id")).getAsJsonArray("subs")) items.add(forecast(e.getAsJsonObject(), r, store));
            return items(items);
        });
        s.route("/Forecast/add_price_forecast", r -> {
            Store.User u = r.requireUser();
            JsonObject stamp = store.stamp(r.param("stamp_id"));
            if (stamp == null) throw new ApiError("请选择邮票编号");
            if (r.param("f_date").isEmpty()) throw new ApiError("请选择时间");
            JsonObject f = post(store, "forecasts", u, stamp);
            f.addProperty("type", "1");
            f.addProperty("f_date", r.param("f_date"));
            f.addProperty("target_price", number(r.param("price")));
            f.add("subs", new JsonArray());
            list(store, "forecasts").add(f);
            return msg("发布成功");
        });
        s.route("/Forecast/add_sub_price_forecast", r -> {
            Store.User u = r.requireUser();
            JsonObject parent = find(store, "forecasts", r.param("id"));
            JsonObject f = post(store, "forecasts", u, store.stamp(parent.get("stamp_id").getAsString()));
            f.addProperty("type", parent.get("type").getAsString());
            f.addProperty("f_date", parent.get("f_date").getAsString());
            f.addProperty("target_price", number(r.param("price")));
            parent.getAsJsonArray("subs").add(f);
            return msg("发布成功");
        });
        s.route("/Forecast/bearish_price_forecast", r -> bearish(r, store, "forecasts", true));
        s.route("/Forecast/cancel_bearish_price_forecast", r -> bearish(r, store, "forecasts", false));

        s.route("/recommend/recommend_navs", r -> items(store.data("forecasts").getAsJsonArray("recommend_navs")));
        s.route("/recommend/get_recommend_list", r -> {
            String type = r.param("type");
            JsonArray items = new JsonArray();
            for (JsonObject o : filter(store, "recommends", r.param("key")))
                if (type.isEmpty() || type.equals("0") || o.get("r_type").getAsString().equals(type)) items.add(recommend(o, r, store));
            return items(items);
        });
        s.route("/recommend/get_sub_recommend_list", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : find(store, "recommends", r.param("id")).getAsJsonArray("subs")) items.add(recommend(e.getAsJsonObject(), r, store));
            return items(items);
        });
        s.route("/recommend/add_recommend", r -> {
            Store.User u = r.requireUser();
            JsonObject stamp = store.stamp(r.param("stamp_id"));
            if (stamp == null) throw new ApiError("请选择邮票编号");
            if (r.param("r_date").isEmpty()) throw new ApiError("请选择时间");
            boolean known = false;
            for (JsonElement n : store.data("forecasts").getAsJsonArray("recommend_navs"))
                known |= n.getAsJsonObject().get("type").getAsString().equals(r.param("r_type"));
            if (!known) throw new ApiError("请选择推荐类型");
            JsonObject o = post(store, "recommends", u, stamp);
            o.addProperty("r_type", r.param("r_type"));
            o.addProperty("r_date", r.param("r_date"));
            recommendValue(o, r);
            o.add("subs", new JsonArray());
            list(store, "recommends").add(o);
            return msg("发布成功");
        });
        s.route("/recommend/add_sub_recommend", r -> {
            Store.User u = r.requireUser();
            JsonObject parent = find(store, "recommends", r.param("id"));
            JsonObject o = post(store, "recommends", u, store.stamp(parent.get("stamp_id").getAsString()));
            o.addProperty("r_type", parent.get("r_type").getAsString());
            o.addProperty("r_date", parent.get("r_date").getAsString());
            recommendValue(o, r);
            parent.getAsJsonArray("subs").add(o);
            return msg("推荐成功");
        });
        s.route("/recommend/bearish_recommend", r -> bearish(r, store, "recommends", true));
        s.route("/recommend/cancel_bearish_recommend", r -> bearish(r, store, "recommends", false));
    }

    /** A new post of kind by u on stamp, noting the stamp's market price now; ids run on over parents and subs. */
    private static JsonObject post(Store store, String kind, Store.User u, JsonObject stamp) {
        int id = 0;
        for (JsonElement e : list(store, kind)) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("subs")) id = Math.max(id, c.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", String.valueOf(id + 1));
        f.addProperty("stamp_id", stamp.get("id").getAsString());
        f.addProperty("begin_price", stamp.get("price").getAsDouble());
        f.addProperty("nick_name", u.nick);
        f.addProperty("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        f.addProperty("like_qty", 0);
        f.addProperty("bearish_qty", 0);
        return f;
    }

    private static JsonObject bearish(Req r, Store store, String kind, boolean on) {
        JsonObject marks = r.requireUser().state("analyst");
        JsonObject o = find(store, kind, r.param("id"));
        String key = kind + ":" + r.param("id");
        if (marks.has(key) == on) throw new ApiError(on ? "您已经看跌过了" : "您还没有看跌");
        if (on) marks.addProperty(key, true);
        else marks.remove(key);
        o.addProperty("bearish_qty", o.get("bearish_qty").getAsInt() + (on ? 1 : -1));
        return msg(on ? "已看跌" : "已取消看跌");
    }

    private static JsonObject forecast(JsonObject f, Req r, Store store) {
        JsonObject o = common(f, r, store);
        double begin = begin(f, store), target = f.get("target_price").getAsDouble();
        o.addProperty("type", f.get("type").getAsString());
        o.addProperty("target_price", money(target));
        o.addProperty("target_net_change", String.format(Locale.US, "%+.2f%%", begin == 0 ? 0 : (target - begin) * 100 / begin));
        o.addProperty("f_date", f.get("f_date").getAsString());
        return o;
    }

    private static JsonObject recommend(JsonObject f, Req r, Store store) {
        JsonObject o = common(f, r, store);
        o.addProperty("r_type", f.get("r_type").getAsString());
        o.addProperty("attack_potential", money(f.get("attack_potential").getAsDouble()));
        o.addProperty("target_price", money(f.get("target_price").getAsDouble()));
        o.addProperty("begin_price", money(begin(f, store)));
        o.addProperty("r_date", f.get("r_date").getAsString());
        o.addProperty("hot_qty", String.valueOf(f.has("hot_qty") ? f.get("hot_qty").getAsInt() : hot(f)));
        return o;
    }

    private static JsonObject common(JsonObject f, Req r, Store store) {
        JsonObject stamp = store.stamp(f.get("stamp_id").getAsString()), o = new JsonObject();
        o.addProperty("id", f.get("id").getAsString());
        o.addProperty("title", stamp.get("title").getAsString());
        o.addProperty("stamp_id", stamp.get("id").getAsString());
        o.addProperty("image", r.abs(stamp.get("image").getAsString()));
        o.addProperty("price", money(stamp.get("price").getAsDouble()));
        o.addProperty("nick_name", f.get("nick_name").getAsString());
        o.addProperty("createdate", f.get("createdate").getAsString());
        o.addProperty("like_qty", f.get("like_qty").getAsString());
        o.addProperty("bearish_qty", f.get("bearish_qty").getAsString());
        return o;
    }

    private static void recommendValue(JsonObject o, Req r) {
        double v = number(r.param("attack_potential"));
        o.addProperty("attack_potential", v);
        o.addProperty("target_price", v);
    }

    /** Price when posted; seeded posts have none and count from today's. */
    private static double begin(JsonObject f, Store store) {
        return f.has("begin_price") ? f.get("begin_price").getAsDouble() : store.price(f.get("stamp_id").getAsString());
    }

    private static String year(JsonObject stamp) {
        return stamp.get("publish_date").getAsString().substring(0, 4);
    }

    private static String max(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private static int hot(JsonObject f) {
        return f.get("like_qty").getAsInt() + f.get("bearish_qty").getAsInt() + (f.has("subs") ? f.getAsJsonArray("subs").size() : 0);
    }

    private static JsonArray list(Store store, String kind) {
        return store.data("forecasts").getAsJsonArray(kind);
    }

    private static List<JsonObject> filter(Store store, String kind, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(store, kind)) {
            JsonObject o = e.getAsJsonObject();
            if (key.isEmpty() || store.stamp(o.get("stamp_id").getAsString()).get("title").getAsString().contains(key)) out.add(o);
        }
        return out;
    }

    private static JsonObject find(Store store, String kind, String id) {
        for (JsonElement e : list(store, kind)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new ApiError("没有这条记录");
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("请输入正确的价格");
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
