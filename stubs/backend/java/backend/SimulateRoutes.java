// Part of the stand-in for the app's server: the simulated-trading game. Per user (state
// "simulate"): activation, groups with their own cash, holdings per group and stamp with their deals. Market prices
// are the catalogue's (Store.price), the same ones the stamp search answers with.
package backend;

import static backend.StampRoutes.items;
import static backend.StampRoutes.money;
import static backend.StampRoutes.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class SimulateRoutes {
    static void register(StubServer s, Store store) {
        s.route("/simulate/activate", r -> {
            JsonObject a = account(r, store);
            a.addProperty("activated", true);
            JsonObject o = new JsonObject();
            o.addProperty("balance", money(cash(a)));
            o.addProperty("status", 1);
            return o;
        });
        s.route("/simulate/simulate_info", r -> {
            JsonObject a = account(r, store);
            JsonObject o = new JsonObject();
            o.addProperty("balance", money(cash(a)));
            o.addProperty("activate_state", a.get("activated").getAsBoolean() ? 1 : 0);
            return o;
        });
        s.route("/Simulate/get_group_name_list", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement g : account(r, store).getAsJsonArray("groups")) items.add(summary(g.getAsJsonObject(), store));
            return items(items);
        });
        s.route("/Simulate/get_group_info", r -> summary(group(r, store), store));
        s.route("/Simulate/get_my_asset_info", r -> summary(assetGroup(account(r, store), store), store));
        s.route("/Simulate/get_group_list", r -> {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonElement> h : group(r, store).getAsJsonObject("holdings").entrySet())
                items.add(holding(h.getValue().getAsJsonObject(), store));
            return items(items);
        });
        s.route("/Simulate/get_group_info_by_stamp_id", r -> {
            JsonObject h = group(r, store).getAsJsonObject("holdings").getAsJsonObject(r.param("stamp_id"));
            if (h == null) throw new ApiError("该组合没有这枚邮票");
            JsonObject o = holding(h, store);
            o.add("items", h.getAsJsonArray("deals"));
            JsonArray items = new JsonArray();
            items.add(o);
            return items(items);
        });
        s.route("/Simulate/add_group", r -> {
            String name = r.param("name").trim();
            if (name.isEmpty()) throw new ApiError("组合名称不能为空");
            JsonObject a = account(r, store);
            for (JsonElement g : a.getAsJsonArray("groups"))
                if (g.getAsJsonObject().get("name").getAsString().equals(name)) throw new ApiError("组合名称已存在");
            newGroup(a, store, name, "2");
            return null;
        });
        s.route("/Simulate/del_group_by_id", r -> {
            account(r, store).getAsJsonArray("groups").remove(group(r, store));
            return null;
        });
        s.route("/Simulate/buy", r -> deal(r, store, "1", true));
        s.route("/Simulate/sale", r -> deal(r, store, "2", true));
        s.route("/Simulate/add_asset", r -> deal(r, store, "1", false));
    }

    private static JsonObject account(Req r, Store store) {
        JsonObject a = r.requireUser().state("simulate");
        if (!a.has("groups")) {
            a.addProperty("activated", false);
            a.addProperty("seq", 0);
            a.add("groups", new JsonArray());
            assetGroup(a, store);
        }
        return a;
    }

    private static int next(JsonObject a) {
        int n = a.get("seq").getAsInt() + 1;
        a.addProperty("seq", n);
        return n;
    }

    /** The "my assets" group (type 1); made again if it was deleted. */
    private static JsonObject assetGroup(JsonObject a, Store store) {
        for (JsonElement g : a.getAsJsonArray("groups"))
            if (g.getAsJsonObject().get("type").getAsString().equals("1")) return g.getAsJsonObject();
        return newGroup(a, store, store.data("simulate").get("asset_group").getAsString(), "1");
    }

    private static JsonObject newGroup(JsonObject a, Store store, String name, String type) {
        JsonObject g = new JsonObject();
        g.addProperty("group_id", "g" + next(a));
        g.addProperty("name", name);
        g.addProperty("type", type);
        double initial = store.data("simulate").get("initial_balance").getAsDouble();
        g.addProperty("balance", initial);
        g.addProperty("initial_balance", initial);
        g.addProperty("createdate", now());
        g.add("holdings", new JsonObject());
        a.getAsJsonArray("groups").add(g);
        return g;
    }

    private static JsonObject group(Req r, Store store) {
        String id = r.param("group_id");
        JsonObject a = account(r, store);
        if (id.isEmpty()) return assetGroup(a, store); // no group chosen yet: the default group
        for (JsonElement g : a.getAsJsonArray("groups"))
            if (g.getAsJsonObject().get("group_id").getAsString().equals(id)) return g.getAsJsonObject();
        throw new ApiError("组合不存在");
    }

    private static double cash(JsonObject a) {
        double sum = 0;
        for (JsonElement g : a.getAsJsonArray("groups")) sum += g.getAsJsonObject().get("balance").getAsDouble();
        return sum;
    }

    private static JsonObject deal(Req r, Store store, String type, boolean trade) {
        JsonObject g = group(r, store);
        String stampId = r.param("stamp_id");
        JsonObject stamp = store.stamp(stampId);
        if (stamp == null) throw new ApiError("请选择邮票");
        double qty = number(r.param("qty")), fees = number(r.param("brokerage")) + number(r.param("tax"));
        if (qty <= 0) throw new ApiError("请输入数量");
        double price = r.param("price").matches("\\s*[0-9.]+\\s*") ? number(r.param("price")) : store.price(stampId);
        JsonObject holdings = g.getAsJsonObject("holdings"), h = holdings.getAsJsonObject(stampId);
        double balance = g.get("balance").getAsDouble();
        if (type.equals("2")) {
            if (h == null || qty > h.get("qty").getAsDouble()) throw new ApiError("卖出数量超过持仓数量");
            double proceeds = price * qty - fees, part = h.get("cost").getAsDouble() / h.get("qty").getAsDouble() * qty;
            add(h, "realized", proceeds - part);
            add(h, "cost", -part);
            add(h, "qty", -qty);
            g.addProperty("balance", balance + proceeds);
        } else {
            double amount = price * qty + fees;
            if (trade && amount > balance) throw new ApiError("可用资金不足");
            if (trade) g.addProperty("balance", balance - amount);
            if (h == null) {
                h = new JsonObject();
                h.addProperty("stamp_id", stampId);
                h.addProperty("name", r.param("name", stamp.get("title").getAsString()));
                for (String k : new String[]{"qty", "cost", "realized", "bought", "total_brokerage", "total_tax"}) h.addProperty(k, 0);
                h.add("deals", new JsonArray());
                holdings.add(stampId, h);
            }
            add(h, "qty", qty);
            add(h, "cost", amount);
            add(h, "bought", amount);
        }
        add(h, "total_brokerage", number(r.param("brokerage")));
        add(h, "total_tax", number(r.param("tax")));
        h.addProperty("last_price", price);
        String date = r.param("buy_date");
        JsonObject d = new JsonObject(), row = holding(h, store);
        for (String k : new String[]{"net_change", "name", "stamp_id", "cost_price", "new_price", "now_price"}) d.add(k, row.get(k));
        d.addProperty("mnid", String.valueOf(next(r.requireUser().state("simulate"))));
        d.addProperty("uuid", r.requireUser().id);
        d.addProperty("group_id", g.get("group_id").getAsString());
        d.addProperty("deal_type", type);
        d.addProperty("price", money(price));
        d.addProperty("qty", money(qty));
        d.addProperty("brokerage", money(number(r.param("brokerage"))));
        d.addProperty("tax", money(number(r.param("tax"))));
        d.addProperty("createdate", trade || date.isEmpty() ? now() : date.length() > 10 ? date : date + " 00:00:00");
        d.addProperty("hold_price", money(h.get("cost").getAsDouble()));
        h.getAsJsonArray("deals").add(d);
        return null;
    }

    /** One holding's row: market price from the catalogue, profits from its cost, sales and purchases. */
    private static JsonObject holding(JsonObject h, Store store) {
        double qty = h.get("qty").getAsDouble(), cost = h.get("cost").getAsDouble(), now = store.price(h.get("stamp_id").getAsString());
        double last = h.get("last_price").getAsDouble(), unit = qty > 0 ? cost / qty : 0, floating = now * qty - cost;
        double total = h.get("realized").getAsDouble() + floating, bought = h.get("bought").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("stamp_id", h.get("stamp_id").getAsString());
        o.addProperty("name", h.get("name").getAsString());
        o.addProperty("net_change", money(now - unit));
        o.addProperty("new_price", money(last));
        o.addProperty("now_price", money(now));
        o.addProperty("cost_price", money(unit));
        o.addProperty("cost", money(cost));
        o.addProperty("qty", money(qty));
        o.addProperty("use_qty", money(qty));
        o.addProperty("cys_price", money(now * qty));
        o.addProperty("total_brokerage", money(h.get("total_brokerage").getAsDouble()));
        o.addProperty("total_tax", money(h.get("total_tax").getAsDouble()));
        o.addProperty("float_cost_price", money(last * qty - cost));
        o.addProperty("float_now_price", money(floating));
        o.addProperty("accumulative_price", money(total));
        o.addProperty("accumulative_percent", money(bought > 0 ? total / bought * 100 : 0));
        o.addProperty("float_accumulative_price", money(floating));
        o.addProperty("float_accumulative_percent", money(cost > 0 ? floating / cost * 100 : 0));
        return o;
    }

    /** A group's own fields and the sums over its holdings (cys_price is its cash). */
    private static JsonObject summary(JsonObject g, Store store) {
        double cost = 0, value = 0, floatLast = 0, realized = 0, bought = 0;
        for (Map.Entry<String, JsonElement> e : g.getAsJsonObject("holdings").entrySet()) {
            JsonObject h = e.getValue().getAsJsonObject(), row = holding(h, store);
            cost += h.get("cost").getAsDouble();
            value += number(row.get("cys_price").getAsString());
            floatLast += number(row.get("float_cost_price").getAsString());
            realized += h.get("realized").getAsDouble();
            bought += h.get("bought").getAsDouble();
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"group_id", "name", "type", "createdate"}) o.add(k, g.get(k));
        o.addProperty("balance", money(g.get("balance").getAsDouble()));
        o.addProperty("initial_balance", money(g.get("initial_balance").getAsDouble()));
        o.addProperty("cost_price", money(cost));
        o.addProperty("now_price", money(value));
        o.addProperty("cys_price", money(g.get("balance").getAsDouble()));
        o.addProperty("float_cost_price", money(floatLast));
        o.addProperty("float_now_price", money(value - cost));
        o.addProperty("accumulative_price", money(realized + value - cost));
        o.addProperty("accumulative_percent", money(bought > 0 ? (realized + value - cost) / bought * 100 : 0));
        o.addProperty("float_accumulative_price", money(value - cost));
        o.addProperty("float_accumulative_percent", money(cost > 0 ? (value - cost) / cost * 100 : 0));
        return o;
    }

    private static void add(JsonObject o, String key, double v) {
        o.addProperty(key, o.get(key).getAsDouble() + v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
