/*
 * On a successful login reply, copies the token string into a LoginResponse. A missing or null
 * token leaves the token unset while result, code and msg are still filled.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.LoginResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends ParserBase {

	public LoginParser(Context context) {
		super(context);
		mResponse = new LoginResponse();
	}
	
	@Override
	public void getResponse(JSONObject jObj) 
			throws JSONException, UnsupportedEncodingException {
		LoginResponse response = (LoginResponse)mResponse;
		if (!jObj.isNull("token")) {
			response.setToken(jObj.getString("token"));
		}
	}

}
