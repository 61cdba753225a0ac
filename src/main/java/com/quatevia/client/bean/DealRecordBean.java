/*
 * Holds one deal record: six text fields and two int fields, evaluation and price, each with an
 * unchecked getter and setter.
 */
package com.quatevia.client.bean;

public class DealRecordBean {
	/**
	 * createTime and finishTime are held as text and are not parsed or compared here.
	 */
	private String createTime;
	/**
	 * An int, so a record never given an evaluation reads as 0 rather than as absent.
	 */
	private int evaluation;
	private String description;
	private String tags;
	/**
	 * Whole numbers only, and 0 until set, like evaluation.
	 */
	private int price;
	private String finishTime;
	private String userName;
	private String userComment;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(int evaluation) {
		this.evaluation = evaluation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}
}
