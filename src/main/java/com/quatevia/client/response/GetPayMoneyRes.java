/*
 * Response holding fourteen values beside the ResponseBase status fields: an order's id,
 * description and prices; an engineerId with nickname, headImage and introduction strings and
 * three auth ints; and payment timing values. The class only stores and returns them. Nothing
 * derives actualPrice from confirmPrice and voucherPrice, so each price must be set on its own.
 */
package com.quatevia.client.response;

public class GetPayMoneyRes extends ResponseBase {
	private String orderId;
	private String description;
	private int confirmPrice;
	private String engineerId;
	private String nickname;
	private String headImage;
	private String introduction;
	/**
	 * nameAuth, skillAuth and moneyAuth are plain ints with no range check here; unset they read
	 * back as 0.
	 */
	private int nameAuth;
	private int skillAuth;
	private int moneyAuth;
	private int payDelay;
	/**
	 * payCountdown is the only long field; every other field is an int or a String.
	 */
	private long payCountdown;
	private int voucherPrice;
	private int actualPrice;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getConfirmPrice() {
		return confirmPrice;
	}

	public void setConfirmPrice(int confirmPrice) {
		this.confirmPrice = confirmPrice;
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

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getNameAuth() {
		return nameAuth;
	}

	public void setNameAuth(int nameAuth) {
		this.nameAuth = nameAuth;
	}

	public int getSkillAuth() {
		return skillAuth;
	}

	public void setSkillAuth(int skillAuth) {
		this.skillAuth = skillAuth;
	}

	public int getMoneyAuth() {
		return moneyAuth;
	}

	public void setMoneyAuth(int moneyAuth) {
		this.moneyAuth = moneyAuth;
	}

	public int getPayDelay() {
		return payDelay;
	}

	public void setPayDelay(int payDelay) {
		this.payDelay = payDelay;
	}

	public long getPayCountdown() {
		return payCountdown;
	}

	public void setPayCountdown(long payCountdown) {
		this.payCountdown = payCountdown;
	}

	public int getVoucherPrice() {
		return voucherPrice;
	}

	public void setVoucherPrice(int voucherPrice) {
		this.voucherPrice = voucherPrice;
	}

	public int getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(int actualPrice) {
		this.actualPrice = actualPrice;
	}
}
