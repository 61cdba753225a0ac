/*
 * Response that adds a list of ExpendHistoryBean entries and an int dataSize to the ResponseBase
 * status fields. Both values are only stored and returned.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.ExpendHistoryBean;

import java.util.List;

public class GetConsumeRecordRes extends ResponseBase {
	/**
	 * dataSize is set on its own and is never checked against the list's size.
	 */
	private int dataSize;
	private List<ExpendHistoryBean> consumeRecordList;

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public List<ExpendHistoryBean> getConsumeRecordList() {
		return consumeRecordList;
	}

	public void setConsumeRecordList(List<ExpendHistoryBean> consumeRecordList) {
		this.consumeRecordList = consumeRecordList;
	}
}
