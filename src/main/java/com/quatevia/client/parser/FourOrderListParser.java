/*
 * Builds a GetFourOrderListRes from an order-list reply: the optional dataSize count plus one
 * FourOrderBean per element of orderList. Each order holds its status, prices, countdowns and an
 * optional nested list of engineers. The per-order and per-engineer builders turn read failures
 * into null, which their loops skip, so one bad order is dropped while the rest of the page still
 * loads.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.response.GetFourOrderListRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourOrderListParser extends ParserBase {
	private static final String TAG = "FourOrderListParser";

	public FourOrderListParser(Context context) {
		super(context);

		mResponse = new GetFourOrderListRes();
	}

	@Override
	public void getResponse(JSONObject jsonObj) throws JSONException,
			UnsupportedEncodingException {
		GetFourOrderListRes response = (GetFourOrderListRes) mResponse;

		if (!jsonObj.isNull("dataSize")) {
			response.setDataSize(jsonObj.getInt("dataSize"));
		}

		FourOrderBean orderBean;
		List<FourOrderBean> orderList = new ArrayList<FourOrderBean>();
		JSONArray array = null;
		// An absent orderList still yields an empty list on the response.
		if (!jsonObj.isNull("orderList")) {
			array = jsonObj.getJSONArray("orderList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				orderBean = getFourOrderBean(jObj);
				if (orderBean != null)
					orderList.add(orderBean);
			}
		}

		response.setOrderList(orderList);

	}

	/**
	 * Each order is all-or-nothing: any exception after construction sets the result to null,
	 * including one raised while reading the nested engineer array.
	 */
	private FourOrderBean getFourOrderBean(JSONObject jsonObj) {
		FourOrderBean bean;
		String tmp = null;

		try {
			bean = new FourOrderBean();
		} catch (Exception e) {
			return null;
		}

		try {
			if (!jsonObj.isNull("orderId")) {
				tmp = jsonObj.getString("orderId");
				bean.setOrderId(tmp);
			}

			if (!jsonObj.isNull("orderTime")) {
				tmp = jsonObj.getString("orderTime");
				bean.setOrderTime(tmp);
			}
			if (!jsonObj.isNull("status")) {
				bean.setStatus(jsonObj.getInt("status"));
			}
			if (!jsonObj.isNull("description")) {
				tmp = jsonObj.getString("description");
				bean.setDescription(tmp);
			}
			if (!jsonObj.isNull("price")) {
				bean.setPrice(jsonObj.getInt("price"));
			}

			if (!jsonObj.isNull("nickname")) {
				tmp = jsonObj.getString("nickname");
				bean.setNickname(tmp);
			}

			if (!jsonObj.isNull("headImage")) {
				bean.setHeadImage(jsonObj.getString("headImage"));
			}

			// Countdowns use getLong, unlike the int price and count fields, so values beyond the
			// int range are kept.
			if (!jsonObj.isNull("countdown")) {
				long countdown = jsonObj.getLong("countdown");
				bean.setCountdown(countdown);
			}

			if (!jsonObj.isNull("bidMaxNum")) {
				int bidMaxNum = jsonObj.getInt("bidMaxNum");
				bean.setBidMaxNum(bidMaxNum);
			}

			if (!jsonObj.isNull("bidNum")) {
				int bidNum = jsonObj.getInt("bidNum");
				bean.setBidNum(bidNum);
			}

			if (!jsonObj.isNull("confirmPrice")) {
				int confirmPrice = jsonObj
						.getInt("confirmPrice");
				bean.setConfirmPrice(confirmPrice);
			}

			if (!jsonObj.isNull("payCountdown")) {
				long payCountdown = jsonObj.getLong("payCountdown");
				bean.setPayCountdown(payCountdown);
			}

			if (!jsonObj.isNull("payFinishTime")) {
				tmp = jsonObj.getString("payFinishTime");
				bean.setPayFinishTime(tmp);
			}

			if (!jsonObj.isNull("waitCheckCountdown")) {
				long waitCheckCountdown = jsonObj
						.getLong("waitCheckCountdown");
				bean.setWaitCheckCountdown(waitCheckCountdown);
			}

			if (!jsonObj.isNull("checkTime")) {
				bean.setCheckTime(jsonObj.getString("checkTime"));
			}

			if (!jsonObj.isNull("waitCheckTime")) {
				bean.setWaitCheckTime(jsonObj
						.getString("waitCheckTime"));
			}

			if (!jsonObj.isNull("isEvaluation")) {
				bean.setIsEvaluation(jsonObj
						.getInt("isEvaluation"));
			}

			if (!jsonObj.isNull("engineerId")) {
				tmp = jsonObj.getString("engineerId");
				bean.setEngineerId(tmp);
			}

			if (!jsonObj.isNull("phone")) {
				bean.setPhone(jsonObj.getString("phone"));
			}

			EngineerBean engineerBean;
			JSONArray array = null;
			List<EngineerBean> engineerList = new ArrayList<EngineerBean>();
			// setEngineerList runs only when the key exists, so an order without engineerList
			// keeps whatever default the bean holds. A failed engineer entry is skipped, but an
			// element that is not an object throws here and drops the whole order.
			if (!jsonObj.isNull("engineerList")) {
				array = jsonObj.getJSONArray("engineerList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jObj = array.getJSONObject(i);
					engineerBean = getEngineerBean(jObj);
					if (engineerBean != null)
						engineerList.add(engineerBean);
				}
				bean.setEngineerList(engineerList);
			}

		} catch (Exception e) {
			bean = null;
		}

		return bean;
	}
	
	/**
	 * Reads the slimmer engineer entry nested in an order; the JSON key phone goes to
	 * setEngineerPhone. It returns null on failure, and the caller leaves that engineer out.
	 */
	private EngineerBean getEngineerBean(JSONObject jObj) {
		EngineerBean engineerBean = null;
		String tmp = null;
		try {
			engineerBean = new EngineerBean();

			if (!jObj.isNull("engineerId")) {
				tmp = jObj.getString("engineerId");
				engineerBean.setEngineerId(tmp);
			}

			if (!jObj.isNull("nickname")) {
				tmp = jObj.getString("nickname");
				engineerBean.setNickname(tmp);
			}

			if (!jObj.isNull("headImage")) {
				tmp = jObj.getString("headImage");
				engineerBean.setHeadImage(tmp);
			}

			if (!jObj.isNull("phone")) {
				tmp = jObj.getString("phone");
				engineerBean.setEngineerPhone(tmp);
			}

		} catch (Exception e) {
			engineerBean = null;
		}
		
		return engineerBean;
	}
}
