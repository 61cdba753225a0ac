/*
 * Carries one IndustryBean plus three strings, typeIds, defaultDesc and defaultTag, on top of
 * ResponseBase. typeIds is held as a single String, not as a list of ids.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.IndustryBean;

/**
 * 获取热点需求
 */
public class GetHotSpotNeedRes extends ResponseBase{
	private IndustryBean bean;
	private String typeIds;
	private String defaultDesc;
	private String defaultTag;
	public IndustryBean getBean() {
		return bean;
	}
	public void setBean(IndustryBean bean) {
		this.bean = bean;
	}
	public String getTypeIds() {
		return typeIds;
	}
	public void setTypeIds(String typeIds) {
		this.typeIds = typeIds;
	}
	
	public String getDefaultDesc() {
		return defaultDesc;
	}
	public void setDefaultDesc(String defaultDesc) {
		this.defaultDesc = defaultDesc;
	}
	public String getDefaultTag() {
		return defaultTag;
	}
	public void setDefaultTag(String defaultTag) {
		this.defaultTag = defaultTag;
	}
	
}
