/*
 * Reads a souvenir detail response from its "souvenir_detail" object. The nested "souvenir" object
 * fills detail and the scalar fields, and the "souvenir_images" array fills images. The two parts
 * are read independently, so either can be present without the other.
 */
package com.telralor.price.ui.bean;

import java.util.ArrayList;

import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.image2.OrderedStringMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SouvenirDetailBean {
	public OrderedStringMap detail = null;
	public ArrayList<SouvenirImage> images = new ArrayList<SouvenirImage>();

	public String serialNo = "";
	public String title = "";
	public String category = "";
	public String publishDate = "";
	public String subTitle = "";
	public String content = "";
	public String thumbnail = "";
	public String price = "";
	public String faresAmount = "";

	/**
	 * Only images is cleared. detail and the string fields keep their earlier values when a later
	 * response lacks "souvenir". Returns true on every path.
	 */
	public boolean parseDetail(JSONObject parentJO) {
		images.clear();

		JSONObject jo = null;
		// optJSONObject yields null for a missing key or a value that is no object, which skips
		// both blocks below.
		jo = parentJO.optJSONObject("souvenir_detail");
		if (jo != null && jo != JSONObject.NULL) {
			JSONObject souvenirDetailJO = jo.optJSONObject("souvenir");
			if (souvenirDetailJO != null && souvenirDetailJO != JSONObject.NULL) {
				// detail receives the whole souvenir object through loadFrom, alongside the named
				// fields copied below.
				detail = new  OrderedStringMap();
				detail.loadFrom(souvenirDetailJO);

				title = JsonUtils.getString(souvenirDetailJO, "title");
				category = JsonUtils.getString(souvenirDetailJO, "category");
				publishDate = JsonUtils.getString(souvenirDetailJO, "publish_date");
				subTitle = JsonUtils.getString(souvenirDetailJO, "sub_title");
				content = JsonUtils.getString(souvenirDetailJO, "content");
				faresAmount = JsonUtils.getString(souvenirDetailJO, "fares_amount");
				thumbnail = JsonUtils.getString(souvenirDetailJO, "thumbnail");
				// The price comes from the "souvenir_price" key, not a "price" key.
				price = JsonUtils.getString(souvenirDetailJO, "souvenir_price");

				// Uses the same "svno" key that ArticleListBean reads for its serialNo.
				serialNo = JsonUtils.getString(souvenirDetailJO, "svno");
			}
		}

		if (jo != null && jo != JSONObject.NULL) {
			JSONArray imagesJA = jo.optJSONArray("souvenir_images");
			if (imagesJA != null && imagesJA != JSONObject.NULL) {
				for (int i = 0; i < imagesJA.length(); ++i) {
					JSONObject itemJO = null;
					try {
						// For a non-object element itemJO stays null and is still passed to
						// JsonUtils.getString, so one image is appended per array index.
						itemJO = imagesJA.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					SouvenirImage simg = new SouvenirImage();
					simg.url = JsonUtils.getString(itemJO, "url");
					simg.title = JsonUtils.getString(itemJO, "title");
					images.add(simg);
				}
			}
		}

		return true;
	}

	/**
	 * Declared as an inner, non-static class, so each instance holds a reference to the enclosing
	 * bean and must be created from one.
	 */
	public class SouvenirImage {
		public String url = "";
		public String title = "";
	}
}
