/*
 * Carries a typeList of IndustryBean items on top of ResponseBase; it is null until setTypeList is
 * called.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.IndustryBean;

import java.util.List;

public class GetCommitNeedRes extends ResponseBase{

	private List<IndustryBean> typeList;

	public List<IndustryBean> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<IndustryBean> typeList) {
		this.typeList = typeList;
	}
	
	
}
