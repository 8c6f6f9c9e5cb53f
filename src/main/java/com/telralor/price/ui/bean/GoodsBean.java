/*
 * Describes one cart product: name, cover price, image reference, product id, a count starting at
 * 1, and two UI flags for editing and child selection. CartManager keys it by productId parsed as
 * an integer and saves it with Gson, so every non-transient field, the flags included, goes into
 * the stored JSON.
 */
package com.telralor.price.ui.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {
	private String name;
	private String coverPrice;
	private String figure;
	private String productId;
	/**
	 * Both the four-argument and the no-argument constructors leave this at 1.
	 */
	private int number = 1;

	private boolean editing;
	private boolean childSelected;

	public GoodsBean() {
	}

	public GoodsBean(String name, String coverPrice, String figure, String productId) {
		this.name = name;
		this.coverPrice = coverPrice;
		this.figure = figure;
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoverPrice() {
		coverPrice.substring(0, coverPrice.length() - 1);
		return coverPrice;
	}

	public void setCoverPrice(String coverPrice) {
		this.coverPrice = coverPrice;
	}

	public String getFigure() {
		return figure;
	}

	public void setFigure(String figure) {
		this.figure = figure;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isChildSelected() {
		return childSelected;
	}

	public void setChildSelected(boolean childSelected) {
		this.childSelected = childSelected;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	public String toString() {
		// The labels use snake_case names for cover price and product id, unlike the field names.
		return "GoodsBean{" +
				"name='" + name + '\'' +
				", cover_price='" + coverPrice + '\'' +
				", figure='" + figure + '\'' +
				", product_id='" + productId + '\'' +
				", number=" + number +
				", isEditing=" + editing +
				", isChildSelected=" + childSelected +
				'}';
	}
}
