// Part of the stand-in for the app's server: the home feed (home.json, stamps.json and the
// forecasts/recommendations in forecasts.json), hot stamps and likes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeRoutes {
    static void register(StubServer s, Store store) {
        JsonObject home = store.data("home");
        s.route("/json/ads/price_banner.json", r -> {
            JsonArray groups = home.getAsJsonArray("banner").deepCopy();
            for (JsonElement g : groups)
                for (JsonElement d : g.getAsJsonObject().getAsJsonArray("datas"))
                    d.getAsJsonObject().addProperty("image", r.abs(d.getAsJsonObject().get("image").getAsString()));
            JsonObject o = new JsonObject();
            o.add("banner", groups);
            return o;
        });
        s.route("/home/platform_msg", r -> StampRoutes.items(home.getAsJsonArray("platform_msgs").deepCopy()));
        s.route("/home/last_seven_days_index", r -> {
            double[] index = new double[7];
            for (JsonElement e : store.stamps()) {
                double[] v = StampRoutes.series(e.getAsJsonObject());
                for (int i = 0; i < 7; i++) index[i] += 1000 * v[i] / v[0] / store.stamps().size();
            }
            JsonArray a = new JsonArray();
            for (int i = 0; i < 7; i++) a.add(StampRoutes.point(i, index[i]));
            JsonObject o = StampRoutes.items(a);
            o.addProperty("prefix", "邮市指数");
            return o;
        });
        JsonObject plan = home.getAsJsonObject("year_plan");
        s.route("/home/issued_notice", r -> {
            JsonObject o = new JsonObject();
            o.add("stamp_year", plan.get("stamp_year"));
            o.add("title", plan.getAsJsonArray("items").get(0).getAsJsonObject().get("title"));
            return o;
        });
        s.route("/home/stamp_next_year_plan", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : plan.getAsJsonArray("items")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.add("stamp_year", plan.get("stamp_year"));
                rows.add(o);
            }
            return r.page(rows);
        });
        s.route("/home/new_issued_stamp", r -> StampRoutes.list(store, r, st -> true));
        s.route("/home/hot_stamps", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.stamps()) rows.add(StampRoutes.row(r, e.getAsJsonObject()));
            rows.sort(Comparator.comparingInt((JsonObject o) -> o.get("read_qty").getAsInt()).reversed());
            return r.page(rows);
        });
        s.route("/stamp/like", r -> {
            JsonObject st = StampRoutes.stamp(store, r.param("stamp_id"));
            st.addProperty("like_qty", st.get("like_qty").getAsInt() + 1);
            JsonObject o = new JsonObject();
            o.addProperty("msg", "点赞成功");
            o.add("like_qty", st.get("like_qty"));
            return o;
        });
        s.route("/home/hot_forecast_price", r -> joined(store, r, "forecasts", "like_qty"));
        s.route("/home/recommend", r -> joined(store, r, "recommends", "hot_qty"));
    }

    /** forecasts.json's list, most popular first, each with its stamp's title, image and price (and the target's change). */
    private static JsonObject joined(Store store, Req r, String list, String popularity) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.data("forecasts").getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject().deepCopy(), st = store.stamp(o.get("stamp_id").getAsString());
            if (st == null) continue;
            o.remove("subs");
            JsonObject row = StampRoutes.row(r, st);
            for (String k : new String[]{"title", "image", "price"}) o.add(k, row.get(k));
            double price = o.has("begin_price") ? o.get("begin_price").getAsDouble() : st.get("price").getAsDouble();
            o.addProperty("target_net_change", String.format("%.2f%%", (o.get("target_price").getAsDouble() - price) / price * 100));
            rows.add(o);
        }
        rows.sort(Comparator.comparingInt((JsonObject o) -> o.get(popularity).getAsInt()).reversed());
        return r.page(rows);
    }
}
