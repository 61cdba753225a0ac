/*
 * Fills the search response with two independent lists, works and engineers, read from worksList
 * and engineerList. Both lists are built the same way: an absent or null key gives an empty list,
 * each array element goes through its own builder, and a builder that hits any exception returns
 * null, so that element is skipped. Works are read and stored before engineers, so an exception
 * raised while walking engineerList leaves the works list already set.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.response.SearchResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParser extends ParserBase {

	public SearchParser(Context context) {
		super(context);
		mResponse = new SearchResponse();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException,
			UnsupportedEncodingException {
		
		SearchResponse res = (SearchResponse) mResponse;
		
		List<WorkBean> worksList = new ArrayList<WorkBean>();
		if (!jsonObject.isNull("worksList")) {
			JSONArray worksLists = jsonObject.getJSONArray("worksList");
			for (int i = 0; i < worksLists.length(); i++) {
				// Outside the builder's try: an element that is not an object throws here and ends
				// getResponse before the works list is stored.
				JSONObject jObj = worksLists.getJSONObject(i);
				WorkBean bean = getWorkBean(jObj);
				if (bean != null) {
					worksList.add(bean);
				}
			}
		}
		res.setWorksList(worksList);
		
		List<EngineerBean> engineerList = new ArrayList<EngineerBean>();
		if (!jsonObject.isNull("engineerList")) {
			JSONArray engineerLists = jsonObject.getJSONArray("engineerList");
			for (int i = 0; i < engineerLists.length(); i++) {
				JSONObject jObj = engineerLists.getJSONObject(i);
				EngineerBean bean  = getEngineerBean(jObj);
				if (bean != null) {
					engineerList.add(bean);
				}
			}
		}
		res.setEngineerList(engineerList);
		
	}
	
	private WorkBean getWorkBean(JSONObject jObj) {
		WorkBean bean;
		try {
			bean = new WorkBean();
			if (!jObj.isNull("worksId")) {
				bean.setWorksId(jObj.getString("worksId"));
			}
			if (!jObj.isNull("title")) {
				bean.setTitle(jObj.getString("title"));
			}
			if (!jObj.isNull("text1")) {
				bean.setContent1(jObj.getString("text1"));
			}
		} catch (Exception e) {
			return null;
		}
		return bean;
	}
	
	/**
	 * Each field is copied only when its key is present and not JSON null, so absent fields keep
	 * whatever the new bean starts with.
	 */
	private EngineerBean getEngineerBean(JSONObject jObj) {
		EngineerBean bean;
		try {
			bean = new EngineerBean();
			if (!jObj.isNull("engineerId")) {
				bean.setEngineerId(jObj.getString("engineerId"));
			}
			if (!jObj.isNull("headImage")) {
				bean.setHeadImage(jObj.getString("headImage"));
			}
			if (!jObj.isNull("nickname")) {
				bean.setNickname(jObj.getString("nickname"));
			}
			if (!jObj.isNull("introduction")) {
				bean.setIntroduction(jObj.getString("introduction"));
			}
		} catch (Exception e) {
			return null;
		}
		return bean;
	}

}
