/*
 * Fills a CompanyAuthResponse with a company's name, id and image from a JSON reply. The base
 * class's handling runs on the same object first.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.CompanyAuthResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyAuthParser extends ParserBase{

	public CompanyAuthParser(Context context) {
		super(context);
		mResponse = new CompanyAuthResponse();
	}
	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		// The base handling runs before the company fields, so those fields are copied only if it
		// returns without throwing.
		super.getResponse(jObj);
		CompanyAuthResponse companyAuthResponse = (CompanyAuthResponse)mResponse;
		// The JSON keys "name", "id" and "image" map to companyName, companyId and companyImg.
		if(!jObj.isNull("name")){
			companyAuthResponse.setCompanyName(jObj.getString("name"));
		}
		if(!jObj.isNull("id")){
			companyAuthResponse.setCompanyId(jObj.getString("id"));
		}
		if(!jObj.isNull("image")){
			companyAuthResponse.setCompanyImg(jObj.getString("image"));
		}
	}

}
