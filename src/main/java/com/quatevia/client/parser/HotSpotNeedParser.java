/*
 * Fills a GetHotSpotNeedRes. typeIds, the default description and the default tag go on the
 * response itself. The type name and the tag list are collected in a new IndustryBean that is
 * attached at the end.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.IndustryBean;
import com.quatevia.client.bean.IndustryTagBean;
import com.quatevia.client.response.GetHotSpotNeedRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSpotNeedParser extends ParserBase {

	public HotSpotNeedParser(Context context) {
		super(context);
		mResponse = new GetHotSpotNeedRes();
	}
	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		GetHotSpotNeedRes response = (GetHotSpotNeedRes)mResponse;
		// Created and attached on every successful call, even when typeName and tagList are both
		// absent.
		IndustryBean industryBean = new IndustryBean();
		if (!jObj.isNull("typeIds")) {
			response.setTypeIds(jObj.getString("typeIds"));
		}
		if (!jObj.isNull("typeName")) {
			industryBean.setTypeName(jObj.getString("typeName"));
		}
		if (!jObj.isNull("defaultDesc")) {
			response.setDefaultDesc(jObj.getString("defaultDesc"));
		}
		if (!jObj.isNull("defaultTag")) {
			response.setDefaultTag(jObj.getString("defaultTag"));
		}
		List<IndustryTagBean> industryTagList = new ArrayList<IndustryTagBean>();
		// Each array entry is read as a string and wrapped in its own IndustryTagBean. A missing
		// tagList yields an empty list rather than null.
		if (!jObj.isNull("tagList")) {
			JSONArray jsonArray = jObj.getJSONArray("tagList");
			for (int j = 0; j < jsonArray.length(); j++) {
				IndustryTagBean tagBean = new IndustryTagBean();
				String tagStr = jsonArray.getString(j);
				tagBean.setTagName(tagStr);
				industryTagList.add(tagBean);
			}
		}
		industryBean.setTagList(industryTagList);
		
		response.setBean(industryBean);
	}

}
