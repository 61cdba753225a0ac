/*
 * Response carrying three lists next to two int markers and a dataSize, beside the ResponseBase
 * status fields: two lists of MessageBean and one of PrivateLetterBean. Each value is held as its
 * setter gives it, so unset lists read back as null and unset ints as 0.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.MessageBean;
import com.quatevia.client.bean.PrivateLetterBean;

import java.util.List;

public class GetMessagesResponse extends ResponseBase {
	/**
	 * isNewMsg and isNewLetter are ints, not booleans, so whatever value the setter receives is
	 * kept as is.
	 */
	private int isNewMsg;
	private int isNewLetter;
	private int dataSize;
	/**
	 * messageList and noticeList share the MessageBean type but are separate references that are
	 * set separately.
	 */
	private List<MessageBean> messageList;
	private List<PrivateLetterBean> privateLetterList;
	private List<MessageBean> noticeList;

	public int getIsNewMsg() {
		return isNewMsg;
	}

	public void setIsNewMsg(int isNewMsg) {
		this.isNewMsg = isNewMsg;
	}

	public int getIsNewLetter() {
		return isNewLetter;
	}

	public void setIsNewLetter(int isNewLetter) {
		this.isNewLetter = isNewLetter;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public List<MessageBean> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageBean> messageList) {
		this.messageList = messageList;
	}

	public List<PrivateLetterBean> getPrivateLetterList() {
		return privateLetterList;
	}

	public void setPrivateLetterList(List<PrivateLetterBean> privateLetterList) {
		this.privateLetterList = privateLetterList;
	}

	public List<MessageBean> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<MessageBean> noticeList) {
		this.noticeList = noticeList;
	}
}
