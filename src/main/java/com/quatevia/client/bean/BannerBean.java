/*
 * Carries one banner's id, title, picUrl and url, all as text, through unchecked getters and
 * setters; each reads null until set.
 */
package com.quatevia.client.bean;

public class BannerBean {
	private String id;
	private String title;
	private String picUrl;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
