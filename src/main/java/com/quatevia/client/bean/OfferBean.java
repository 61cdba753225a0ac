/*
 * Describes one offer: text for ids, title, description, address, tags and three location codes,
 * plus int minPrice and maxPrice, each behind an unchecked getter and setter.
 */
package com.quatevia.client.bean;

public class OfferBean {
	private String offerId;
	private String offerTitle;
	private String offerDescription;
	/**
	 * minPrice and maxPrice are set independently; nothing here keeps minPrice at or below
	 * maxPrice, and both read 0 until set.
	 */
	private int minPrice;
	private int maxPrice;
	private String address;
	private String engineerId;
	/**
	 * typesId and tags are each kept as one string; this bean does not split them.
	 */
	private String typesId;
	private String tags;
	/**
	 * Province, city and area are separate code strings; the bean does not check that they belong
	 * together.
	 */
	private String provinceCode;
	private String cityCode;
	private String areaCode;

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getOfferTitle() {
		return offerTitle;
	}

	public void setOfferTitle(String offerTitle) {
		this.offerTitle = offerTitle;
	}

	public String getOfferDescription() {
		return offerDescription;
	}

	public void setOfferDescription(String offerDescription) {
		this.offerDescription = offerDescription;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEngineerId() {
		return engineerId;
	}

	public void setEngineerId(String engineerId) {
		this.engineerId = engineerId;
	}

	public String getTypesId() {
		return typesId;
	}

	public void setTypesId(String typesId) {
		this.typesId = typesId;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
}
