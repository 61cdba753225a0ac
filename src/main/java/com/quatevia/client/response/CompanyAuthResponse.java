/*
 * Response type that adds a company's name, id and image strings to ResponseBase. Each is a plain
 * field with a getter and a setter and is null until set.
 */
package com.quatevia.client.response;

public class CompanyAuthResponse extends ResponseBase {
	private String companyName;
	private String companyId;
	private String companyImg;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyImg() {
		return companyImg;
	}

	public void setCompanyImg(String companyImg) {
		this.companyImg = companyImg;
	}
}
