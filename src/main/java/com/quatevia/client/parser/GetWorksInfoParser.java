/*
 * Fills a GetWorksInfoRes from one flat JSON object after ParserBase.parse has seen result 1. The
 * like and follow flags and the share url go straight onto the response. The same object is then
 * read three times to build a work bean, an engineer bean and an optional offer bean. A field is
 * set only when its key is present and not JSON null, so absent keys leave the bean's defaults.
 * The bean builders catch any exception and return null, so a bad field drops only that bean
 * instead of failing the whole response.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.response.GetWorksInfoRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWorksInfoParser extends ParserBase {

	public GetWorksInfoParser(Context context) {
		super(context);
		// Assigned before parse() runs, so the base class writes result, code and msg into this
		// subtype and the cast in getResponse holds.
		mResponse = new GetWorksInfoRes();
	}

	@Override
	public void getResponse(JSONObject jObj) 
			throws JSONException, UnsupportedEncodingException {
		GetWorksInfoRes response = (GetWorksInfoRes)mResponse;
		// isNull is true both for a missing key and for an explicit null, which keeps getInt from
		// throwing on absent fields. A present but non-numeric value still throws JSONException
		// here, and parse turns that into result 0.
		if (!jObj.isNull("islike")) {
			response.setIslike(jObj.getInt("islike"));
		}
		if (!jObj.isNull("isPayAttention")) {
			response.setIsPayAttention(jObj.getInt("isPayAttention"));
		}
		if (!jObj.isNull("url")) {
			response.setShareUrl(jObj.getString("url"));
		}
		// All three builders read keys from the same top-level object, not from nested objects,
		// and any of them may hand back null.
		response.setWorkBean(getWorkBean(jObj));
		response.setEngineerBean(getEngineerBean(jObj));
		response.setOfferBean(getOfferBean(jObj));
	}
	
	/**
	 * Each numbered content and image slot is read on its own. For example, content1 and content3
	 * present with content2 missing leaves slot 2 at its default. Any failed read, such as a
	 * non-numeric createTime, makes the whole work bean null.
	 */
	private WorkBean getWorkBean(JSONObject jObj) {
		WorkBean workBean = null;
		try {
			workBean = new WorkBean();
			if (!jObj.isNull("worksId")) {
				workBean.setWorksId(jObj.getString("worksId"));
			}
			if (!jObj.isNull("title")) {
				workBean.setTitle(jObj.getString("title"));
			}
			if (!jObj.isNull("tag")) {
				workBean.setTag(jObj.getString("tag"));
			}
			if (!jObj.isNull("createTime")) {
				workBean.setCreateTime(jObj.getLong("createTime"));
			}
			if (!jObj.isNull("worksMessage")) {
				workBean.setWorksMessage(jObj.getInt("worksMessage"));
			}
			if (!jObj.isNull("worksPraise")) {
				workBean.setWorksPraise(jObj.getInt("worksPraise"));
			}
			if (!jObj.isNull("content1")) {
				workBean.setContent1(jObj.getString("content1"));
			}
			if (!jObj.isNull("content2")) {
				workBean.setContent2(jObj.getString("content2"));
			}
			if (!jObj.isNull("content3")) {
				workBean.setContent3(jObj.getString("content3"));
			}
			if (!jObj.isNull("content4")) {
				workBean.setContent4(jObj.getString("content4"));
			}
			if (!jObj.isNull("content5")) {
				workBean.setContent5(jObj.getString("content5"));
			}
			if (!jObj.isNull("content6")) {
				workBean.setContent6(jObj.getString("content6"));
			}
			if (!jObj.isNull("content7")) {
				workBean.setContent7(jObj.getString("content7"));
			}
			if (!jObj.isNull("content8")) {
				workBean.setContent8(jObj.getString("content8"));
			}
			if (!jObj.isNull("content9")) {
				workBean.setContent9(jObj.getString("content9"));
			}
			if (!jObj.isNull("content10")) {
				workBean.setContent10(jObj.getString("content10"));
			}
			if (!jObj.isNull("image1")) {
				workBean.setImage1(jObj.getString("image1"));
			}
			if (!jObj.isNull("image2")) {
				workBean.setImage2(jObj.getString("image2"));
			}
			if (!jObj.isNull("image3")) {
				workBean.setImage3(jObj.getString("image3"));
			}
			if (!jObj.isNull("image4")) {
				workBean.setImage4(jObj.getString("image4"));
			}
			if (!jObj.isNull("image5")) {
				workBean.setImage5(jObj.getString("image5"));
			}
			if (!jObj.isNull("image6")) {
				workBean.setImage6(jObj.getString("image6"));
			}
			if (!jObj.isNull("image7")) {
				workBean.setImage7(jObj.getString("image7"));
			}
			if (!jObj.isNull("image8")) {
				workBean.setImage8(jObj.getString("image8"));
			}
			if (!jObj.isNull("image9")) {
				workBean.setImage9(jObj.getString("image9"));
			}
			if (!jObj.isNull("image10")) {
				workBean.setImage10(jObj.getString("image10"));
			}
		} catch (Exception e) {
			// Drops the partly filled bean, so the response holds either every readable work field
			// or null.
			workBean = null;
		}
		
		return workBean;
	}
	
	private EngineerBean getEngineerBean(JSONObject jObj) {
		EngineerBean engineerBean = null;
		try {
			engineerBean = new EngineerBean();
			if (!jObj.isNull("engineerId")) {
				engineerBean.setEngineerId(jObj.getString("engineerId"));
			}
			if (!jObj.isNull("headImage")) {
				engineerBean.setHeadImage(jObj.getString("headImage"));
			}
			if (!jObj.isNull("nickname")) {
				engineerBean.setNickname(jObj.getString("nickname"));
			}
		} catch (Exception e) {
			engineerBean = null;
		}
		
		return engineerBean;
	}
	
	private OfferBean getOfferBean(JSONObject jObj) {
		OfferBean offerBean = null;
		try {
			// Without an offerId the reply carries no offer, so null is returned and no bean is
			// created.
			if (jObj.isNull("offerId")) return offerBean;
			offerBean = new OfferBean();
			// The guard above ensures offerId is present and non-null, so it is read unguarded.
			offerBean.setOfferId(jObj.getString("offerId"));
			if (!jObj.isNull("offerTitle")) {
				offerBean.setOfferTitle(jObj.getString("offerTitle"));
			}
			if (!jObj.isNull("offerMinPrice")) {
				offerBean.setMinPrice(jObj.getInt("offerMinPrice"));
			}
			if (!jObj.isNull("offerMaxPrice")) {
				offerBean.setMaxPrice(jObj.getInt("offerMaxPrice"));
			}
			if (!jObj.isNull("offerDescription")) {
				offerBean.setOfferDescription(jObj.getString("offerDescription"));
			}
		} catch (Exception e) {
			offerBean = null;
		}
		
		return offerBean;
	}

}
