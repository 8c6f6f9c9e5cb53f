/*
 * Gson model of one order's detail, covering receiver, phone, address, payment breakdown lines and
 * products. Every field is null when its key is absent.
 */
package com.telralor.price.ui.bean;

import java.util.List;

/** order_buyer/order_detail answer, read by Gson. */
public class OrderInfoDetail {
    private DetailBean detail;

    public DetailBean getDetail() { return detail; }

    public static class DetailBean {
        private String order_id, receive_user, receive_phone, address;
        private List<PaymentDetailBean> payment_detail;
        private List<ProductsBean> products;

        public String getOrder_id() { return order_id; }
        public String getReceive_user() { return receive_user; }
        public String getReceive_phone() { return receive_phone; }
        public String getAddress() { return address; }
        public List<PaymentDetailBean> getPayment_detail() { return payment_detail; }
        public List<ProductsBean> getProducts() { return products; }

        /**
         * One row of the payment breakdown: a title with its price string. Rows keep the order the
         * server sent them in.
         */
        public static class PaymentDetailBean {
            private String title, price;

            public String getTitle() { return title; }
            public String getPrice() { return price; }
        }

        /**
         * Empty subclass, so detail products share the order-list product fields and getters.
         */
        public static class ProductsBean extends OrderInfo.ItemsBean.ProductsBean {
        }
    }
}
