/*
 * Gson model of a refund-detail answer, with one detail object holding the refund state, order id,
 * refund and loss texts, the shop's return address and the refunded products. Gson fills the
 * fields by reflection, and callers read them through the getters. Any key missing from the JSON
 * leaves its field null, or 0 for state.
 */
package com.telralor.price.ui.bean;

import java.util.List;

/** order_buyer/refund_detail answer, read by Gson. */
public class ChargeBackDetailData {
    private DetailBean detail;

    public DetailBean getDetail() { return detail; }

    public static class DetailBean {
        /**
         * Stays 0 when the key is absent, so a missing state cannot be told apart from a sent 0.
         */
        private int state;
        private String order_id, refund_money_title, loss_fee, loss_fee_cause;
        private ShopAddrInfoBean shop_addr_info;
        private List<ProductsBean> products;

        public int getState() { return state; }
        public String getOrder_id() { return order_id; }
        public String getRefund_money_title() { return refund_money_title; }
        public String getLoss_fee() { return loss_fee; }
        public String getLoss_fee_cause() { return loss_fee_cause; }
        public ShopAddrInfoBean getShop_addr_info() { return shop_addr_info; }
        public List<ProductsBean> getProducts() { return products; }

        public static class ShopAddrInfoBean {
            private String receive_user, phone, address;

            public String getReceive_user() { return receive_user; }
            public String getPhone() { return phone; }
            public String getAddress() { return address; }
        }

        /**
         * Declares nothing of its own, so refund products carry exactly the keys and getters of
         * order-list products.
         */
        public static class ProductsBean extends OrderInfo.ItemsBean.ProductsBean {
        }
    }
}
