/*
 * Fills a GetMessagesResponse from a message-center reply: two new-item flags and a dataSize
 * count, then three lists built from messageList, privateLetterList and noticeList. The
 * notification and notice arrays share getMessageBean, so both become MessageBean lists, while
 * private letters go through getPrivateLetterBean. Each list is set even when its key is absent,
 * giving an empty list. Any item whose fields fail to read is skipped.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.MessageBean;
import com.quatevia.client.bean.PrivateLetterBean;
import com.quatevia.client.response.GetMessagesResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessagesParser extends ParserBase {

	public GetMessagesParser(Context context) {
		super(context);
		mResponse = new GetMessagesResponse();
	}

	@Override
	public void getResponse(JSONObject jsonObj) throws JSONException,
			UnsupportedEncodingException {

		GetMessagesResponse response = (GetMessagesResponse) mResponse;

		// The flags are read as ints. A non-numeric value throws out of getResponse before any
		// list is built.
		if (!jsonObj.isNull("isNewMsg")) {
			response.setIsNewMsg(jsonObj.getInt("isNewMsg"));
		}
		
		if (!jsonObj.isNull("isNewLetter")) {
			response.setIsNewLetter(jsonObj.getInt("isNewLetter"));
		}

		if (!jsonObj.isNull("dataSize")) {
			response.setDataSize(jsonObj.getInt("dataSize"));
		}

		// 通知消息
		MessageBean bean;
		// array is reused by all three lists; each branch assigns it before use.
		JSONArray array;
		List<MessageBean> messageList = new ArrayList<MessageBean>();
		if (!jsonObj.isNull("messageList")) {
			array = jsonObj.getJSONArray("messageList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				bean = getMessageBean(jObj);
				if (bean != null)
					messageList.add(bean);
			}
		}
		response.setMessageList(messageList);

		// 私信
		PrivateLetterBean letter;
		List<PrivateLetterBean> privateList = new ArrayList<PrivateLetterBean>();
		if (!jsonObj.isNull("privateLetterList")) {
			array = jsonObj.getJSONArray("privateLetterList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				letter = getPrivateLetterBean(jObj);
				if (letter != null)
					privateList.add(letter);
			}
		}
		response.setPrivateLetterList(privateList);
		
		 //公告
		MessageBean notice;
		List<MessageBean> noticeList = new ArrayList<MessageBean>();
		// Notices reuse getMessageBean, so a notice also carries type and noticeUrl when the
		// server sends them.
		if (!jsonObj.isNull("noticeList")) {
			array = jsonObj.getJSONArray("noticeList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				notice = getMessageBean(jObj);
				if (notice != null)
					noticeList.add(notice);
			}
		}
		response.setNoticeList(noticeList);

	}

	
	/**
	 * The id is copied as text even when the server sends a number. Any read failure returns null,
	 * and that letter is left out.
	 */
	private PrivateLetterBean getPrivateLetterBean(JSONObject jsonObj) {
		PrivateLetterBean bean = null;
		String tmp = null;
		try {
			bean = new PrivateLetterBean();

			if (!jsonObj.isNull("createTime")) {
				tmp = jsonObj.getString("createTime");
				bean.setCreateTime(tmp);
			}

			if (!jsonObj.isNull("id")) {
				bean.setId(jsonObj.getString("id"));
			}

			if (!jsonObj.isNull("nickname")) {
				tmp = jsonObj.getString("nickname");
				bean.setNickname(tmp);
			}
			
			if (!jsonObj.isNull("headImage")) {
				tmp = jsonObj.getString("headImage");
				bean.setHeadImage(tmp);
			}

			if (!jsonObj.isNull("content")) {
				tmp = jsonObj.getString("content");
				bean.setContent(tmp);
			}

		} catch (Exception e) {
			bean = null;
		}

		return bean;
	}
	
	
	
	
	/**
	 * Shared by notifications and notices. type is the only int field, so a non-numeric type drops
	 * the item.
	 */
	private MessageBean getMessageBean(JSONObject jsonObj) {
		MessageBean bean = null;
		String tmp = null;
		try {
			bean = new MessageBean();

			if (!jsonObj.isNull("createTime")) {
				tmp = jsonObj.getString("createTime");
				bean.setCreateTime(tmp);
			}

			if (!jsonObj.isNull("title")) {
				tmp = jsonObj.getString("title");
				bean.setTitle(tmp);
			}

			if (!jsonObj.isNull("content")) {
				tmp = jsonObj.getString("content");
				bean.setContent(tmp);
			}
			
			if (!jsonObj.isNull("type")) {
				bean.setType(jsonObj.getInt("type"));
			}
			
			if (!jsonObj.isNull("noticeUrl")) {
				bean.setNoticeUrl(jsonObj.getString("noticeUrl"));
			}

		} catch (Exception e) {
			bean = null;
		}

		return bean;
	}

}
