/*
 * Holds one province's code and name and the list of its cities; cList keeps the very list given
 * to setcList and is null until set.
 */
package com.quatevia.client.city.selector;

import java.util.List;

public class ProvinceBean {
	private String pCode;
	private String pName;
	private List<CityBean> cList;

	public String getpCode() {
		return pCode;
	}

	public void setpCode(String pCode) {
		this.pCode = pCode;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public List<CityBean> getcList() {
		return cList;
	}

	public void setcList(List<CityBean> cList) {
		this.cList = cList;
	}
}
