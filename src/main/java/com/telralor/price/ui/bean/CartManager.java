/*
 * Keeps the shopping cart as a process-wide singleton: an in-memory SparseArray of GoodsBean keyed
 * by numeric product id, mirrored to a JSON string stored through NewsPrefs under CART_KEY. The
 * constructor loads the saved list once. Every add, remove or update then changes the array and
 * rewrites the full list with Gson. readGoods and getGoods read the stored JSON, not the array,
 * but they match it because each change is saved.
 */
package com.telralor.price.ui.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.telralor.price.GameApp;
import com.telralor.price.ui.shopping.NewsPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CartManager {

    public static final String CART_KEY = "json_cart";
    private static CartManager instance;

    private SparseArray<GoodsBean> items;

    private Context context;

    private CartManager(Context context) {
        this.context = context;
        items = new SparseArray<>(100);
        loadFromStorage();
    }

    /**
     * Created on the first call, with the application object as context.
     */
    public static CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager(GameApp.getInstance());
        }
        return instance;
    }

    private void loadFromStorage() {
        List<GoodsBean> itemsFromStorage = getGoods();
        if (itemsFromStorage != null && itemsFromStorage.size() > 0) {
            for (int i = 0; i < itemsFromStorage.size(); i++) {
                GoodsBean item = itemsFromStorage.get(i);
                // Product ids must be decimal integer text, or parseInt throws
                // NumberFormatException. If storage holds duplicate ids, the later entry replaces
                // the earlier one.
                items.put(Integer.parseInt(item.getProductId()), item);
            }
        }
    }

    /**
     * SparseArray yields values in ascending key order, so the saved JSON lists goods sorted by
     * product id.
     */
    private List<GoodsBean> snapshot() {
        List<GoodsBean> list = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                list.add(items.valueAt(i));
            }
        }
        return list;
    }


    public List<GoodsBean> getGoods() {
        return readGoods();
    }

    /***
     * @Description:读取商品的信息
     */
    public List<GoodsBean> readGoods() {
        List<GoodsBean> list = new ArrayList<>();
        String goodsJson = NewsPrefs.readString(context, CART_KEY);
        if (!TextUtils.isEmpty(goodsJson)) {
            Type listType = new TypeToken<List<GoodsBean>>() {
            }.getType();
            list = new Gson().fromJson(goodsJson, listType);
        }
        return list;
    }

    /**
     * 添加购物车中的商品
     */
    public void addGoods(GoodsBean bean) {
        GoodsBean targetBean = items.get(Integer.parseInt(bean.getProductId()));
        // An existing entry gains the added bean's number, so a stored 2 plus a bean with number 3
        // gives 5. A new bean is stored as the same object, not a copy, and its number is set to 1
        // whatever it held before.
        if (targetBean != null) {
            targetBean.setNumber(targetBean.getNumber() + bean.getNumber());
        } else {
            targetBean = bean;
            targetBean.setNumber(1);
        }
        items.put(Integer.parseInt(targetBean.getProductId()), targetBean);
        saveToStorage();
    }

    private void saveToStorage() {
        List<GoodsBean> list = snapshot();
        String json = new Gson().toJson(list);
        NewsPrefs.writeString(context, CART_KEY, json);
    }

    /***
     * 删除购物车中的商品
     */
    public void removeGoods(GoodsBean bean) {
        items.delete(Integer.parseInt(bean.getProductId()));
        saveToStorage();
    }

    /***
     * 修改购物车中的商品
     */
    public void updateGoods(GoodsBean bean) {
        items.put(Integer.parseInt(bean.getProductId()), bean);
        saveToStorage();

    }

    /***
     * 查找购物车中的商品
     */
    public GoodsBean findGoods(GoodsBean bean) {
        GoodsBean targetGoods = items.get(Integer.parseInt(bean.getProductId()));
        // When the id is present, this returns the bean that was passed in, not the stored one;
        // otherwise it returns null.
        return targetGoods == null ? null : bean;
    }

}
