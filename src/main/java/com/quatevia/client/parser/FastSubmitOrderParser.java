/*
 * Reads the reply to a quick order submission. After the base class handles its part, it copies
 * the optional orderId string into the GetFastSubmitOrderRes created by the constructor, leaving
 * it unset when the key is missing or null.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.GetFastSubmitOrderRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FastSubmitOrderParser extends ParserBase {

	public FastSubmitOrderParser(Context context) {
		super(context);

		mResponse = new GetFastSubmitOrderRes();
	}

	@Override
	public void getResponse(JSONObject jsonObj) throws JSONException,
			UnsupportedEncodingException {
		GetFastSubmitOrderRes response = (GetFastSubmitOrderRes) mResponse;
		super.getResponse(jsonObj);

		if (!jsonObj.isNull("orderId")) {
			response.setOrderId(jsonObj.getString("orderId"));
		}
	}
}
