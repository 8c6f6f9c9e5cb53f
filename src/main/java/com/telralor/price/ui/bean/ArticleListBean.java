/*
 * Turns a JSON object's "items" array into a list of ArticleListBean entries. Each entry gets its
 * id, title, price, fares, image, publish date and four count fields as strings. The containing
 * bean only holds the list: parseItems fills its subItems, and each child bean's own subItems
 * stays empty.
 */
package com.telralor.price.ui.bean;

import java.util.ArrayList;
import java.util.List;

import com.telralor.price.chongnengbase.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListBean {
	public String serialNo = "";  // 编号
	public String faresAmount = "";
	public String image = "";
	public String title = "";  // 显示标题
	public String price = "";  // 金额
	public String publishDate = "";  // 发行日期

	public String likeQty = "";	//点赞数
	public String shareQty = "";  //分享数
	public String commentQty = "";  //评论数
	public String readQty = "";	//阅读数

	public List<ArticleListBean> subItems = new ArrayList<ArticleListBean>();

	/**
	 * Clears subItems first, so a call replaces the earlier list rather than adding to it. Returns
	 * true on every normal exit. If "items" is missing, JSONObject.get throws JSONException, which
	 * is printed and swallowed, leaving subItems empty.
	 */
	public boolean parseItems(JSONObject jo) {
		subItems.clear();
		try {
			JSONArray itemsArray = (JSONArray) jo.get("items");
			if (itemsArray != null) {
				if (itemsArray.length() >0) {
					for (int i = 0; i < itemsArray.length(); ++ i) {
						ArticleListBean itemBean = new ArticleListBean();
						JSONObject subInfoJO = itemsArray.getJSONObject(i);
						itemBean.serialNo = JsonUtils.getString(subInfoJO, "svno");
						itemBean.title = JsonUtils.getString(subInfoJO, "title");
						itemBean.price = JsonUtils.getString(subInfoJO, "price");
						itemBean.faresAmount = JsonUtils.getString(subInfoJO, "fares_amount");
						itemBean.image = JsonUtils.getString(subInfoJO, "image");
						itemBean.publishDate = JsonUtils.getString(subInfoJO, "publish_date");

						itemBean.commentQty = JsonUtils.getString(subInfoJO, "comment_qty");
						itemBean.likeQty = JsonUtils.getString(subInfoJO, "like_qty");
						itemBean.readQty = JsonUtils.getString(subInfoJO, "read_qty");
						itemBean.shareQty = JsonUtils.getString(subInfoJO, "share_qty");

						this.subItems.add(itemBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
