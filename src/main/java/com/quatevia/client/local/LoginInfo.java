/*
 * Plain holder of login values: phone, password and token strings, plus versionCode and env ints.
 * The strings are null and the ints 0 until set, and nothing here checks them.
 */
package com.quatevia.client.local;

public class LoginInfo {
	private String phone;
	private String password;
	private String token;
	private int versionCode;
	private int env;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getEnv() {
		return env;
	}

	public void setEnv(int env) {
		this.env = env;
	}
}
