// Part of the stand-in for the app's server: the stamp catalogue (stamps.json) and its lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.function.Predicate;

class StampRoutes {
    static void register(StubServer s, Store store) {
        s.route("/stamp/stamp_type_navs", r -> items(store.data("stamps").getAsJsonArray("types")));
        s.route("/stamp/year_navs", r -> {
            JsonArray a = new JsonArray();
            for (String y : new TreeSet<>(years(store)).descendingSet()) {
                JsonObject o = new JsonObject();
                o.addProperty("title", y + "年");
                o.addProperty("type", "1");
                o.addProperty("year", y);
                a.add(o);
            }
            return items(a);
        });
        s.route("/stamp/topic_navs", r -> {
            JsonArray a = store.data("stamps").getAsJsonArray("topics").deepCopy();
            for (JsonElement e : a) e.getAsJsonObject().addProperty("image", r.abs(e.getAsJsonObject().get("image").getAsString()));
            return items(a);
        });
        s.route("/stamp/get_stamp_list", r -> list(store, r, st -> r.param("category").isEmpty() || str(st, "category").equals(r.param("category"))));
        s.route("/stamp/get_stamp_list_by_year", r -> list(store, r, st -> str(st, "publish_date").startsWith(r.param("year"))));
        s.route("/stamp/get_stamp_list_by_topic", r -> list(store, r, st -> r.param("topic_id").isEmpty() || str(st, "topic_id").equals(r.param("topic_id"))));
        s.route("/stamp/get_stamp_year_book_list", r -> {
            JsonArray a = new JsonArray();
            for (String y : new TreeSet<>(years(store)).descendingSet()) {
                JsonObject o = new JsonObject();
                o.addProperty("year", y);
                o.addProperty("title", y + "年邮票年册");
                a.add(o);
            }
            return items(a);
        });
        s.route("/market/last_seven_days_stamp_market", r -> {
            JsonObject st = stamp(store, r.param("stamp_id"));
            JsonArray a = new JsonArray();
            double[] v = series(st);
            for (int i = 0; i < 7; i++) a.add(point(i, v[i]));
            JsonObject o = items(a);
            o.addProperty("prefix", str(st, "title"));
            return o;
        });
        s.route("/stamp/get_stamp_detail", r -> {
            JsonObject st = stamp(store, r.param("stamp_id"));
            JsonObject stamp = new JsonObject();
            for (String k : new String[]{"title", "publish_date", "specification", "tooth_hole", "versions", "printery", "designer", "content", "fares_amount", "qty"})
                stamp.add(k, st.get(k));
            stamp.addProperty("thumbnail", r.abs(str(st, "thumbnail")));
            stamp.addProperty("stamp_price", money(st.get("price").getAsDouble()));
            JsonObject topic = new JsonObject();
            for (JsonElement e : store.data("stamps").getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                if (!str(t, "topic_id").equals(str(st, "topic_id"))) continue;
                for (String k : new String[]{"topic_id", "sn", "type"}) topic.add(k, t.get(k));
                topic.add("topic", t.get("title"));
                topic.addProperty("image", r.abs(str(t, "image")));
            }
            JsonArray images = new JsonArray(), pieces = new JsonArray();
            int n = st.get("pieces").getAsInt();
            for (int i = 1; i <= n; i++) {
                String title = "(" + i + "-" + n + ") " + str(st, "title");
                JsonObject img = new JsonObject();
                img.addProperty("url", r.abs("img/stamp/" + str(st, "id") + "_" + i + ".jpg"));
                img.addProperty("title", title);
                img.addProperty("type", "邮票");
                img.addProperty("ordinal", String.valueOf(i));
                img.add("fares", st.get("fare"));
                images.add(img);
                JsonObject item = new JsonObject();
                item.addProperty("title", title);
                item.add("fares", st.get("fare"));
                item.addProperty("ordinal", String.valueOf(i));
                item.add("specification", st.get("specification"));
                item.add("tooth_hole", st.get("tooth_hole"));
                item.add("version_type", st.get("versions"));
                item.add("circulation", st.get("circulation"));
                pieces.add(item);
            }
            JsonObject detail = new JsonObject();
            detail.add("stamp", stamp);
            detail.add("stamp_topic", topic);
            detail.add("stamp_images", images);
            detail.add("stamp_items", pieces);
            JsonObject o = new JsonObject();
            o.add("stamp_detail", detail);
            return o;
        });
    }

    /** The stamp of that id, or ApiError. */
    static JsonObject stamp(Store store, String id) {
        JsonObject st = store.stamp(id);
        if (st == null) throw new ApiError("邮票不存在");
        return st;
    }

    /** A stamp as the list rows read it (title, image, price, ... under stamp_id). */
    static JsonObject row(Req r, JsonObject st) {
        JsonObject o = new JsonObject();
        o.addProperty("stamp_id", str(st, "id"));
        for (String k : new String[]{"title", "category", "publish_date", "fares_amount", "comment_qty", "like_qty", "read_qty", "share_qty"}) o.add(k, st.get(k));
        o.addProperty("image", r.abs(str(st, "image")));
        o.addProperty("price", money(st.get("price").getAsDouble()));
        return o;
    }

    /** Rows of the stamps that pass, ordered by params orderBy (price | publish_date, default) and direction (default DESC), paged. */
    static JsonObject list(Store store, Req r, Predicate<JsonObject> keep) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.stamps()) if (keep.test(e.getAsJsonObject())) rows.add(row(r, e.getAsJsonObject()));
        return r.page(sort(rows, r));
    }

    static List<JsonObject> sort(List<JsonObject> rows, Req r) {
        String by = r.param("orderBy").isEmpty() ? "publish_date" : r.param("orderBy");
        Comparator<JsonObject> c = by.equals("price") ? Comparator.comparingDouble(o -> o.get("price").getAsDouble()) : Comparator.comparing(o -> str(o, by));
        rows.sort(r.param("direction").equalsIgnoreCase("ASC") ? c : c.reversed());
        return rows;
    }

    /** The last 7 daily prices, oldest first; the last is today's (current) price. */
    static double[] series(JsonObject st) {
        double[] v = new double[7];
        JsonArray closes = st.getAsJsonArray("closes");
        for (int i = 0; i < 6; i++) v[i] = closes.get(i).getAsDouble();
        v[6] = st.get("price").getAsDouble();
        return v;
    }

    static JsonObject point(int day, double value) {
        JsonObject p = new JsonObject();
        p.addProperty("cday", LocalDate.now().minusDays(6 - day).toString().substring(5));
        p.addProperty("value", Math.round(value * 100) / 100.0);
        return p;
    }

    static List<String> years(Store store) {
        List<String> ys = new ArrayList<>();
        for (JsonElement e : store.stamps()) ys.add(str(e.getAsJsonObject(), "publish_date").substring(0, 4));
        return ys;
    }

    static JsonObject items(JsonArray a) {
        JsonObject o = new JsonObject();
        o.add("items", a);
        return o;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    static JsonObject msg(String m) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", m);
        return o;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }
}
