/*
 * Fills a GetBargainInfoRes from a JSON reply. It copies scalar fields such as the countdown,
 * price and bid counts, then builds a list of EngineerBean entries with getEngineerBean. The
 * response object is created by the constructor in the inherited mResponse and filled in place by
 * getResponse.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.response.GetBargainInfoRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BargainInfoParser extends ParserBase{
	
	public BargainInfoParser(Context context) {
		super(context);
		mResponse = new GetBargainInfoRes();
	}
	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		GetBargainInfoRes getBargainInfoRes = (GetBargainInfoRes)mResponse;
		// Each scalar is copied only when present and non-null, so an absent field leaves whatever
		// default the response object already holds.
		if (!jObj.isNull("countdown")) {
			// The countdown is read as a long and the counts as ints; a value that cannot be
			// converted throws JSONException out of getResponse.
			getBargainInfoRes.setCountdown(jObj.getLong("countdown"));
		}
		if (!jObj.isNull("description")) {
			getBargainInfoRes.setDescription(jObj.getString("description"));
		}
		if (!jObj.isNull("price")) {
			getBargainInfoRes.setPrice(jObj.getInt("price"));
		}
		if (!jObj.isNull("bidNum")) {
			getBargainInfoRes.setBidNum(jObj.getInt("bidNum"));
		}
		if (!jObj.isNull("queuesTotal")) {
			getBargainInfoRes.setQueuesTotal(jObj.getInt("queuesTotal"));
		}
		if (!jObj.isNull("userPhone")){
			getBargainInfoRes.setUserPhone(jObj.getString("userPhone"));
		}
		if (!jObj.isNull("userPassword")) {
			getBargainInfoRes.setUserPassword(jObj.getString("userPassword"));
		}
		// The engineer list is always set, and it stays empty when "engineerList" is absent or
		// null.
		List<EngineerBean>list = new ArrayList<EngineerBean>();
		if(!jObj.isNull("engineerList")){
			JSONArray jsonArray = jObj.getJSONArray("engineerList");
			for(int i = 0;i<jsonArray.length();i++){
				// A non-object element throws here and aborts the parse, while a bad field inside
				// an object only drops that engineer.
				JSONObject jobject = jsonArray.getJSONObject(i);
				EngineerBean e = getEngineerBean(jobject);
				if(e!=null)list.add(e);
			}
		}
		getBargainInfoRes.setEngineerList(list);
	}
	
	/**
	 * The three auth flags and the price are read as ints; a non-numeric value throws, and the
	 * catch turns the whole engineer into null.
	 */
	private EngineerBean getEngineerBean(JSONObject jObj){
		try {
			EngineerBean e = new EngineerBean();
			if(!jObj.isNull("engineerId")){
				e.setEngineerId(jObj.getString("engineerId"));
			}
			if(!jObj.isNull("nickname")){
				e.setNickname(jObj.getString("nickname"));
			}
			if(!jObj.isNull("engineerPhone")){
				e.setEngineerPhone(jObj.getString("engineerPhone"));
			}
			if(!jObj.isNull("headImage")){
				e.setHeadImage(jObj.getString("headImage"));
			}
			if(!jObj.isNull("introduction")){
				e.setIntroduction(jObj.getString("introduction"));
			}
			if(!jObj.isNull("nameAuth")){
				e.setNameAuth(jObj.getInt("nameAuth"));
			}
			if(!jObj.isNull("skillAuth")){
				e.setSkillAuth(jObj.getInt("skillAuth"));
			}
			if(!jObj.isNull("moneyAuth")){
				e.setMoneyAuth(jObj.getInt("moneyAuth"));
			}
			if(!jObj.isNull("price")){
				e.setPrice(jObj.getInt("price"));
			}
			return e;
		} catch (Exception e) {
			return null;
		}
	}
	
}
