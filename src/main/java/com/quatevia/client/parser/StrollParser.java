/*
 * Reads the stroll response: two scalar fields, then hot spots, scrolling message texts and
 * offers, each stored on the response as soon as it is complete. Hot spots and offers go through
 * builders that return null on any exception, and those nulls are skipped; message texts are taken
 * directly from each element's content field. Nothing is caught in getResponse itself and the
 * steps run in a fixed order, so an exception part way leaves earlier setters applied and later
 * ones not run.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.HotSpotBean;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.response.GetStrollResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrollParser extends ParserBase {

	public StrollParser(Context context) {
		super(context);
		mResponse = new GetStrollResponse();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException,
			UnsupportedEncodingException {
		GetStrollResponse res = (GetStrollResponse) mResponse;
		
		if (!jsonObject.isNull("dataSize")) {
			// getInt throws JSONException when dataSize cannot be read as a number, which ends
			// parsing before any list is set.
			res.setDataSize(jsonObject.getInt("dataSize"));
		}
		if (!jsonObject.isNull("masterPic")) {
			res.setMasterPic(jsonObject.getString("masterPic"));
		}
		
		List<HotSpotBean> hotSpotList = new ArrayList<HotSpotBean>();
		if (!jsonObject.isNull("hotSpotList")) {
			JSONArray hotspotLists = jsonObject.getJSONArray("hotSpotList");
			for (int i = 0; i < hotspotLists.length(); i++) {
				JSONObject jObj = hotspotLists.getJSONObject(i);
				HotSpotBean bean = getHotSpotBean(jObj);
				if (bean != null) {
					hotSpotList.add(bean);
				}
			}
		}
		res.setHotSpotList(hotSpotList);
		
		List<String> scrollMessage = new ArrayList<String>();
		if (!jsonObject.isNull("scrollMessage")) {
			JSONArray scrollMessageLists = jsonObject
					.getJSONArray("scrollMessage");
			for (int i = 0; i < scrollMessageLists.length(); i++) {
				JSONObject jObj = scrollMessageLists.getJSONObject(i);
				// Elements whose content is absent or JSON null are skipped, so the message list
				// can be shorter than the array; for example three elements with one lacking
				// content yield two strings.
				if (!jObj.isNull("content")) {
					scrollMessage.add(jObj.getString("content"));
				}
			}
		}
		res.setScrollMessage(scrollMessage);
		
		List<OfferBean> offerList = new ArrayList<OfferBean>();
		if (!jsonObject.isNull("offerList")) {
			JSONArray offerLists = jsonObject.getJSONArray("offerList");
			for (int i = 0; i < offerLists.length(); i++) {
				JSONObject jObj = offerLists.getJSONObject(i);
				OfferBean bean  = getOfferBean(jObj);
				if (bean != null) {
					offerList.add(bean);
				}
			}
		}
		res.setOfferList(offerList);
		
	}
	
	private OfferBean getOfferBean(JSONObject jsonObject) {
		OfferBean bean;
		try {
			bean = new OfferBean();
			if (!jsonObject.isNull("offerId")) {
				bean.setOfferId(jsonObject.getString("offerId"));
			}
			if (!jsonObject.isNull("engineerId")) {
				bean.setEngineerId(jsonObject.getString("engineerId"));
			}
			if (!jsonObject.isNull("offerTitle")) {
				bean.setOfferTitle(jsonObject.getString("offerTitle"));
			}
			if (!jsonObject.isNull("address")) {
				bean.setAddress(jsonObject.getString("address"));
			}
			if (!jsonObject.isNull("offerDescription")) {
				bean.setOfferDescription(jsonObject.getString("offerDescription"));
			}
			// A price that cannot be read as an int throws inside the try, so the whole offer is
			// dropped rather than kept with a missing price.
			if (!jsonObject.isNull("minPrice")) {
				bean.setMinPrice(jsonObject.getInt("minPrice"));
			}
			if (!jsonObject.isNull("maxPrice")) {
				bean.setMaxPrice(jsonObject.getInt("maxPrice"));
			}
		} catch (Exception e) {
			return null;
		}
		return bean;
	}
	
	private HotSpotBean getHotSpotBean(JSONObject jsonObject) {
		HotSpotBean bean;
		try {
			bean = new HotSpotBean();
			if (!jsonObject.isNull("hotSpotId")) {
				bean.setHotSpotId(jsonObject.getString("hotSpotId"));
			}
			if (!jsonObject.isNull("name")) {
				bean.setName(jsonObject.getString("name"));
			}
			if (!jsonObject.isNull("image")) {
				bean.setImage(jsonObject.getString("image"));
			}
			// The same applies to type: a value that is not numeric makes the whole hot spot
			// return null and be left out of the list.
			if (!jsonObject.isNull("type")) {
				bean.setType(jsonObject.getInt("type"));
			}
		} catch (Exception e) {
			return null;
		}
		return bean;
	}

}
