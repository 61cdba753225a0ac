/*
 * Turns a JSON reply into a GetAttentionTypeRes that holds a list of IndustryBean entries, each
 * with its own list of IndustryTagBean tags. The constructor places a fresh response in the
 * inherited mResponse field, and getResponse fills that object in place. Each entry is built by
 * getIndustryBean, which builds its tags with getIndustryTagBean.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.IndustryBean;
import com.quatevia.client.bean.IndustryTagBean;
import com.quatevia.client.response.GetAttentionTypeRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionTypeParser extends ParserBase{
	
	public AttentionTypeParser(Context context) {
		super(context);
		mResponse = new GetAttentionTypeRes();
	}
	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
		GetAttentionTypeRes getAttentionTypeRes = (GetAttentionTypeRes)mResponse;
		List<IndustryBean> userAttentionList = new ArrayList<IndustryBean>();
		// A missing or null "userAttentionList" still sets an empty list, so the response never
		// carries a null list from here.
		if (!jObj.isNull("userAttentionList")) {
			JSONArray array = jObj.getJSONArray("userAttentionList");
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an element is not an object; that exception is not
				// caught here and ends the whole parse.
				JSONObject jObj_industryList = array.getJSONObject(i);
				IndustryBean industry = getIndustryBean(jObj_industryList);
				if(industry != null){
					userAttentionList.add(industry);
				}
			}
		}
		getAttentionTypeRes.setUserAttentionList(userAttentionList);
	
	}
private IndustryBean getIndustryBean(JSONObject jObj) {
		
		// Any exception while reading a field, such as a non-numeric "status", drops the whole
		// entry: null is returned and getResponse skips it.
		try {
			IndustryBean industry = new IndustryBean();			
			if (!jObj.isNull("typeId")) {
				industry.setTypeId(jObj.getString("typeId"));
			}
			if(!jObj.isNull("typeName")){
				industry.setTypeName(jObj.getString("typeName"));
			}
			if(!jObj.isNull("status")){				
				industry.setStatus(jObj.getInt("status"));
			}
			List<IndustryTagBean>list = new ArrayList<IndustryTagBean>();
			if(!jObj.isNull("tagList")){				
				JSONArray array = jObj.getJSONArray("tagList");
				for(int i = 0; i< array.length();i++){
					JSONObject jObj1 =array.getJSONObject(i);
					IndustryTagBean tag = getIndustryTagBean(jObj1);
					// A tag that fails to parse is skipped and its siblings are kept.
					if(tag!=null)list.add(tag);
				}				
			}
			industry.setTagList(list);
			return industry;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	private IndustryTagBean getIndustryTagBean(JSONObject jObj) {		
		try {
			IndustryTagBean tag = new IndustryTagBean();			
			if (!jObj.isNull("tagId")) {
				tag.setTagId(jObj.getString("tagId"));
			}
			if(!jObj.isNull("tagName")){
				tag.setTagName(jObj.getString("tagName"));
			}						
			return tag;
		} catch (Exception e) {
			return null;
		}
		
	}
	
}
