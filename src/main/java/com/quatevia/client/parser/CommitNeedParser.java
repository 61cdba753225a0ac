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
	
	/**
	 * typeList is always set, and is empty when the key is missing or null. Types that fail to
	 * parse are skipped. A non-object element in "typeList" still throws out of this method.
	 */
	@Override
	public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
		GetCommitNeedRes getCommitNeedRes = (GetCommitNeedRes)mResponse;
		List<IndustryBean>typeList = new ArrayList<IndustryBean>();
		if (!jObj.isNull("typeList")) {
			JSONArray array = jObj.getJSONArray("typeList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj_industryList = array.getJSONObject(i);
				IndustryBean s = getIndustryBean(jObj_industryList);
				if(s != null){
					typeList.add(s);
				}
			}
		}
		getCommitNeedRes.setTypeList(typeList);
	
	}

	/**
	 * Returns null on any exception. A non-object element in "tagList" is caught here, so it drops
	 * the whole type and not just that tag.
	 */
	private IndustryBean getIndustryBean(JSONObject jObj) {
		
		try {
			IndustryBean s = new IndustryBean();			
			if (!jObj.isNull("typeId")) {
				s.setTypeId(jObj.getString("typeId"));
			}
			if(!jObj.isNull("typeName")){
				String typeName = jObj.getString("typeName");				
				s.setTypeName(typeName);
			}
			List<IndustryTagBean>list = new ArrayList<IndustryTagBean>();
			if(!jObj.isNull("tagList")){				
				JSONArray array = jObj.getJSONArray("tagList");
				for(int i = 0; i< array.length();i++){
					JSONObject jObj1 =array.getJSONObject(i);
					IndustryTagBean j = getIndustryTagBean(jObj1);
					if(j!=null)list.add(j);
				}				
			}
			s.setTagList(list);
			return s;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * A tag with neither key is still returned with its fields unset.
	 */
	private IndustryTagBean getIndustryTagBean(JSONObject jObj) {		
		try {
			IndustryTagBean s = new IndustryTagBean();			
			if (!jObj.isNull("tagId")) {
				s.setTagId(jObj.getString("tagId"));
			}
			if(!jObj.isNull("tagName")){
				String typeName = jObj.getString("tagName");				
				s.setTagName(typeName);
			}						
			return s;
		} catch (Exception e) {
			return null;
		}
		
	}
	
}
