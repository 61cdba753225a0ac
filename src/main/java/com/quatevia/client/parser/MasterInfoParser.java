/*
 * Builds a GetMasterInfoResponse from two arrays, masterList and engineerList, turning each into a
 * list of EngineerBean, and copies dataSize when present. Master entries carry only id, nickname
 * and head image. Engineer entries add address, description and deal and praise counts, so each
 * list has its own builder. Both lists are set whenever the method runs to its end, and are empty
 * when their keys are absent.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.response.GetMasterInfoResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterInfoParser extends ParserBase {

	public MasterInfoParser(Context context) {
		super(context);
		mResponse = new GetMasterInfoResponse();
	}
	
	@Override
	public void getResponse(JSONObject jObj) 
			throws JSONException, UnsupportedEncodingException {
		GetMasterInfoResponse response = (GetMasterInfoResponse)mResponse;
		if (!jObj.isNull("dataSize")) {
			response.setDataSize(jObj.getInt("dataSize"));
		}
		List<EngineerBean> masterList = new ArrayList<EngineerBean>();
		if (!jObj.isNull("masterList")) {
			JSONArray array = jObj.getJSONArray("masterList");
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject is outside the builder's try. A non-object entry throws out of
				// getResponse, and then the engineer list is never set. A failure inside the
				// builder only skips that entry.
				JSONObject masterObj = array.getJSONObject(i);
				EngineerBean master = getMasterEngineerBean(masterObj);
				if (master != null) {
					masterList.add(master);
				}
			}
		}
		response.setMasterList(masterList);
		
		List<EngineerBean> engineerList = new ArrayList<EngineerBean>();
		if (!jObj.isNull("engineerList")) {
			JSONArray array = jObj.getJSONArray("engineerList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject engineerObj = array.getJSONObject(i);
				EngineerBean engineer = getEngineerBean(engineerObj);
				if (engineer != null) {
					engineerList.add(engineer);
				}
			}
		}
		response.setEngineerList(engineerList);
	}
	
	/**
	 * Renames server keys: description becomes the introduction, dealCount the volume and goods
	 * the praise count. Any failed read returns null, and the caller then skips the entry.
	 */
	private EngineerBean getEngineerBean(JSONObject jObj) {
		EngineerBean engineerBean = null;
		try {
			engineerBean = new EngineerBean();
			if (!jObj.isNull("engineerId")) {
				engineerBean.setEngineerId(jObj.getString("engineerId"));
			}
			if (!jObj.isNull("nickname")) {
				engineerBean.setNickname(jObj.getString("nickname"));
			}
			if (!jObj.isNull("headImage")) {
				engineerBean.setHeadImage(jObj.getString("headImage"));
			}
			if (!jObj.isNull("address")) {
				engineerBean.setAddress(jObj.getString("address"));
			}
			if (!jObj.isNull("description")) {
				engineerBean.setIntroduction(jObj.getString("description"));
			}
			if (!jObj.isNull("dealCount")) {
				engineerBean.setVolume(jObj.getInt("dealCount"));
			}
			if (!jObj.isNull("goods")) {
				engineerBean.setPraise(jObj.getInt("goods"));
			}
		} catch (Exception e) {
			engineerBean = null;
		}
		
		return engineerBean;
	}
	
	/**
	 * Reads only the three identity fields shown in the master list. Any failure returns null.
	 */
	private EngineerBean getMasterEngineerBean(JSONObject jObj) {
		EngineerBean engineerBean = null;
		try {
			engineerBean = new EngineerBean();
			if (!jObj.isNull("engineerId")) {
				engineerBean.setEngineerId(jObj.getString("engineerId"));
			}
			if (!jObj.isNull("nickname")) {
				engineerBean.setNickname(jObj.getString("nickname"));
			}
			if (!jObj.isNull("headImage")) {
				engineerBean.setHeadImage(jObj.getString("headImage"));
			}
			
		} catch (Exception e) {
			engineerBean = null;
		}
		
		return engineerBean;
	}

}
