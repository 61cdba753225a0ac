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
	
	/**
	 * The attention list is always set, and is empty when "userAttentionList" is missing or null.
	 * An entry that fails to parse is skipped. A non-object element still throws JSONException out
	 * of this method.
	 */
	@Override
	public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
		GetAttentionTypeRes getAttentionTypeRes = (GetAttentionTypeRes)mResponse;
		List<IndustryBean> userAttentionList = new ArrayList<IndustryBean>();
		if (!jObj.isNull("userAttentionList")) {
			JSONArray array = jObj.getJSONArray("userAttentionList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj_industryList = array.getJSONObject(i);
				IndustryBean s = getIndustryBean(jObj_industryList);
				if(s != null){
					userAttentionList.add(s);
				}
			}
		}
		getAttentionTypeRes.setUserAttentionList(userAttentionList);
	
	}
/**
 * Returns null on any exception, such as a non-numeric "status". A non-object element in "tagList"
 * is caught here too, so one bad tag drops the whole industry entry.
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
			if(!jObj.isNull("status")){				
				s.setStatus(jObj.getInt("status"));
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
	 * Missing keys leave the tag fields unset, and the bean is still returned. Null only comes
	 * back when a read throws.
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
