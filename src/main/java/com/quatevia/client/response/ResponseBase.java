/*
 * Holds the status fields result, code and msg, which every response class here extends.
 */
package com.quatevia.client.response;

public class ResponseBase {
	/**
	 * ImageUploadTask builds its failures with result 0 and a message in msg.
	 */
	private int result;
	private int code;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
