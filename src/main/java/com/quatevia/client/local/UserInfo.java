/*
 * Plain holder of a user's profile and counters, with one getter and one setter per field. The
 * strings stay null and the five ints stay 0 until set. isNewMsg is an int, not a boolean, so
 * callers compare it against a number themselves, and dealMoney holds whole numbers only.
 */
package com.quatevia.client.local;

public class UserInfo {
	private String phone;
	private String nickname;
	private String headImage;
	private int opinionNum;
	private int dealNum;
	private int dealMoney;
	private String invitationCode;
	private int isNewMsg;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public int getOpinionNum() {
		return opinionNum;
	}

	public void setOpinionNum(int opinionNum) {
		this.opinionNum = opinionNum;
	}

	public int getDealNum() {
		return dealNum;
	}

	public void setDealNum(int dealNum) {
		this.dealNum = dealNum;
	}

	public int getDealMoney() {
		return dealMoney;
	}

	public void setDealMoney(int dealMoney) {
		this.dealMoney = dealMoney;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public int getIsNewMsg() {
		return isNewMsg;
	}

	public void setIsNewMsg(int isNewMsg) {
		this.isNewMsg = isNewMsg;
	}
}
