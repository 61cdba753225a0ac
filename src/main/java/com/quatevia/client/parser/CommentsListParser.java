/*
 * Builds a CommentsListResponse holding a total count and a list of CommentsBean entries read from
 * "workMessageList". getResponse fills the response that the constructor placed in mResponse, and
 * it builds each entry with getworkMessageBean.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.CommentsBean;
import com.quatevia.client.response.CommentsListResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsListParser  extends ParserBase{
	
	public CommentsListParser (Context context) {
		super(context);
		mResponse = new CommentsListResponse();
	}	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
		CommentsListResponse response = (CommentsListResponse)mResponse;	
		// "dataSize" is copied as given and is not checked against the length of the list parsed
		// below.
		if(!jObj.isNull("dataSize")){
			response.setDataSize(jObj.getInt("dataSize"));
		}
		// The list is set even when the array is absent, so the response gets an empty list rather
		// than null.
		List<CommentsBean>list = new ArrayList<CommentsBean>();
		if(!jObj.isNull("workMessageList")){
			JSONArray array = jObj.getJSONArray("workMessageList");
			for(int i = 0; i<array.length(); i++){
				JSONObject jO = array.getJSONObject(i);
				CommentsBean bean = getworkMessageBean(jO);
				if(bean!=null)list.add(bean);
			}
		}
		response.setWorkMessageList(list);
	}
	
	/**
	 * JSON "nickname", "headImage" and "content" map to the nickName, headerImg and comment
	 * properties; any read failure returns null and the comment is skipped.
	 */
	private CommentsBean getworkMessageBean(JSONObject jObj){
		try {
			CommentsBean bean = new CommentsBean();
			if(!jObj.isNull("nickname")) bean.setNickName(jObj.getString("nickname"));
			if(!jObj.isNull("headImage")) bean.setHeaderImg(jObj.getString("headImage"));
			if(!jObj.isNull("content")) bean.setComment(jObj.getString("content"));
			// createTime is read as a long here, so a non-numeric string drops this comment.
			if(!jObj.isNull("createTime")) bean.setTime(jObj.getLong("createTime"));
			return bean;
		} catch (Exception e) {
            return null;
                    }
	}
}
