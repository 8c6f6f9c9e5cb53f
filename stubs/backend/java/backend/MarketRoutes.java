// Part of the stand-in for the app's server: stamp rankings and fund flows, computed from the
// catalogue's market data (each stamp's daily closes, today's price and traded quantity), and the stamp search.
package backend;

import static backend.StampRoutes.money;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

class MarketRoutes {
    static void register(StubServer s, Store store) {
        s.route("/market/rising_stamp_list", r -> ranking(r, store, o -> -o.get("net_change").getAsDouble()));
        s.route("/market/drop_stamp_list", r -> ranking(r, store, o -> o.get("net_change").getAsDouble()));
        s.route("/market/stamp_volume_amount_list", r -> ranking(r, store, o -> -o.get("volume").getAsDouble()));
        s.route("/market/stamp_volume_qty_list", r -> ranking(r, store, o -> -o.get("volume_qty").getAsDouble()));

        s.route("/pifa/toplist_pifa/get_fund_day", r -> items(flows(store, 6, null)));
        s.route("/pifa/toplist_pifa/get_top_fund_in", r -> items(flows(store, 6, o -> -o.get("flowinto").getAsDouble())));
        s.route("/pifa/toplist_pifa/get_top_fund_out", r -> items(flows(store, 6, o -> o.get("outflow").getAsDouble())));
        s.route("/currencyMarket/Analyze/five_day_fund_flow_rose", r -> {
            List<JsonObject> days = flows(store, 5, null);
            if (!r.param("order_by").equals("desc")) java.util.Collections.reverse(days);
            JsonObject o = items(days);
            o.addProperty("last_start", days.get(0).get("curdate").getAsString());
            return o;
        });

        s.route("/stamp/search_stamp", r -> {
            String key = r.param("key").trim();
            if (key.isEmpty()) throw new ApiError("请输入关键字");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.stamps()) {
                JsonObject st = e.getAsJsonObject();
                String category = st.get("category").getAsString();
                if (!st.get("title").getAsString().contains(key) && !(category.length() > 0 && key.contains(category))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("stamp_id", st.get("id").getAsString());
                o.addProperty("title", st.get("title").getAsString());
                o.addProperty("category", category);
                o.addProperty("price", money(st.get("price").getAsDouble()));
                rows.add(o);
            }
            return items(rows);
        });
    }

    /** Every stamp with today's change against the last close, traded amount and quantity, in the order given. */
    private static JsonObject ranking(Req r, Store store, ToDoubleFunction<JsonObject> order) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.stamps()) {
            JsonObject st = e.getAsJsonObject(), o = new JsonObject();
            JsonArray closes = st.getAsJsonArray("closes");
            double price = st.get("price").getAsDouble(), last = closes.get(closes.size() - 1).getAsDouble();
            o.addProperty("stamp_id", st.get("id").getAsString());
            o.addProperty("title", st.get("title").getAsString());
            o.addProperty("image", r.abs(st.get("image").getAsString()));
            o.addProperty("price", money(price));
            o.addProperty("net_change", Math.round((price - last) * 10000 / last) / 100.0);
            o.addProperty("volume", money(price * st.get("volume_qty").getAsInt()));
            o.addProperty("volume_qty", st.get("volume_qty").getAsString());
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble(order));
        return items(rows);
    }

    /**
     * The market's money flow per day over the last n days (newest first, or in the order given): a stamp whose
     * close rose that day draws its traded amount in, one that fell lets it out (negative); in units of 10 000.
     */
    private static List<JsonObject> flows(Store store, int n, ToDoubleFunction<JsonObject> order) {
        List<JsonObject> days = new ArrayList<>();
        for (int d = 0; d < n; d++) {
            double in = 0, out = 0;
            for (JsonElement e : store.stamps()) {
                JsonObject st = e.getAsJsonObject();
                JsonArray c = st.getAsJsonArray("closes");
                double now = d == 0 ? st.get("price").getAsDouble() : c.get(c.size() - d).getAsDouble();
                double before = c.get(c.size() - 1 - d).getAsDouble(), amount = now * st.get("volume_qty").getAsInt();
                if (now > before) in += amount;
                if (now < before) out -= amount;
            }
            JsonObject o = new JsonObject();
            o.addProperty("curdate", LocalDate.now().minusDays(d).toString());
            o.addProperty("flowinto", Math.round(in / 100) / 100.0);
            o.addProperty("outflow", Math.round(out / 100) / 100.0);
            days.add(o);
        }
        if (order != null) days.sort(Comparator.comparingDouble(order));
        return days;
    }

    private static JsonObject items(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        JsonObject o = new JsonObject();
        o.add("items", a);
        return o;
    }
}
