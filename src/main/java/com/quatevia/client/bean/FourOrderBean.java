/*
 * Carries one order's status, prices, bid counts, countdowns, time texts and a nested list of
 * EngineerBean. Every member is an unchecked getter or setter, so any consistency between fields,
 * such as counts against limits or countdowns against times, is left to whatever code fills the
 * bean.
 */
package com.quatevia.client.bean;

import java.util.List;

public class FourOrderBean {
	private String orderId;
	private String orderTime;
	/**
	 * An int status with no values defined or checked here; unset reads as 0.
	 */
	private int status;
	private String description;
	/**
	 * price and confirmPrice are separate ints; nothing here ties one to the other or fills one
	 * from the other.
	 */
	private int price;
	private String nickname;
	private String headImage;
	/**
	 * countdown, payCountdown and waitCheckCountdown are longs, while orderTime, payFinishTime,
	 * checkTime and waitCheckTime are text; the bean neither converts between them nor counts
	 * anything down.
	 */
	private long countdown;
	/**
	 * bidMaxNum and bidNum are independent ints; nothing here keeps bidNum at or under bidMaxNum.
	 */
	private int bidMaxNum;
	private int bidNum;
	private int confirmPrice;
	private long payCountdown;
	private String payFinishTime;
	private long waitCheckCountdown;
	private String checkTime;
	private String waitCheckTime;
	/**
	 * An int flag rather than a boolean; unset reads as 0.
	 */
	private int isEvaluation;
	private String engineerId;
	private String phone;
	/**
	 * Stored by reference: setEngineerList keeps the caller's list and getEngineerList returns
	 * that same list, so changes through either side show in both. It is null until set.
	 */
	private List<EngineerBean> engineerList;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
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

	public long getCountdown() {
		return countdown;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
	}

	public int getBidMaxNum() {
		return bidMaxNum;
	}

	public void setBidMaxNum(int bidMaxNum) {
		this.bidMaxNum = bidMaxNum;
	}

	public int getBidNum() {
		return bidNum;
	}

	public void setBidNum(int bidNum) {
		this.bidNum = bidNum;
	}

	public int getConfirmPrice() {
		return confirmPrice;
	}

	public void setConfirmPrice(int confirmPrice) {
		this.confirmPrice = confirmPrice;
	}

	public long getPayCountdown() {
		return payCountdown;
	}

	public void setPayCountdown(long payCountdown) {
		this.payCountdown = payCountdown;
	}

	public String getPayFinishTime() {
		return payFinishTime;
	}

	public void setPayFinishTime(String payFinishTime) {
		this.payFinishTime = payFinishTime;
	}

	public long getWaitCheckCountdown() {
		return waitCheckCountdown;
	}

	public void setWaitCheckCountdown(long waitCheckCountdown) {
		this.waitCheckCountdown = waitCheckCountdown;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public String getWaitCheckTime() {
		return waitCheckTime;
	}

	public void setWaitCheckTime(String waitCheckTime) {
		this.waitCheckTime = waitCheckTime;
	}

	public int getIsEvaluation() {
		return isEvaluation;
	}

	public void setIsEvaluation(int isEvaluation) {
		this.isEvaluation = isEvaluation;
	}

	public String getEngineerId() {
		return engineerId;
	}

	public void setEngineerId(String engineerId) {
		this.engineerId = engineerId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<EngineerBean> getEngineerList() {
		return engineerList;
	}

	public void setEngineerList(List<EngineerBean> engineerList) {
		this.engineerList = engineerList;
	}
}
