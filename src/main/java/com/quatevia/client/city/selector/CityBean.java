/*
 * Holds one city's code and name and the list of its areas; aList keeps the very list given to
 * setaList and is null until set.
 */
package com.quatevia.client.city.selector;

import java.util.List;

public class CityBean {
	private String cCode;
	private String cName;
	private List<AreaBean> aList;

	public String getcCode() {
		return cCode;
	}

	public void setcCode(String cCode) {
		this.cCode = cCode;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public List<AreaBean> getaList() {
		return aList;
	}

	public void setaList(List<AreaBean> aList) {
		this.aList = aList;
	}
}
