/*
 * Gson model of an order list, where each item is one order with its shop name, amount and product
 * rows. Product rows keep the server's strings as they are, and two refund counters come as ints.
 * The nested ProductsBean is also the base type for the products of the refund-detail and
 * order-detail answers.
 */
package com.telralor.price.ui.bean;

import java.util.List;

/** order_buyer/order_list answer, read by Gson. */
public class OrderInfo {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() { return items; }

    public static class ItemsBean {
        private String order_id, seller_shop_name, amount;
        private List<ProductsBean> products;

        public String getOrder_id() { return order_id; }
        public String getSeller_shop_name() { return seller_shop_name; }
        public String getAmount() { return amount; }
        public List<ProductsBean> getProducts() { return products; }

        /**
         * Subclassed by the detail answers' ProductsBean, so any field added here appears in all
         * three answers.
         */
        public static class ProductsBean {
            /**
             * Prices, quantity and date stay strings exactly as sent, so any sum or comparison has
             * to parse them first and deal with empty or malformed values.
             */
            private String order_id, image, title, createdate, unit_price, unit_original_price, qty;
            /**
             * Both counters are 0 when their keys are absent.
             */
            private int refund_qty, await_refund_qty;

            public String getOrder_id() { return order_id; }
            public String getImage() { return image; }
            public String getTitle() { return title; }
            public String getCreatedate() { return createdate; }
            public String getUnit_price() { return unit_price; }
            public String getUnit_original_price() { return unit_original_price; }
            public String getQty() { return qty; }
            public int getRefund_qty() { return refund_qty; }
            public int getAwait_refund_qty() { return await_refund_qty; }
        }
    }
}
