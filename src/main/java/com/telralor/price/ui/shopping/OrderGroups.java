/*
 * Serializable holder for three lists of OrderInfo entries, kept apart as selected, pending and
 * finished. Each setter stores the list reference exactly as given and each getter hands that same
 * reference back, with no copying or null checks.
 */
package com.telralor.price.ui.shopping;

import java.io.Serializable;
import java.util.List;

/**
 * 订单实体
 */
public class OrderGroups implements Serializable {
    /**
     * All three lists are null until their setter is called.
     */
    private List<OrderInfo> selectedItems;
    private List<OrderInfo> pendingItems;
    private List<OrderInfo> finishedItems;

    public List<OrderInfo> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<OrderInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public List<OrderInfo> getPendingItems() {
        return pendingItems;
    }

    public void setPendingItems(List<OrderInfo> pendingItems) {
        this.pendingItems = pendingItems;
    }

    public List<OrderInfo> getFinishedItems() {
        return finishedItems;
    }

    public void setFinishedItems(List<OrderInfo> finishedItems) {
        this.finishedItems = finishedItems;
    }

    /**
     * Serializable entry with three string fields, each null until set. Being a static nested
     * class, it holds no reference to an enclosing OrderGroups and can be serialized on its own.
     */
    public static class OrderInfo implements Serializable {
        private String name;
        private String code;
        private String remark;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
