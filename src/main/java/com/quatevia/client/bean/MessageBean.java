/*
 * Holds one message for MessageAdapter, which shows its title, createTime and content and uses
 * type to decide whether the link row is visible.
 */
package com.quatevia.client.bean;

public class MessageBean {
	private String createTime;
	private String title;
	private String content;
	/**
	 * In MessageAdapter only type 1 can show the link row, and then only when links are enabled;
	 * unset reads as 0.
	 */
	private int type;
	private String noticeUrl;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}
}
