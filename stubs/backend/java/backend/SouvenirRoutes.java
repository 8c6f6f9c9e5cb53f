// Part of the stand-in for the app's server: the coins and banknotes catalogue (souvenirs.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SouvenirRoutes {
    static void register(StubServer s, Store store) {
        JsonObject data = store.data("souvenirs");
        s.route("/souvenir/souvenir_coin_navs", r -> StampRoutes.items(data.getAsJsonArray("coin_navs").deepCopy()));
        s.route("/souvenir/souvenir_banknote_navs", r -> StampRoutes.items(data.getAsJsonArray("banknote_navs").deepCopy()));
        s.route("/souvenir/get_souvenir_list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("souvenirs")) {
                JsonObject sv = e.getAsJsonObject();
                if (!matches(sv, "category", r.param("category")) || !matches(sv, "sub_category", r.param("sub_category"))
                        || !matches(sv, "type", r.param("type").equals("0") ? "" : r.param("type"))) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"svno", "title", "fares_amount", "publish_date", "comment_qty", "like_qty", "read_qty", "share_qty"}) o.add(k, sv.get(k));
                o.addProperty("price", StampRoutes.money(sv.get("price").getAsDouble()));
                o.addProperty("image", r.abs(sv.get("image").getAsString()));
                rows.add(o);
            }
            return r.page(StampRoutes.sort(rows, r));
        });
        s.route("/souvenir/get_souvenir_detail", r -> {
            for (JsonElement e : data.getAsJsonArray("souvenirs")) {
                JsonObject sv = e.getAsJsonObject();
                if (!sv.get("svno").getAsString().equals(r.param("svno"))) continue;
                JsonObject d = new JsonObject();
                for (String k : new String[]{"svno", "title", "category", "publish_date", "sub_title", "content", "fares_amount"}) d.add(k, sv.get(k));
                d.addProperty("thumbnail", r.abs(sv.get("thumbnail").getAsString()));
                d.addProperty("souvenir_price", StampRoutes.money(sv.get("price").getAsDouble()));
                JsonArray images = sv.getAsJsonArray("images").deepCopy();
                for (JsonElement i : images) i.getAsJsonObject().addProperty("url", r.abs(i.getAsJsonObject().get("url").getAsString()));
                JsonObject detail = new JsonObject(), o = new JsonObject();
                detail.add("souvenir", d);
                detail.add("souvenir_images", images);
                o.add("souvenir_detail", detail);
                return o;
            }
            throw new ApiError("藏品不存在");
        });
    }

    /** An empty filter value matches all. */
    private static boolean matches(JsonObject sv, String key, String want) {
        return want.isEmpty() || sv.get(key).getAsString().equals(want);
    }
}
