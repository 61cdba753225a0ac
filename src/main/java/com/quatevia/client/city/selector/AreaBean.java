/*
 * Holds one area's code and name, the leaf level of the address tree.
 */
package com.quatevia.client.city.selector;

public class AreaBean {
	private String aCode;
	private String aName;

	public String getaCode() {
		return aCode;
	}

	public void setaCode(String aCode) {
		this.aCode = aCode;
	}

	public String getaName() {
		return aName;
	}

	public void setaName(String aName) {
		this.aName = aName;
	}
}
