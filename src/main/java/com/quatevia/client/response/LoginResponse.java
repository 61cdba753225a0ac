/*
 * Response that adds only a token string to the ResponseBase status fields.
 */
package com.quatevia.client.response;

public class LoginResponse extends ResponseBase {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
