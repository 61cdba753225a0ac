/*
 * Collects one posted need: text for description, address, location parts, tags, type ids and
 * order id, plus int price and bid limits.
 */
package com.quatevia.client.bean;

import java.io.Serializable;

/**
 * Sent between screens as the Intent extra "needBean", so it is Serializable.
 */
public class NeedBean implements Serializable {
	/**
	 * Every field is a String or int, all serializable, so the whole bean goes into the Intent as
	 * is. No serialVersionUID is declared, so Java derives one from the class shape and it changes
	 * when fields are added or removed.
	 */
	private String description;
	private String address;
	/**
	 * Location is split into province, city and area strings next to the free-form address.
	 */
	private String province;
	private String city;
	private String area;
	private int price;
	private String tags;
	/**
	 * tags and typeIds are each one string; any list format inside them is not parsed here.
	 */
	private String typeIds;
	private int bidMaxNum;
	/**
	 * bidMaxNum and bidMaxDay are ints with no range checked; both read 0 until set.
	 */
	private int bidMaxDay;
	private String orderId;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTypeIds() {
		return typeIds;
	}

	public void setTypeIds(String typeIds) {
		this.typeIds = typeIds;
	}

	public int getBidMaxNum() {
		return bidMaxNum;
	}

	public void setBidMaxNum(int bidMaxNum) {
		this.bidMaxNum = bidMaxNum;
	}

	public int getBidMaxDay() {
		return bidMaxDay;
	}

	public void setBidMaxDay(int bidMaxDay) {
		this.bidMaxDay = bidMaxDay;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
