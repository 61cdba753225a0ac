/*
 * Reads the address of an uploaded file from fileUrl into the response set up by the constructor;
 * when the key is absent or JSON null, the response's URL is left unset.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.response.UploadImgRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImgParser extends ParserBase {

	public UploadImgParser(Context context) {
		super(context);
		mResponse = new UploadImgRes();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException,
			UnsupportedEncodingException {
		UploadImgRes res = (UploadImgRes) mResponse;
		if (!jsonObject.isNull("fileUrl")) {
			res.setFileUrl(jsonObject.getString("fileUrl"));
		}
	}

}
