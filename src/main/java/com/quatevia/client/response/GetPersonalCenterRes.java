/*
 * Response pairing a UserInfo object with imageUrl, title, content and url strings and two ints,
 * voucherTotal and companyAuth, beside the ResponseBase status fields. Each value is kept as its
 * setter gives it, so an unset UserInfo reads back as null.
 */
package com.quatevia.client.response;

import com.quatevia.client.local.UserInfo;

public class GetPersonalCenterRes extends ResponseBase {
	/**
	 * The setter stores the UserInfo reference directly, so later changes to that object show
	 * through this response.
	 */
	private UserInfo userInfo;
	private String imageUrl;
	private String title;
	private String content;
	private String url;
	private int voucherTotal;
	private int companyAuth;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVoucherTotal() {
		return voucherTotal;
	}

	public void setVoucherTotal(int voucherTotal) {
		this.voucherTotal = voucherTotal;
	}

	public int getCompanyAuth() {
		return companyAuth;
	}

	public void setCompanyAuth(int companyAuth) {
		this.companyAuth = companyAuth;
	}
}
