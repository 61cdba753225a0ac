/*
 * Carries a list of CommentsBean items and a dataSize count on top of ResponseBase; the list stays
 * null until it is set.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.CommentsBean;

import java.util.List;

/**
 *	评论
 */
public class CommentsListResponse extends ResponseBase {

	private int dataSize;
	private List<CommentsBean> workMessageList;
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public List<CommentsBean> getWorkMessageList() {
		return workMessageList;
	}
	public void setWorkMessageList(List<CommentsBean> workMessageList) {
		this.workMessageList = workMessageList;
	}

	
}
