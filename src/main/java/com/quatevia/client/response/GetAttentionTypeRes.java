/*
 * Carries the followed categories as a list of IndustryBean on top of ResponseBase; the getter
 * returns the stored list itself, which is null until set.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.IndustryBean;

import java.util.List;

/**
 *	获取我的关注
 */
public class GetAttentionTypeRes extends ResponseBase {

	private List<IndustryBean> userAttentionList;

	public List<IndustryBean> getUserAttentionList() {
		return userAttentionList;
	}

	public void setUserAttentionList(List<IndustryBean> userAttentionList) {
		this.userAttentionList = userAttentionList;
	}
	
	
}
