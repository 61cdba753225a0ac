/*
 * Copies up to twelve string fields of a payment reply into a GetAlipayResponse, for example
 * return_code, result_code, prepay_id and sign. Each field is copied only when its key is present
 * and not null, and the setters keep the snake_case JSON spelling. No value is checked or
 * combined: each string passes through as received, and getString turns a numeric value into its
 * text form.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.GetAlipayResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAlipayParser extends ParserBase {

	public GetAlipayParser(Context context) {
		super(context);
		mResponse = new GetAlipayResponse();
	}

	@Override
	public void getResponse(JSONObject jsonObj) throws JSONException,
			UnsupportedEncodingException {

		GetAlipayResponse response = (GetAlipayResponse) mResponse;
		
		// A missing or null key leaves the matching field at whatever value the response object
		// starts with. A caller checking return_code or result_code must allow for that.
		if (!jsonObj.isNull("return_code")) {
			response.setReturn_code(jsonObj.getString("return_code"));
		}
		
		if (!jsonObj.isNull("return_msg")) {
			response.setReturn_msg(jsonObj.getString("return_msg"));
		}
		
		if (!jsonObj.isNull("result_code")) {
			response.setResult_code(jsonObj.getString("result_code"));
		}
		
		if (!jsonObj.isNull("err_code")) {
			response.setErr_code(jsonObj.getString("err_code"));
		}
		
		if (!jsonObj.isNull("err_code_des")) {
			response.setErr_code_des(jsonObj.getString("err_code_des"));
		}
		
		if (!jsonObj.isNull("mch_id")) {
			response.setMch_id(jsonObj.getString("mch_id"));
		}
		
		if (!jsonObj.isNull("appid")) {
			response.setAppid(jsonObj.getString("appid"));
		}
		
		if (!jsonObj.isNull("nonce_str")) {
			response.setNonce_str(jsonObj.getString("nonce_str"));
		}
		
		if (!jsonObj.isNull("sign")) {
			response.setSign(jsonObj.getString("sign"));
		}
		
		if (!jsonObj.isNull("prepay_id")) {
			response.setPrepay_id(jsonObj.getString("prepay_id"));
		}
		
		if (!jsonObj.isNull("trade_type")) {
			response.setTrade_type(jsonObj.getString("trade_type"));
		}
		
		if (!jsonObj.isNull("code_url")) {
			response.setCode_url(jsonObj.getString("code_url"));
		}

		
	}

}
