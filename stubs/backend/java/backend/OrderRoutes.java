// Part of the stand-in for the app's server: the buyer's orders and their refunds. Each user gets
// a copy of orders.json on first access (user state "orders"); an order's status is the list tab it shows under
// (confirm = awaiting receipt, complete), a refund's state is 0 applied, 1 agreed (send goods back), 2 sent back,
// 3 closed (done, or cancelled). A product line's refund_qty / await_refund_qty count its closed / open refunds.
package backend;

import static backend.StampRoutes.msg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class OrderRoutes {
    static void register(StubServer s, Store store) {
        s.route("/order_buyer/order_list", r -> {
            JsonObject st = mine(r, store);
            JsonArray items = new JsonArray();
            for (JsonElement e : st.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!StampRoutes.str(o, "status").equals(r.param("tab"))) continue;
                JsonObject item = pick(o, "order_id", "seller_shop_name", "amount");
                item.add("products", lines(r, st, o, null));
                items.add(item);
            }
            return StampRoutes.items(items);
        });
        s.route("/order_buyer/order_detail", r -> {
            JsonObject st = mine(r, store), o = find(st, "orders", "order_id", r.param("order_id"), "订单不存在");
            JsonObject d = pick(o, "order_id", "receive_user", "receive_phone", "address", "payment_detail");
            d.add("products", lines(r, st, o, null));
            return detail(d);
        });
        s.route("/order_buyer/confirm", r -> {
            JsonObject o = find(mine(r, store), "orders", "order_id", r.param("order_id"), "订单不存在");
            if (!StampRoutes.str(o, "status").equals("confirm")) throw new ApiError("该订单不能确认收货");
            o.addProperty("status", "complete");
            return msg("确认收货成功");
        });
        s.route("/order_buyer/refund_detail", r -> {
            JsonObject st = mine(r, store), f = find(st, "refunds", "refund_id", r.param("refund_id"), "退款不存在");
            JsonObject d = pick(f, "refund_id", "order_id", "state", "refund_money_title", "loss_fee", "loss_fee_cause", "express_company", "express_no");
            d.add("shop_addr_info", store.data("orders").get("shop_addr_info"));
            d.add("products", lines(r, st, find(st, "orders", "order_id", StampRoutes.str(f, "order_id"), "订单不存在"), f));
            return detail(d);
        });
        s.route("/order_buyer/cancel_apply_refund", r -> {
            JsonObject f = find(mine(r, store), "refunds", "refund_id", r.param("refund_id"), "退款不存在");
            if (f.get("state").getAsInt() != 0) throw new ApiError("当前状态不能撤销退款");
            f.addProperty("state", 3);
            f.addProperty("cancelled", true);
            f.addProperty("refund_money_title", "退款已撤销");
            return msg("已撤销退款申请");
        });
        s.route("/order/apply_mall_kefu_intervene", r -> {
            JsonObject st = mine(r, store), o = find(st, "orders", "order_id", r.param("order_id"), "订单不存在");
            boolean open = false;
            for (JsonElement e : st.getAsJsonArray("refunds"))
                open |= e.getAsJsonObject().get("order_id").equals(o.get("order_id")) && e.getAsJsonObject().get("state").getAsInt() == 0;
            if (!open) throw new ApiError("该订单没有处理中的退款");
            if (o.has("kefu")) throw new ApiError("已申请过客服介入");
            o.addProperty("kefu", true);
            return msg("已申请平台客服介入");
        });
        s.route("/order_buyer/apply_refund", r -> {
            JsonObject st = mine(r, store), o = find(st, "orders", "order_id", r.param("order_id"), "订单不存在");
            JsonArray products = lines(r, st, o, null);
            JsonObject want = new JsonObject();
            for (String i : r.param("products").split(",")) {
                if (!i.matches("\\d+") || Integer.parseInt(i) >= products.size()) continue;
                JsonObject p = products.get(Integer.parseInt(i)).getAsJsonObject();
                int left = p.get("qty").getAsInt() - p.get("refund_qty").getAsInt() - p.get("await_refund_qty").getAsInt();
                if (left > 0) want.addProperty(i, left);
            }
            if (want.size() == 0) throw new ApiError("没有可退款的商品");
            JsonObject f = new JsonObject();
            f.addProperty("refund_id", String.format("R%03d", st.getAsJsonArray("refunds").size() + 1));
            f.add("order_id", o.get("order_id"));
            f.addProperty("state", 0);
            f.addProperty("refund_money_title", "");
            f.add("lines", want);
            st.getAsJsonArray("refunds").add(f);
            return msg("退款申请已提交");
        });
        s.route("/order_buyer/refund_send_back", r -> {
            JsonObject f = find(mine(r, store), "refunds", "refund_id", r.param("refund_id"), "退款不存在");
            if (f.get("state").getAsInt() != 1) throw new ApiError("当前状态不能退货");
            f.addProperty("state", 2);
            f.addProperty("refund_money_title", "等待卖家收货");
            f.addProperty("express_company", r.param("express_company"));
            f.addProperty("express_no", r.param("express_no"));
            return msg("退货信息已提交");
        });
    }

    /** The user's orders and refunds, copied from orders.json on first use. */
    private static JsonObject mine(Req r, Store store) {
        JsonObject st = r.requireUser().state("orders");
        if (!st.has("orders")) {
            st.add("orders", store.data("orders").getAsJsonArray("orders").deepCopy());
            st.add("refunds", store.data("orders").getAsJsonArray("refunds").deepCopy());
        }
        return st;
    }

    private static JsonObject find(JsonObject st, String list, String key, String id, String error) {
        for (JsonElement e : st.getAsJsonArray(list)) if (StampRoutes.str(e.getAsJsonObject(), key).equals(id)) return e.getAsJsonObject();
        throw new ApiError(error);
    }

    /** The order's product lines with their refund counts; with a refund, only its lines, qty = the refunded qty. */
    private static JsonArray lines(Req r, JsonObject st, JsonObject order, JsonObject refund) {
        JsonArray out = new JsonArray(), products = order.getAsJsonArray("products");
        for (int i = 0; i < products.size(); i++) {
            JsonObject p = products.get(i).getAsJsonObject().deepCopy();
            if (refund != null && !refund.getAsJsonObject("lines").has("" + i)) continue;
            int done = 0, open = 0;
            for (JsonElement e : st.getAsJsonArray("refunds")) {
                JsonObject f = e.getAsJsonObject();
                if (!f.get("order_id").equals(order.get("order_id")) || f.has("cancelled") || !f.getAsJsonObject("lines").has("" + i)) continue;
                int q = f.getAsJsonObject("lines").get("" + i).getAsInt();
                if (f.get("state").getAsInt() == 3) done += q;
                else open += q;
            }
            if (refund != null) p.add("qty", refund.getAsJsonObject("lines").get("" + i));
            p.addProperty("image", r.abs(StampRoutes.str(p, "image")));
            p.add("order_id", order.get("order_id"));
            p.addProperty("refund_qty", done);
            p.addProperty("await_refund_qty", open);
            out.add(p);
        }
        return out;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k).deepCopy());
        return out;
    }

    private static JsonObject detail(JsonObject d) {
        JsonObject o = new JsonObject();
        o.add("detail", d);
        return o;
    }
}
