/*
 * Turns the JSON body of an engineer-detail reply into the GetEngineerDetailRes held in the
 * inherited mResponse. getResponse first lets the base class read its part. It then copies the two
 * top-level counters and builds the engineer profile from the same top-level object. Last, it
 * walks the worksList, offerList and dealList arrays, each through its own private per-item
 * builder. Each builder catches any exception while reading, so a bad item becomes null and is
 * left out instead of failing the whole reply. A list value that is not an array, or an element
 * that is not an object, still escapes as JSONException.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.DealRecordBean;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.response.GetEngineerDetailRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineerParser extends ParserBase {

	public EngineerParser(Context context) {
		super(context);

		// The constructor fixes the concrete response type, and getResponse casts mResponse back
		// to GetEngineerDetailRes. If this object were replaced with another type, that cast would
		// throw ClassCastException.
		mResponse = new GetEngineerDetailRes();
	}

	@Override
	public void getResponse(JSONObject jsonObj) throws JSONException,
			UnsupportedEncodingException {
		super.getResponse(jsonObj);

		GetEngineerDetailRes response = (GetEngineerDetailRes) mResponse;

		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves the response field untouched. A non-numeric value makes getInt throw, which
		// aborts the whole parse.
		if (!jsonObj.isNull("dataSize")) {
			response.setDataSize(jsonObj.getInt("dataSize"));
		}

		if (!jsonObj.isNull("isAttention")) {
			response.setIsAttention(jsonObj.getInt("isAttention"));
		}

		// 获取工程师信息
		response.setEngineer(getEngineerBean(jsonObj));

		// 作品列表
		List<WorkBean> workBeanList = new ArrayList<WorkBean>();
		WorkBean bean;
		JSONArray array;
		// The list is set on the response even when the key is absent, so callers get an empty
		// list rather than null. getJSONObject sits outside the builder's try, so an element that
		// is not an object throws out of getResponse instead of being skipped.
		if (!jsonObj.isNull("worksList")) {
			array = jsonObj.getJSONArray("worksList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				bean = getWorkBean(jObj);
				if (bean != null)
					workBeanList.add(bean);
			}
		}
		response.setWorkBeanList(workBeanList);

		// 报价列表
		List<OfferBean> offerBeanList = new ArrayList<OfferBean>();
		OfferBean offerBean;
		// Same pattern as worksList: an absent key yields an empty offer list, and a failed offer
		// is dropped.
		if (!jsonObj.isNull("offerList")) {
			array = jsonObj.getJSONArray("offerList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				offerBean = getOfferBean(jObj);
				if (offerBean != null)
					offerBeanList.add(offerBean);
			}
		}
		response.setOfferBeanList(offerBeanList);

		// 交易列表
		List<DealRecordBean> dealList = new ArrayList<DealRecordBean>();
		DealRecordBean dealBean;
		if (!jsonObj.isNull("dealList")) {
			array = jsonObj.getJSONArray("dealList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				dealBean = getDealRecordBean(jObj);
				if (dealBean != null)
					dealList.add(dealBean);
			}
		}
		response.setDealList(dealList);

	}

	/**
	 * Copies the offer fields one by one. Any exception part-way, such as a non-numeric minPrice,
	 * discards the half-filled bean and returns null, so the caller skips this offer. getString
	 * also accepts a number and returns its text.
	 */
	private OfferBean getOfferBean(JSONObject jsonObj) {
		OfferBean bean = null;
		String tmp = null;

		try {
			bean = new OfferBean();
			if (!jsonObj.isNull("offerId")) {
				tmp = jsonObj.getString("offerId");
				bean.setOfferId(tmp);
			}

			if (!jsonObj.isNull("offerTitle")) {
				tmp = jsonObj.getString("offerTitle");
				bean.setOfferTitle(tmp);
			}

			if (!jsonObj.isNull("address")) {
				tmp = jsonObj.getString("address");
				bean.setAddress(tmp);
			}

			if (!jsonObj.isNull("offerDescription")) {
				tmp = jsonObj.getString("offerDescription");
				bean.setOfferDescription(tmp);
			}

			if (!jsonObj.isNull("typesId")) {
				tmp = jsonObj.getString("typesId");
				bean.setTypesId(tmp);
			}

			if (!jsonObj.isNull("tags")) {
				tmp = jsonObj.getString("tags");
				bean.setTags(tmp);
			}

			if (!jsonObj.isNull("provinceCode")) {
				tmp = jsonObj.getString("provinceCode");
				bean.setProvinceCode(tmp);
			}

			if (!jsonObj.isNull("cityCode")) {
				tmp = jsonObj.getString("cityCode");
				bean.setCityCode(tmp);
			}

			if (!jsonObj.isNull("areaCode")) {
				tmp = jsonObj.getString("areaCode");
				bean.setAreaCode(tmp);
			}

			// Prices are read as ints. A text value that is not a number throws here, which drops
			// the whole offer, including the fields already copied.
			if (!jsonObj.isNull("minPrice")) {
				bean.setMinPrice(jsonObj.getInt("minPrice"));
			}

			if (!jsonObj.isNull("maxPrice")) {
				bean.setMaxPrice(jsonObj.getInt("maxPrice"));
			}
		} catch (Exception e) {
			bean = null;
		}

		return bean;
	}

	/**
	 * Follows the same all-or-nothing rule as getOfferBean: one bad field drops the whole deal
	 * record.
	 */
	private DealRecordBean getDealRecordBean(JSONObject jsonObj) {
		DealRecordBean bean = null;
		String tmp = null;

		try {
			bean = new DealRecordBean();
			if (!jsonObj.isNull("createTime")) {
				tmp = jsonObj.getString("createTime");
				bean.setCreateTime(tmp);
			}

			if (!jsonObj.isNull("evaluation")) {
				bean.setEvaluation(jsonObj.getInt("evaluation"));
			}

			if (!jsonObj.isNull("description")) {
				tmp = jsonObj.getString("description");
				bean.setDescription(tmp);
			}

			if (!jsonObj.isNull("tags")) {
				tmp = jsonObj.getString("tags");
				bean.setTags(tmp);
			}

			if (!jsonObj.isNull("price")) {
				bean.setPrice(jsonObj.getInt("price"));
			}

			if (!jsonObj.isNull("finishTime")) {
				tmp = jsonObj.getString("finishTime");
				bean.setFinishTime(tmp);
			}
			if (!jsonObj.isNull("userName")) {
				tmp = jsonObj.getString("userName");
				bean.setUserName(tmp);
			}
			if (!jsonObj.isNull("userComment")) {
				tmp = jsonObj.getString("userComment");
				bean.setUserComment(tmp);
			}

		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}

	/**
	 * Reads three optional fields. The JSON keys worksTitle and createTime land in setTitle and
	 * setSendTime. Any failure returns null and the work item is skipped.
	 */
	private WorkBean getWorkBean(JSONObject jsonObj) {
		WorkBean bean = null;
		String tmp = null;

		try {
			bean = new WorkBean();
			if (!jsonObj.isNull("worksId")) {
				tmp = jsonObj.getString("worksId");
				bean.setWorksId(tmp);
			}
			if (!jsonObj.isNull("worksTitle")) {
				tmp = jsonObj.getString("worksTitle");
				bean.setTitle(tmp);
			}
			if (!jsonObj.isNull("createTime")) {
				tmp = jsonObj.getString("createTime");
				bean.setSendTime(tmp);
			}

		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}

	/**
	 * Reads the profile fields straight from the reply's top-level object, not from a nested one.
	 * Unlike the list builders, it never returns null: if any read fails, the partly filled bean
	 * is thrown away and replaced with an empty EngineerBean.
	 */
	private EngineerBean getEngineerBean(JSONObject jsonObj) {
		EngineerBean engineerBean = null;
		String tmp = null;

		try {
			engineerBean = new EngineerBean();
			if (!jsonObj.isNull("nickname")) {
				tmp = jsonObj.getString("nickname");
				engineerBean.setNickname(tmp);
			}

			if (!jsonObj.isNull("headImage")) {
				tmp = jsonObj.getString("headImage");
				engineerBean.setHeadImage(tmp);
			}

			if (!jsonObj.isNull("introduction")) {
				tmp = jsonObj.getString("introduction");
				engineerBean.setIntroduction(tmp);
			}

			if (!jsonObj.isNull("volume")) {
				engineerBean.setVolume(jsonObj.getInt("volume"));
			}

			if (!jsonObj.isNull("experience")) {
				engineerBean.setExperience(jsonObj
						.getInt("experience"));
			}
			if (!jsonObj.isNull("attention")) {
				engineerBean
						.setAttention(jsonObj.getInt("attention"));
			}
			if (!jsonObj.isNull("general")) {
				engineerBean.setGeneral(jsonObj.getInt("general"));
			}
			if (!jsonObj.isNull("poor")) {
				engineerBean.setPoor(jsonObj.getInt("poor"));
			}

		} catch (Exception e) {
			engineerBean = null;
		}

		// For example, a non-numeric volume value ends here with a fresh bean whose fields are all
		// at their defaults, so setEngineer still receives an object.
		if (engineerBean == null) {
			engineerBean = new EngineerBean();
		}
		return engineerBean;
	}
}
