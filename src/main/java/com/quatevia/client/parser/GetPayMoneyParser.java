/*
 * Copies the flat payment summary of one order into a GetPayMoneyRes: order and engineer identity,
 * three auth flags, prices, and the payment delay and countdown. Every field is optional and read
 * directly from the top-level object, with no lists or nesting. A value of the wrong type throws
 * JSONException out of getResponse, and the fields read before it stay set.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.GetPayMoneyRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPayMoneyParser extends ParserBase {

	public GetPayMoneyParser(Context context) {
		super(context);
		mResponse = new GetPayMoneyRes();
	}

	@Override
	public void getResponse(JSONObject jsonObj) throws JSONException,
			UnsupportedEncodingException {

		GetPayMoneyRes response = (GetPayMoneyRes) mResponse;

		if (!jsonObj.isNull("orderId")) {
			response.setOrderId(jsonObj.getString("orderId"));
		}

		if (!jsonObj.isNull("description")) {
			response.setDescription(jsonObj
					.getString("description"));
		}
		// confirmPrice, voucherPrice and actualPrice are each read separately as ints; nothing
		// here derives one from the others.
		if (!jsonObj.isNull("confirmPrice")) {
			response.setConfirmPrice(jsonObj
					.getInt("confirmPrice"));
		}

		if (!jsonObj.isNull("engineerId")) {
			response.setEngineerId(jsonObj.getString("engineerId"));
		}

		if (!jsonObj.isNull("nickname")) {
			response.setNickname(jsonObj.getString("nickname"));
		}

		if (!jsonObj.isNull("headImage")) {
			response.setHeadImage(jsonObj.getString("headImage"));
		}

		if (!jsonObj.isNull("introduction")) {
			response.setIntroduction(jsonObj
					.getString("introduction"));
		}

		if (!jsonObj.isNull("nameAuth")) {
			response.setNameAuth(jsonObj.getInt("nameAuth"));
		}

		if (!jsonObj.isNull("skillAuth")) {
			response.setSkillAuth(jsonObj.getInt("skillAuth"));
		}

		if (!jsonObj.isNull("moneyAuth")) {
			response.setMoneyAuth(jsonObj.getInt("moneyAuth"));
		}
		
		if (!jsonObj.isNull("payDelay")) {
			response.setPayDelay(jsonObj.getInt("payDelay"));
		}
		
		// payCountdown is the only long field, so it keeps values beyond the int range.
		if (!jsonObj.isNull("payCountdown")) {
			response.setPayCountdown(jsonObj
					.getLong("payCountdown"));
		}

		if (!jsonObj.isNull("voucherPrice")) {
			response.setVoucherPrice(jsonObj
					.getInt("voucherPrice"));
		}

		if (!jsonObj.isNull("actualPrice")) {
			response.setActualPrice(jsonObj.getInt("actualPrice"));
		}
	}
}
