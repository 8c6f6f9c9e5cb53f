/*
 * Reads a stamp detail response from its "stamp_detail" object in four independent sections.
 * "stamp" fills stampInfo and the issue fields, "stamp_topic" fills topicInfo and the topic
 * fields, "stamp_images" fills images, and "stamp_items" fills items. A missing or non-object
 * section is skipped while the others still load. StampImage and StampItem hold the per-entry
 * strings.
 */
package com.telralor.price.ui.bean;

import java.util.ArrayList;

import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.image2.OrderedStringMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampDetailBean {
	public OrderedStringMap stampInfo = null;
	public ArrayList<StampImage> images = new ArrayList<StampImage>();
	public ArrayList<StampItem> items = new ArrayList<StampItem>();

	public String title = "";
	public String quantity = "";
	public String publishDate = "";

	public String specification = "";
	public String toothHole = "";
	public String versions = "";
	public String printery = "";
	public String designer = "";
	public String content = "";
	public String thumbnail = "";
	public String price = "";
	public String faresAmount = "";

	public String topicId = "";
	public String serialNo = "";
	public String topic = "";
	public String image = "";
	public String type = "";

	public OrderedStringMap topicInfo = null;

	/**
	 * Clears the two lists first, so they reflect only this response. stampInfo, topicInfo and the
	 * string fields are not reset, so they keep values from an earlier call when their section is
	 * absent. Returns true on every path.
	 */
	public boolean parseDetail(JSONObject parentJO) {
		images.clear();
		items.clear();

		JSONObject jo = null;
		// A missing "stamp_detail", or one that is no object, gives null and skips all four
		// sections.
		jo = parentJO.optJSONObject("stamp_detail");
		if (jo != null && jo != JSONObject.NULL) {
			JSONObject stampJO = jo.optJSONObject("stamp");
			if (stampJO != null && stampJO != JSONObject.NULL) {
				// stampInfo keeps the whole stamp object through loadFrom, while the lines below
				// copy chosen keys into fields.
				stampInfo = new  OrderedStringMap();
				stampInfo.loadFrom(stampJO);

				title = JsonUtils.getString(stampJO, "title");
				publishDate = JsonUtils.getString(stampJO, "publish_date");
				specification = JsonUtils.getString(stampJO, "specification");
				toothHole = JsonUtils.getString(stampJO, "tooth_hole");
				versions = JsonUtils.getString(stampJO, "versions");
				printery = JsonUtils.getString(stampJO, "printery");
				designer = JsonUtils.getString(stampJO, "designer");
				content = JsonUtils.getString(stampJO, "content");
				faresAmount = JsonUtils.getString(stampJO, "fares_amount");
				thumbnail = JsonUtils.getString(stampJO, "thumbnail");
				// Price and quantity come from the keys "stamp_price" and "qty", not keys matching
				// the field names.
				price = JsonUtils.getString(stampJO, "stamp_price");
				quantity = JsonUtils.getString(stampJO, "qty");
			}
		}

		if (jo != null && jo != JSONObject.NULL) {
			JSONObject topicJO = jo.optJSONObject("stamp_topic");
			if (topicJO != null && topicJO != JSONObject.NULL) {
				topicInfo = new  OrderedStringMap();
				topicInfo.loadFrom(topicJO);

				topicId = JsonUtils.getString(topicJO, "topic_id");
				// serialNo comes from the topic's "sn" key, not from the stamp object.
				serialNo = JsonUtils.getString(topicJO, "sn");
				topic = JsonUtils.getString(topicJO, "topic");
				image = JsonUtils.getString(topicJO, "image");
				type = JsonUtils.getString(topicJO, "type");
			}
		}

		if (jo != null && jo != JSONObject.NULL) {
			JSONArray imagesJA = jo.optJSONArray("stamp_images");
			if (imagesJA != null && imagesJA != JSONObject.NULL) {
				// Loops over the full array length, so an empty array leaves images empty after
				// the clear above.
				for (int i = 0; i < imagesJA.length(); ++i) {
					JSONObject itemJO = null;
					try {
						// For a non-object element itemJO stays null and an entry is still
						// appended, so images keeps one entry per array index.
						itemJO = imagesJA.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					StampImage simg = new StampImage();
					simg.url = JsonUtils.getString(itemJO, "url");
					simg.title = JsonUtils.getString(itemJO, "title");
					simg.type = JsonUtils.getString(itemJO, "type");
					simg.ordinal = JsonUtils.getString(itemJO, "ordinal");
					simg.fares = JsonUtils.getString(itemJO, "fares");
					images.add(simg);
				}
			}
		}

		if (jo != null && jo != JSONObject.NULL) {
			JSONArray itemsJA = jo.optJSONArray("stamp_items");
			if (itemsJA != null && itemsJA != JSONObject.NULL) {
				for (int i = 0; i < itemsJA.length(); ++i) {
					JSONObject itemJO = null;
					try {
						// As with images, a non-object element leaves itemJO null and an item is
						// still appended. For an array like [{...}, 5], items ends with two
						// entries, the second built from null.
						itemJO = itemsJA.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					StampItem item = new StampItem();
					item.title = JsonUtils.getString(itemJO, "title");
					item.fares = JsonUtils.getString(itemJO, "fares");
					item.ordinal = JsonUtils.getString(itemJO, "ordinal");
					item.specification = JsonUtils.getString(itemJO, "specification");
					item.toothHole = JsonUtils.getString(itemJO, "tooth_hole");
					item.versionType = JsonUtils.getString(itemJO, "version_type");
					item.circulation = JsonUtils.getString(itemJO, "circulation");
					items.add(item);
				}
			}
		}

		return true;
	}

	/**
	 * Inner and non-static like StampItem, so each instance keeps a reference to the enclosing
	 * StampDetailBean.
	 */
	public class StampImage {
		public String url = "";
		public String title = "";
		public String type = "";
		public String ordinal = "";
		public String fares = "";
	}

	/**
	 * One entry of "stamp_items", with every value kept as a string.
	 */
	public class StampItem {
		public String title = "";
		public String ordinal = "";
		public String fares = "";
		public String specification = "";
		public String toothHole = "";
		public String versionType = "";
		public String circulation = "";
	}
}
