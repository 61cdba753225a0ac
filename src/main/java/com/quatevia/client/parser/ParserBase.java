/*
 * Parses the shared reply envelope. parse reads result, code and the optional msg into mResponse,
 * then calls the subclass hook getResponse only when result is 1. Subclasses assign their own
 * response type in their constructors; otherwise a plain ResponseBase is used. JSON and encoding
 * errors become result 0 with the exception's message.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserBase {
	protected Context mContext;
	/**
	 * Reused by every parse call on the same parser, so a later reply overwrites only the fields
	 * it actually carries.
	 */
	protected ResponseBase mResponse;
	
	public ParserBase(Context context) {
		mContext = context;
	}
	
	public ResponseBase parse(String message) {
		try {
			JSONObject jObj = new JSONObject(message);
			// result and code are required. If either is missing, the catch sets result 0, and
			// code keeps its earlier value.
			int result = jObj.getInt("result");
			if (mResponse == null) {
				mResponse = new ResponseBase();
			}
			mResponse.setResult(result);
			int code = jObj.getInt("code");
			mResponse.setCode(code);
			if (!jObj.isNull("msg")) {
				mResponse.setMsg(jObj.getString("msg"));
			}
			
			if(result == 1) {
				getResponse(jObj);
			}
		} catch (JSONException e) {
			if (mResponse == null) {
				mResponse = new ResponseBase();
			}
			mResponse.setResult(0);
			mResponse.setMsg(e.getMessage());			
		} catch (UnsupportedEncodingException e) {
			if (mResponse == null) {
				mResponse = new ResponseBase();
			}
			mResponse.setResult(0);
			mResponse.setMsg(e.getMessage());
		}
		
		return mResponse;
	}
	
	public void getResponse(JSONObject jObj) 
			throws JSONException, UnsupportedEncodingException {
		LogUtil.d("start to parse json!");
	}
}
