/*
 * Parses a voucher list into the response, first running the base class's getResponse on the same
 * JSON and then reading voucherList. Each element is built by getVoucherBean, which returns null
 * on any exception, and null results are skipped; an absent or null voucherList gives an empty
 * list.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.VoucherBean;
import com.quatevia.client.response.VoucherResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherParser extends ParserBase {

	public VoucherParser(Context context) {
		super(context);
		mResponse = new VoucherResponse();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException,
			UnsupportedEncodingException {
		// Runs before the list is read; if it throws, the voucher list is never set.
		super.getResponse(jsonObject);
		
		VoucherResponse res = (VoucherResponse) mResponse;
		
		List<VoucherBean> voucherList = new ArrayList<VoucherBean>();
		if (!jsonObject.isNull("voucherList")) {
			JSONArray voucherLists = jsonObject.getJSONArray("voucherList");
			for (int i = 0; i < voucherLists.length(); i++) {
				JSONObject jObj = voucherLists.getJSONObject(i);
				VoucherBean bean = getVoucherBean(jObj);
				if (bean != null) {
					voucherList.add(bean);
				}
			}
		}
		res.setVoucherList(voucherList);
		
	}
	
	private VoucherBean getVoucherBean(JSONObject jObj) {
		VoucherBean bean;
		try {
			bean = new VoucherBean();
			if (!jObj.isNull("status")) {
				// status, amount and lowTrade are read as ints; a value that cannot be converted
				// throws, and the whole voucher is dropped instead of being kept without that
				// field.
				bean.setStatus(jObj.getInt("status"));
			}
			if (!jObj.isNull("startTime")) {
				bean.setStartTime(jObj.getString("startTime"));
			}
			if (!jObj.isNull("endTime")) {
				bean.setEndTime(jObj.getString("endTime"));
			}
			if (!jObj.isNull("amount")) {
				bean.setAmount(jObj.getInt("amount"));
			}
			if (!jObj.isNull("lowTrade")) {
				bean.setLowTrade(jObj.getInt("lowTrade"));
			}
		} catch (Exception e) {
			return null;
		}
		return bean;
	}

}
