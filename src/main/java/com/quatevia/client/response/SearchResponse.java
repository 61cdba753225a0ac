/*
 * Carries search results as two lists, works as WorkBean and engineers as EngineerBean, on top of
 * ResponseBase; either list is null when it is not set.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.WorkBean;

import java.util.List;

public class SearchResponse extends ResponseBase{

	private List<WorkBean> worksList;
	private List<EngineerBean> engineerList;
	public List<WorkBean> getWorksList() {
		return worksList;
	}
	public void setWorksList(List<WorkBean> worksList) {
		this.worksList = worksList;
	}
	public List<EngineerBean> getEngineerList() {
		return engineerList;
	}
	public void setEngineerList(List<EngineerBean> engineerList) {
		this.engineerList = engineerList;
	}
	
}
