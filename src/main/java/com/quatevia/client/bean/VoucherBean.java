/*
 * Holds one voucher as int status, amount and lowTrade plus startTime and endTime as text.
 */
package com.quatevia.client.bean;

public class VoucherBean {
	private int status;
	private String startTime;
	private String endTime;
	/**
	 * amount and lowTrade are separate ints; nothing here compares them, and both read 0 until
	 * set.
	 */
	private int amount;
	private int lowTrade;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getLowTrade() {
		return lowTrade;
	}

	public void setLowTrade(int lowTrade) {
		this.lowTrade = lowTrade;
	}
}
