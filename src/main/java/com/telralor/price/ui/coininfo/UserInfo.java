/*
 * Plain holder for a user's profile fields, with getters and setters that do no checks. CoinPrefs
 * saves and loads only its name, imageUrl and phone.
 */
package com.telralor.price.ui.coininfo;

public class UserInfo {
	private String nickname;//昵称
	private String realName;//真实姓名
	private String level;//等级
	private String imageUrl;
	private int    sortType;//排序类型 
	private String remark;
	private String name;// 用户名
	private String phone;// 电话号码
	
	public UserInfo() {
		
	}
	
	/**
	 * Sets only name and phone; every other field keeps its default, null for the strings and 0
	 * for sortType.
	 */
	public UserInfo(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
