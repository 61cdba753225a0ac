/*
 * Pairs an int env with url and userName text through unchecked getters and setters; env reads 0
 * until set.
 */
package com.quatevia.client.bean;

public class EnvBean {
	private int env;
	private String url;
	private String userName;

	public int getEnv() {
		return env;
	}

	public void setEnv(int env) {
		this.env = env;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
