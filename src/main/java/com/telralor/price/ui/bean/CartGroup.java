/*
 * Groups cart items under an integer id, with each item's goods id, quantity, price, discount and
 * state kept as plain ints.
 */
package com.telralor.price.ui.bean;

import java.util.List;

public class CartGroup {

    public int groupId;
    /**
     * Starts at -1, which is not a valid index into items.
     */
    public int selectedIndex = -1;
    public List<CartGroupItem> items;


    /**
     * Leaves items null, so items must be set before it is read.
     */
    public CartGroup(int groupId) {
        this.groupId = groupId;
    }

    public CartGroup(int groupId, List<CartGroupItem> items) {
        this.groupId = groupId;
        this.items = items;
    }

    public static class CartGroupItem {

        public int goodsId;
        public int quantity;
        public int price;
        public int discount;
        public int state;

        public CartGroupItem(int goodsId, int quantity, int price, int discount, int state) {
            this.goodsId = goodsId;
            this.quantity = quantity;
            this.price = price;
            this.discount = discount;
            this.state = state;
        }
    }
}
