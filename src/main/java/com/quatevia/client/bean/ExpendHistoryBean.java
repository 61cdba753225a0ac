/*
 * Records one history entry as an int type, text createTime and info, and a long money.
 */
package com.quatevia.client.bean;

public class ExpendHistoryBean {
	private int type;
	private String createTime;
	/**
	 * A long rather than an int, so amounts beyond the int range still fit; 0 until set.
	 */
	private long money;
	private String info;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
