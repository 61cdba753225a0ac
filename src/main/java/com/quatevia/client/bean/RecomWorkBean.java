/*
 * Carries one recommended work: ids, nickname, title and tags as text, two int counts, a long
 * sendTime and three image slots, each with an unchecked getter and setter.
 */
package com.quatevia.client.bean;

public class RecomWorkBean {
	private String worksId;
	private String engineerId;
	private String nickname;
	private String title;
	private String tags;
	/**
	 * commentCount and likeCount are ints, 0 until set; the bean never changes them itself.
	 */
	private int commentCount;
	private int likeCount;
	/**
	 * A long here, while WorkBean holds its sendTime as text, so a value cannot move between the
	 * two without conversion.
	 */
	private long sendTime;
	/**
	 * Three fixed image slots, fewer than ProjectBean's four and WorkBean's ten; unused slots stay
	 * null.
	 */
	private String image1;
	private String image2;
	private String image3;

	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	public String getEngineerId() {
		return engineerId;
	}

	public void setEngineerId(String engineerId) {
		this.engineerId = engineerId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getImage3() {
		return image3;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}
}
