/*
 * Holds the result of a version check on top of ResponseBase: an update status, the server's
 * latest version as a number and as display text, an update URL and a description.
 */
package com.quatevia.client.response;

public class CheckVersionResponse extends ResponseBase {
	/**
	 * 更新状态
	 */
	private int updateStatus;

	/**
	 * 服务端的最新版本号
	 */
	private int serverVersionNum;

	/**
	 * 服务端最新版本号name
	 */
	private String serverVersionShow;

	/**
	 * 版本更新url
	 */
	private String url;

	/**
	 * 版本简介
	 */
	private String des;

	/**
	 * Plain getters and setters with no checks; unset ints read 0 and unset strings read null.
	 */
	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	public int getServerVersionNum() {
		return serverVersionNum;
	}

	public void setServerVersionNum(int serverVersionNum) {
		this.serverVersionNum = serverVersionNum;
	}

	public String getServerVersionShow() {
		return serverVersionShow;
	}

	public void setServerVersionShow(String serverVersionShow) {
		this.serverVersionShow = serverVersionShow;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
