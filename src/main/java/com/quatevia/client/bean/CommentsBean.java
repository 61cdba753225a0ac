/*
 * Keeps one comment's nickName, headerImg and comment text plus a numeric time, with unchecked
 * getters and setters.
 */
package com.quatevia.client.bean;

public class CommentsBean {
	private String nickName;
	private String headerImg;
	private String comment;
	/**
	 * Held as a long, not text, and 0 until set.
	 */
	private long time;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeaderImg() {
		return headerImg;
	}

	public void setHeaderImg(String headerImg) {
		this.headerImg = headerImg;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
