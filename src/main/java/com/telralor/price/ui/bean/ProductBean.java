/*
 * Gson model used both for one product and for the product-list answer that holds such products in
 * productList.
 */
package com.telralor.price.ui.bean;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One product of /product/product_list, and the answer's productList (Gson: field names are the JSON keys). */
public class ProductBean {
    public String id = "";
    public String title = "";
    public String subTitle = "";
    public String imageUrl = "";
    public List<ProductBean> productList = new ArrayList<>();

    public void parse(JSONObject json) {
        // Builds a throwaway ProductBean from the whole JSON text and keeps only its productList.
        // This object's own id, title, subTitle and imageUrl are left untouched.
        productList = new Gson().fromJson(json.toString(), ProductBean.class).productList;
    }
}
