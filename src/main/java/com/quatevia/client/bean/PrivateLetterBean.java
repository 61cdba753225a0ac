/*
 * Holds one private letter as five text fields (createTime, id, nickname, headImage and content)
 * with unchecked getters and setters.
 */
package com.quatevia.client.bean;

public class PrivateLetterBean {
	/**
	 * createTime is a String, unlike CommentsBean's long time, so any ordering by it is by text
	 * unless it is parsed first.
	 */
	private String createTime;
	private String id;
	private String nickname;
	private String headImage;
	private String content;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
