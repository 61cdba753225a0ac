/*
 * Carries a dataSize count and a new-message flag, version numbers with update flags for addresses
 * and categories, a header image, an ad flag with its image, URL and version, and lists of
 * recommended works and carousel banners, all on top of ResponseBase.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.BannerBean;
import com.quatevia.client.bean.RecomWorkBean;

import java.util.List;

public class GetIndexDataRes extends ResponseBase {
	private int dataSize;
	/**
	 * isNewMsg is an int flag, while the update flags below are booleans.
	 */
	private int isNewMsg;
	// 地址版本
	private int addressVersion;
	// 分类版本
	private int tagVersion;
	// 是否更新地址
	private boolean isAddress;
	// 是否更新分类
	private boolean isTag;

	private String headImage;
	private boolean isAds;
	/**
	 * The ad image and URL go together with isAds and adsVersion.
	 */
	private String adsImage, adsUrl;
	private List<RecomWorkBean> recomList;
	private List<BannerBean> carouselList;
	// 广告版本号
	private int adsVersion;

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public int getIsNewMsg() {
		return isNewMsg;
	}

	public void setIsNewMsg(int isNewMsg) {
		this.isNewMsg = isNewMsg;
	}

	public int getAddressVersion() {
		return addressVersion;
	}

	public void setAddressVersion(int addressVersion) {
		this.addressVersion = addressVersion;
	}

	public int getTagVersion() {
		return tagVersion;
	}

	public void setTagVersion(int tagVersion) {
		this.tagVersion = tagVersion;
	}

	/**
	 * The boolean accessors use the is-prefix pattern: isAddress, isTag and isAds read the fields
	 * of the same names, and setAddress, setTag and setAds write them.
	 */
	public boolean isAddress() {
		return isAddress;
	}

	public void setAddress(boolean isAddress) {
		this.isAddress = isAddress;
	}

	public boolean isTag() {
		return isTag;
	}

	public void setTag(boolean isTag) {
		this.isTag = isTag;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public boolean isAds() {
		return isAds;
	}

	public void setAds(boolean isAds) {
		this.isAds = isAds;
	}

	public String getAdsImage() {
		return adsImage;
	}

	public void setAdsImage(String adsImage) {
		this.adsImage = adsImage;
	}

	public String getAdsUrl() {
		return adsUrl;
	}

	public void setAdsUrl(String adsUrl) {
		this.adsUrl = adsUrl;
	}

	public List<RecomWorkBean> getRecomList() {
		return recomList;
	}

	public void setRecomList(List<RecomWorkBean> recomList) {
		this.recomList = recomList;
	}

	public List<BannerBean> getCarouselList() {
		return carouselList;
	}

	public void setCarouselList(List<BannerBean> carouselList) {
		this.carouselList = carouselList;
	}

	public int getAdsVersion() {
		return adsVersion;
	}

	public void setAdsVersion(int adsVersion) {
		this.adsVersion = adsVersion;
	}

}
