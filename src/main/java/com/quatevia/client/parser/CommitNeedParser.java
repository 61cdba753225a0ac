/*
 * Parses the list of types that can be chosen when committing a need into a GetCommitNeedRes. Each
 * "typeList" element becomes an IndustryBean with a tag list, built by getIndustryBean and
 * getIndustryTagBean. The constructor places the response in mResponse, and getResponse fills it.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.IndustryBean;
import com.quatevia.client.bean.IndustryTagBean;
import com.quatevia.client.response.GetCommitNeedRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitNeedParser extends ParserBase{
	
	public CommitNeedParser(Context context) {
		super(context);
		mResponse = new GetCommitNeedRes();
	}
	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
		GetCommitNeedRes getCommitNeedRes = (GetCommitNeedRes)mResponse;
		List<IndustryBean>typeList = new ArrayList<IndustryBean>();
		// An absent or null "typeList" yields an empty list; a non-object element throws and ends
		// the parse.
		if (!jObj.isNull("typeList")) {
			JSONArray array = jObj.getJSONArray("typeList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj_industryList = array.getJSONObject(i);
				IndustryBean industry = getIndustryBean(jObj_industryList);
				if(industry != null){
					typeList.add(industry);
				}
			}
		}
		getCommitNeedRes.setTypeList(typeList);
	
	}

	/**
	 * Only "typeId", "typeName" and "tagList" are read, so the bean's status keeps its default.
	 * Any exception returns null, and that type is left out.
	 */
	private IndustryBean getIndustryBean(JSONObject jObj) {
		
		try {
			IndustryBean industry = new IndustryBean();			
			if (!jObj.isNull("typeId")) {
				industry.setTypeId(jObj.getString("typeId"));
			}
			if(!jObj.isNull("typeName")){
				industry.setTypeName(jObj.getString("typeName"));
			}
			// The tag list is always set, and it is empty when "tagList" is missing.
			List<IndustryTagBean>list = new ArrayList<IndustryTagBean>();
			if(!jObj.isNull("tagList")){				
				JSONArray array = jObj.getJSONArray("tagList");
				for(int i = 0; i< array.length();i++){
					JSONObject jObj1 =array.getJSONObject(i);
					IndustryTagBean tag = getIndustryTagBean(jObj1);
					if(tag!=null)list.add(tag);
				}				
			}
			industry.setTagList(list);
			return industry;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * A tag with neither field still returns a bean with nothing set. A failed read returns null,
	 * and the caller skips it.
	 */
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
