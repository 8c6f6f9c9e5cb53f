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

        public static class PaymentDetailBean {
            private String title, price;

            public String getTitle() { return title; }
            public String getPrice() { return price; }
        }

        public static class ProductsBean {
            private String image, title, createdate, unit_price, unit_original_price, qty;
            private int refund_qty, await_refund_qty;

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
