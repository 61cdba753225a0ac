/*
 * Groups one engineer's profile as six text fields and ten int fields, each behind an unchecked
 * getter and setter, with no logic tying any of them together.
 */
package com.quatevia.client.bean;

public class EngineerBean {
	private String engineerId;
	private String nickname;
	private String headImage;
	private String introduction;
	private String engineerPhone;
	/**
	 * nameAuth, skillAuth and moneyAuth are plain ints; no allowed set of values is defined or
	 * checked here, and each reads 0 until set.
	 */
	private int nameAuth;
	private int skillAuth;
	private int moneyAuth;
	/**
	 * price is an int, so it holds whole numbers only and reads 0 when never set.
	 */
	private int price;
	private int volume;
	private int experience;
	/**
	 * attention, general, poor and praise are ints that default to 0, so an absent count and a
	 * real zero look the same to a reader.
	 */
	private int attention;
	private int general;
	private int poor;
	/**
	 * address is one free-form string, not split into parts as NeedBean does with province, city
	 * and area.
	 */
	private String address;
	/**
	 * Declared apart from general and poor, but set and read the same way.
	 */
	private int praise;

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

	public String getEngineerPhone() {
		return engineerPhone;
	}

	public void setEngineerPhone(String engineerPhone) {
		this.engineerPhone = engineerPhone;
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

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public int getGeneral() {
		return general;
	}

	public void setGeneral(int general) {
		this.general = general;
	}

	public int getPoor() {
		return poor;
	}

	public void setPoor(int poor) {
		this.poor = poor;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}
}
