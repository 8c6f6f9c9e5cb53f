// Part of the stand-in for the app's server: the shop's products (products.json), each one a
// stamp of the catalogue sold as a variety (单枚, 版票, ...) under a nav type; its category is its stamp's.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ProductRoutes {
    static void register(StubServer s, Store store) {
        JsonObject data = store.data("products");
        s.route("/product/product_navs", r -> StampRoutes.items(data.getAsJsonArray("navs").deepCopy()));
        s.route("/product/product_list", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject(), st = StampRoutes.stamp(store, StampRoutes.str(p, "stamp_id"));
                if (!matches(p, "type", r.param("type")) || !matches(p, "variety", r.param("variety")) || !matches(st, "category", r.param("category"))) continue;
                JsonObject o = new JsonObject();
                o.add("id", p.get("id"));
                o.add("title", st.get("title"));
                o.addProperty("subTitle", StampRoutes.str(p, "variety") + " ¥" + StampRoutes.money(p.get("price").getAsDouble()));
                o.addProperty("imageUrl", r.abs(StampRoutes.str(st, "image")));
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("productList", list);
            return o;
        });
        s.route("/product/product_detail", r -> {
            JsonObject p = product(data, r.param("product_id")), st = StampRoutes.stamp(store, StampRoutes.str(p, "stamp_id"));
            JsonObject o = new JsonObject();
            o.add("stampId", st.get("id"));
            o.addProperty("title", StampRoutes.str(st, "title") + " " + StampRoutes.str(p, "variety"));
            JsonArray pictures = new JsonArray();
            pictures.add(r.abs(StampRoutes.str(st, "image")));
            pictures.add(r.abs(StampRoutes.str(st, "thumbnail")));
            o.add("pictures", pictures);
            JsonArray recommend = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("products")) {
                JsonObject q = e.getAsJsonObject();
                if (q == p || !StampRoutes.str(q, "type").equals(StampRoutes.str(p, "type"))) continue;
                JsonObject qs = StampRoutes.stamp(store, StampRoutes.str(q, "stamp_id")), item = new JsonObject();
                item.addProperty("imageUrl", r.abs(StampRoutes.str(qs, "thumbnail")));
                item.add("name", qs.get("title"));
                item.addProperty("price", "¥" + StampRoutes.money(q.get("price").getAsDouble()));
                recommend.add(item);
            }
            o.add("recommendList", recommend);
            return o;
        });
    }

    private static JsonObject product(JsonObject data, String id) {
        for (JsonElement e : data.getAsJsonArray("products")) if (StampRoutes.str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new ApiError("商品不存在");
    }

    /** An empty filter value matches all. */
    private static boolean matches(JsonObject o, String key, String want) {
        return want.isEmpty() || StampRoutes.str(o, key).equals(want);
    }
}
