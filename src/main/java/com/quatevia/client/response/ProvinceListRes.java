/*
 * Carries the province list, in which each ProvinceBean holds its cities; it is stored in pList
 * but read and written through getProvinceList and setProvinceList.
 */
package com.quatevia.client.response;

import com.quatevia.client.city.selector.ProvinceBean;

import java.util.List;

public class ProvinceListRes extends ResponseBase{
	private List<ProvinceBean> pList;

	public List<ProvinceBean> getProvinceList() {
		return pList;
	}

	public void setProvinceList(List<ProvinceBean> pList) {
		this.pList = pList;
	}	
}
