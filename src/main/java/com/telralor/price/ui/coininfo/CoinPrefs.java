/*
 * Stores and reads the user's profile, coin type and code, followed coin categories, chosen group
 * and group name, sort order and rate data as key/value pairs in one private SharedPreferences
 * file opened once when the class loads. Every getter returns an empty string, or 0 for the sort
 * order, when its key has never been saved, and each save method writes one key or one set of
 * keys.
 */
package com.telralor.price.ui.coininfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telralor.price.GameApp;

public class CoinPrefs {

	/**
	 * Opened from the application instance during class initialization, so the GameApp instance
	 * must be available when any method here is first used.
	 */
	private static final SharedPreferences preferences = GameApp.getInstance().getSharedPreferences("coin_user_info", Context.MODE_PRIVATE);
	/** 
	 * 保存用户信息
	 */
	public static void saveUserInfo(UserInfo info) {
		// Only name, imageUrl and phone are written; the other UserInfo fields are not persisted.
		// commit writes synchronously and blocks the caller until the write ends.
		Editor et = preferences.edit();
		et.putString("name", info.getName());
		et.putString("imageurl", info.getImageUrl());
		et.putString("phone", info.getPhone());
		et.commit();
	}
	/**
	 * 得到用户信息
	 */
	public static UserInfo loadUserInfo() {
		// Keys never saved come back as empty strings, so a fresh install yields a UserInfo with
		// blank name, image URL and phone and every other field at its default.
		UserInfo userInfo = new UserInfo();
		userInfo.setName(preferences.getString("name", ""));
		userInfo.setImageUrl(preferences.getString("imageurl", ""));
		userInfo.setPhone(preferences.getString("phone", ""));
		return userInfo;
	}
	/** 
	 * 保存货币名头
	 */
	public static void saveCoinType(String coinType) {
		Editor et = preferences.edit();
		et.putString("coin_type", coinType);
		et.commit();
	}	
	/** 
	 * 保存币种code头
	 */
	public static void saveCoinTypeCode(String coinTypeCode) {
		Editor et = preferences.edit();
		et.putString("coin_type_code", coinTypeCode);
		et.commit();
	}	
	/**
	 * 得到已经保存下的币种名头
	 */
	public static String getCoinType() {
        return preferences.getString("coin_type", "");
	}
	/**
	 * 得到已经保存下的币种code头
	 */
	public static String getCoinTypeCode() {
        return preferences.getString("coin_type_code", "");
	}
	/** 
	 * 保存关注的币种分类
	 */
	public static void saveAddAttention(String addAttentions) {
		Editor et = preferences.edit();
		et.putString("add_attention", addAttentions);
		et.commit();
	}	
	/**
	 * 得到关注的币种
	 */
	public static String getAddAttention() {
        return preferences.getString("add_attention", "");
	}
	/** 
	 * 保存分组的选择
	 */
	public static void saveChooseGroup(String chooseGroup) {
		Editor et = preferences.edit();
		et.putString("choose_group", chooseGroup);
		et.commit();
	}	
	/**
	 * 得到币种分组的选择
	 */
	public static String getChooseGroup() {
        return preferences.getString("choose_group", "");
	}
	
	/** 
	 * 保存币种分组类型名称
	 */
	public static void saveChooseGroupName(String chooseGroupName) {
		Editor et = preferences.edit();
		et.putString("choose_group_name", chooseGroupName);
		et.commit();
	}	
	/**
	 * 得到币种分组类型名称
	 */
	public static String getChooseGroupName() {
        return preferences.getString("choose_group_name", "");
	}
	/** 
	 * 移除分组选择
	 */
	public static void clearChooseGroup() {
		Editor et = preferences.edit();
		et.remove("choose_group");
		et.apply();
		et.commit();
	}
	/** 
	 * 移除分组类型名称
	 */
	public static void clearChooseGroupName() {
		Editor et = preferences.edit();
		et.remove("choose_group_name");
		et.apply();
		et.commit();
	}
	/** 
	 * 保存排序方式
	 */
	public static void saveRiseDown(int riseOrDown) {
		Editor et = preferences.edit();
		et.putInt("rise_down", riseOrDown);
		et.commit();
	}
	
	/**
	 * 得到排序方式
	 */
	public static int getRiseDown() {
        return preferences.getInt("rise_down", 0);
	}	
	
	/** 
	 * 保存币种汇率
	 */
	public static void saveCoinRateInfo(String coinRateInfo) {
		// The whole rate data is kept as one string, so any structure inside it is up to the
		// callers that save and read it.
		Editor et = preferences.edit();
		et.putString("coin_rate_info", coinRateInfo);
		et.commit();
	}
	/** 
	 * 保存当前分类币种汇率
	 */
	public static void saveCoinRateClassfyInfo(String coinRateInfo) {
		Editor et = preferences.edit();
		et.putString("coin_rate_classfy_info", coinRateInfo);
		et.commit();
	}
	/**
	 * 得到币种汇率
	 */
	public static String getCoinRateInfo() {
        return preferences.getString("coin_rate_info", "");
	}	
	/**
	 * 得到当前分类币种汇率
	 */
	public static String getCoinRateClassfyInfo() {
       return preferences.getString("coin_rate_classfy_info", "");
	}		
}
