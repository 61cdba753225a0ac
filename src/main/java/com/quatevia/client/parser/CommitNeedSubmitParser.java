/*
 * Reads the "orderId" of a submitted need into the CommitNeedSubmitRes held in mResponse; if the
 * id is missing or null, nothing is set.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.CommitNeedSubmitRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitNeedSubmitParser extends ParserBase{

	public CommitNeedSubmitParser(Context context) {
		super(context);
		mResponse = new CommitNeedSubmitRes();
	}
	
	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		CommitNeedSubmitRes commitNeedSubmitRes = (CommitNeedSubmitRes)mResponse;
		if(!jObj.isNull("orderId")){
			// The id is read with getString, so a numeric JSON value is also accepted and stored
			// as its text.
			commitNeedSubmitRes.setOrderId(jObj.getString("orderId"));
		}
	}

}
