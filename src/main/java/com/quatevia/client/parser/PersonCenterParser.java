/*
 * Fills a GetPersonalCenterRes from a flat reply. Profile and counter fields go into a new
 * UserInfo that is attached at the end. Image URL, title, content, url, voucher total and
 * company-auth value go on the response itself. Each key is read only when it is present and not
 * null.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.local.UserInfo;
import com.quatevia.client.response.GetPersonalCenterRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterParser extends ParserBase {

	public PersonCenterParser(Context context) {
		super(context);
		mResponse = new GetPersonalCenterRes();
	}
	
	@Override
	public void getResponse(JSONObject jObj) 
			throws JSONException, UnsupportedEncodingException {
		GetPersonalCenterRes response = (GetPersonalCenterRes)mResponse;
		// A non-numeric value for a counter such as dealMoney throws before setUserInfo is
		// reached, and parse then reports result 0. When no user keys appear at all, this empty
		// UserInfo is still attached.
		UserInfo userInfo = new UserInfo();
		if (!jObj.isNull("nickname")) {
			userInfo.setNickname(jObj.getString("nickname"));
		}
		if (!jObj.isNull("headImage")) {
			userInfo.setHeadImage(jObj.getString("headImage"));
		}
		if (!jObj.isNull("opinionNum")) {
			userInfo.setOpinionNum(jObj.getInt("opinionNum"));
		}
		if (!jObj.isNull("dealNum")) {
			userInfo.setDealNum(jObj.getInt("dealNum"));
		}
		if (!jObj.isNull("dealMoney")) {
			userInfo.setDealMoney(jObj.getInt("dealMoney"));
		}
		if (!jObj.isNull("isNewMsg")) {
			userInfo.setIsNewMsg(jObj.getInt("isNewMsg"));
		}
		if (!jObj.isNull("invitationCode")) {
			userInfo.setInvitationCode(jObj.getString("invitationCode"));
		}
		// These keys feed the response itself, not the UserInfo, even though they appear in the
		// same flat object.
		if (!jObj.isNull("imageUrl")) {
			response.setImageUrl(jObj.getString("imageUrl"));
		}
		if (!jObj.isNull("title")) {
			response.setTitle(jObj.getString("title"));
		}
		if (!jObj.isNull("content")) {
			response.setContent(jObj.getString("content"));
		}
		if (!jObj.isNull("url")) {
			response.setUrl(jObj.getString("url"));
		}
		if (!jObj.isNull("voucherTotal")) {
			response.setVoucherTotal(jObj.getInt("voucherTotal"));
		}
		if (!jObj.isNull("companyAuth")) {
			response.setCompanyAuth(jObj.getInt("companyAuth"));
		}
		response.setUserInfo(userInfo);
	}

}
