// Part of the stand-in for the app's server: each user's attention lists (types 1-4 of stamp ids).
package backend;

import static backend.StampRoutes.msg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class AttentionRoutes {
    static void register(StubServer s, Store store) {
        Handler add = r -> {
            JsonObject lists = lists(r.requireUser());
            String id = StampRoutes.str(StampRoutes.stamp(store, r.param("stamp_id")), "id"), type = r.param("type");
            if (!lists.has(type)) throw new ApiError("关注类型错误");
            if (lists.getAsJsonArray(type).contains(new JsonPrimitive(id))) throw new ApiError("已在关注" + type + "中");
            for (String t : lists.keySet()) lists.getAsJsonArray(t).remove(new JsonPrimitive(id));
            lists.getAsJsonArray(type).add(id);
            return msg("已添加到关注" + type);
        };
        s.route("/attention/add_attention", add);
        s.route("/stamp/attention", add);
        s.route("/attention/cancel_attention", r -> {
            JsonObject lists = lists(r.requireUser());
            boolean found = false;
            for (String t : lists.keySet())
                if (r.param("type").isEmpty() || t.equals(r.param("type"))) found |= lists.getAsJsonArray(t).remove(new JsonPrimitive(r.param("stamp_id")));
            if (!found) throw new ApiError("未关注该邮票");
            return msg("取消成功");
        });
        s.route("/attention/attention_list", r -> {
            JsonArray ids = lists(r.requireUser()).getAsJsonArray(r.param("type"));
            if (ids == null) throw new ApiError("关注类型错误");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : ids) rows.add(0, StampRoutes.row(r, store.stamp(id.getAsString())));
            return r.page(rows);
        });
    }

    /** The user's four lists, "1".."4", newest last. */
    private static JsonObject lists(Store.User u) {
        JsonObject a = u.state("attention");
        for (int t = 1; t <= 4; t++) if (!a.has("" + t)) a.add("" + t, new JsonArray());
        return a;
    }
}
