/*
 * Model of the product-detail answer. Gson fills stamp id, title and recommendations, and parse
 * reads the picture array straight from the org.json object.
 */
package com.telralor.price.ui.bean;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The answer of /product/product_detail (Gson: field names are the JSON keys; pictures are image URLs). */
public class ProductDetailBean {
    /**
     * transient makes Gson skip this field, so parse is the only place it is set. It is null when
     * the key is missing or is not an array.
     */
    public transient JSONArray pictures;
    public String stampId = "";
    public String title = "";
    /**
     * Has no initializer, so it stays null when the answer has no recommendList key.
     */
    public ArrayList<RecommendItem> recommendList;

    public static class RecommendItem {
        public String imageUrl = "";
        public String name = "";
        public String price = "";
    }

    public void parse(JSONObject json) {
        // Parses into a second instance and copies only the three Gson fields across, so this
        // object keeps its identity for callers already holding it.
        ProductDetailBean b = new Gson().fromJson(json.toString(), ProductDetailBean.class);
        stampId = b.stampId;
        title = b.title;
        recommendList = b.recommendList;
        pictures = json.optJSONArray("pictures");
    }
}
