/*
 * Copies the version-check fields from a JSON reply into the CheckVersionResponse that the
 * constructor put in mResponse: update status, numeric and display version, URL and description.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.CheckVersionResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionParser extends ParserBase {

	public CheckVersionParser(Context context) {
		super(context);
		mResponse = new CheckVersionResponse();
	}
	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		CheckVersionResponse getVersionRes = (CheckVersionResponse)mResponse;
		// A field is copied only when present and non-null; a non-numeric "updateStatus" or
		// "serverVersionNum" throws out of getResponse.
		if(!jObj.isNull("updateStatus")){
			getVersionRes.setUpdateStatus(jObj.getInt("updateStatus"));
		}
		if(!jObj.isNull("serverVersionNum")){
			getVersionRes.setServerVersionNum(jObj.getInt("serverVersionNum"));
		}
		if(!jObj.isNull("serverVersionShow")){
			getVersionRes.setServerVersionShow(jObj.getString("serverVersionShow"));
		}
		if(!jObj.isNull("url")){
			getVersionRes.setUrl(jObj.getString("url"));
		}
		if(!jObj.isNull("des")){
			getVersionRes.setDes(jObj.getString("des"));
		}
	}
	
}
