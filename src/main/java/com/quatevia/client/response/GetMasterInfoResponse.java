/*
 * Carries a dataSize total and two separate EngineerBean lists, masterList and engineerList, on
 * top of ResponseBase. Each list has its own getter and setter, and either may be null when it is
 * not set.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.EngineerBean;

import java.util.List;

public class GetMasterInfoResponse extends ResponseBase {
	/**
	 * 总数
	 */
	private int dataSize;

	private List<EngineerBean> masterList;

	private List<EngineerBean> engineerList;

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public List<EngineerBean> getMasterList() {
		return masterList;
	}

	public void setMasterList(List<EngineerBean> masterList) {
		this.masterList = masterList;
	}

	public List<EngineerBean> getEngineerList() {
		return engineerList;
	}

	public void setEngineerList(List<EngineerBean> engineerList) {
		this.engineerList = engineerList;
	}

	
}
