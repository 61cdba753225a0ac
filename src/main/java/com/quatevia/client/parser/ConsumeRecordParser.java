/*
 * Parses a page of consume records into a GetConsumeRecordRes: a total count plus a list of
 * ExpendHistoryBean entries built by getExpendHistoryBean. The constructor places the response in
 * mResponse, and getResponse fills it.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.ExpendHistoryBean;
import com.quatevia.client.response.GetConsumeRecordRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRecordParser extends ParserBase{

	public ConsumeRecordParser(Context context) {
		super(context);
		mResponse = new GetConsumeRecordRes();
	}
	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		GetConsumeRecordRes getConsumeRecordRes = (GetConsumeRecordRes)mResponse;
		// "dataSize" is copied as given and is not compared with how many records this reply
		// holds.
		if(!jObj.isNull("dataSize")){
			getConsumeRecordRes.setDataSize(jObj.getInt("dataSize"));
		}
		List<ExpendHistoryBean>consumeRecordList = new ArrayList<ExpendHistoryBean>();
		if(!jObj.isNull("consumeRecordList")){
			JSONArray  consumeRecordListArray = jObj.getJSONArray("consumeRecordList");
			// A non-object element throws and stops the parse, while a record whose fields fail to
			// read becomes null and is skipped.
			for (int i  = 0;i<consumeRecordListArray.length() ;i++) {
				JSONObject jObject = consumeRecordListArray.getJSONObject(i);
				ExpendHistoryBean expendHistoryBean = getExpendHistoryBean(jObject);
				if(expendHistoryBean!=null)consumeRecordList.add(expendHistoryBean);
			}
		}		
		// The record list is always set, and it is empty when "consumeRecordList" is missing or
		// null.
		getConsumeRecordRes.setConsumeRecordList(consumeRecordList);
	}

	
	/**
	 * Any read failure returns null for the whole record instead of a partly filled bean.
	 */
	private ExpendHistoryBean getExpendHistoryBean(JSONObject jObject){
		try {
			ExpendHistoryBean bean = new ExpendHistoryBean();
			if(!jObject.isNull("type")){
				bean.setType(jObject.getInt("type"));
			}
			if(!jObject.isNull("createTime")){
				// createTime is kept as a string here, unlike the long time used for comments.
				bean.setCreateTime(jObject.getString("createTime"));
			}
			if(!jObject.isNull("money")){
				// money is read as a long, so a non-numeric value throws and drops the record.
				bean.setMoney(jObject.getLong("money"));
			}
			if(!jObject.isNull("info")){
				bean.setInfo(jObject.getString("info"));
			}
			return bean;
		} catch (Exception e) {
			return null;
		}
	}
	
}
