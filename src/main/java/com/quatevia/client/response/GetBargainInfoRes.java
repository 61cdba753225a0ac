/*
 * Response type that adds bargain details to ResponseBase: a countdown, a description, a price,
 * bid and queue counts, a user phone and password, and a list of EngineerBean. Each is a plain
 * field with a getter and a setter. The list is the same object passed to setEngineerList and
 * stays null until set.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.EngineerBean;

import java.util.List;

public class GetBargainInfoRes extends ResponseBase {
	/**
	 * countdown is the only long field; price, bidNum and queuesTotal are ints that default to 0.
	 */
	private long countdown;
	private String description;
	private int price;
	private int bidNum;
	private int queuesTotal;
	private String userPhone;
	private String userPassword;
	private List<EngineerBean> engineerList;

	public long getCountdown() {
		return countdown;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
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

	public int getBidNum() {
		return bidNum;
	}

	public void setBidNum(int bidNum) {
		this.bidNum = bidNum;
	}

	public int getQueuesTotal() {
		return queuesTotal;
	}

	public void setQueuesTotal(int queuesTotal) {
		this.queuesTotal = queuesTotal;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public List<EngineerBean> getEngineerList() {
		return engineerList;
	}

	public void setEngineerList(List<EngineerBean> engineerList) {
		this.engineerList = engineerList;
	}
}
