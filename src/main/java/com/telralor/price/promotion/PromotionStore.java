/*
 * Keeps a single promotion record in GlobalAttrStore under one key. save writes it as a
 * semicolon-separated string through saveUntilDayEnd, find parses it back and filters it by seller
 * and item, and clear or cleanup removes it. Each save replaces the previous record.
 */
package com.telralor.price.promotion;

import android.content.Context;

import com.telralor.price.GlobalAttrStore;
import com.telralor.price.manager.ManagedComponent;

public class PromotionStore extends ManagedComponent
{
	public static class PromotionInfo {
		public String title;		// 活动名称
		public String startTime;
		public String endTime;
		public String sellerId;
		public String itemId;
		public String discount;	// 折扣
	}
	
	public PromotionStore(Context context) {
		super(context);
	}

	@Override
	public void cleanup() {		
		PromotionStore.clear();
	}

	public void save(PromotionInfo proInfo) {
		// Fields go in the order sellerId, itemId, title, endTime, startTime, discount, each
		// prefixed with "=" so an empty value still fills its slot; all nulls give "=;=;=;=;=;=".
		// Values must not contain ";", since find splits on it.
		String strProInfo = String.format("=%s;=%s;=%s;=%s;=%s;=%s",
				proInfo.sellerId == null ? "" : proInfo.sellerId, 
				proInfo.itemId == null ? "" : proInfo.itemId, 
				proInfo.title == null ? "" : proInfo.title,
				proInfo.endTime == null ? "" : proInfo.endTime,
				proInfo.startTime == null ? "" : proInfo.startTime,
				proInfo.discount == null ? "" : proInfo.discount);
		
		final String KEY = "buy_promotion_info";
		GlobalAttrStore.saveUntilDayEnd(KEY, strProInfo);
	}
	
	// sellerId, itemId : 可为空
	public PromotionInfo find(String sellerId, String itemId) {
		final String KEY = "buy_promotion_info";
		String strProInfo = GlobalAttrStore.getValue(KEY);
		if (strProInfo == null || strProInfo.length() == 0)
			return null;
		
		String[] arr = strProInfo.split(";");
		if (arr.length < 6)
			return null;
		
		String strSellerId = arr[0].substring(1);	// 过滤'='
		String strItemId = arr[1].substring(1);
		
		// If either argument is null, the stored record is returned whatever its IDs are;
		// otherwise both IDs must match exactly.
		if (sellerId == null || itemId == null ||
			(sellerId != null && strSellerId.equals(sellerId) 
					&& strItemId.equals(itemId))) {
			PromotionInfo proInfo = new PromotionInfo();
			proInfo.sellerId = strSellerId;
			proInfo.itemId = strItemId;
			proInfo.title = arr[2].substring(1);
			proInfo.endTime = arr[3].substring(1);
			proInfo.startTime = arr[4].substring(1);
			proInfo.discount = arr[5].substring(1);
			return proInfo;
		}
		
		return null;
	}
	
	public static void clear() {	
		final String KEY = "buy_promotion_info";
		GlobalAttrStore.removeValue(KEY);
	}
}
