/*
 * Builds a three-level province, city and area tree from a JSON response and stores it on the
 * response object the constructor installs in mResponse. getResponse walks the pList array and
 * passes each element to getProvinceBean, which builds its cities through getCityBean, which in
 * turn builds its areas through getAreaBean. Each helper catches any exception and returns null,
 * and each caller skips null results, so a bad entry drops that entry and everything beneath it
 * while its siblings are kept.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.city.selector.AreaBean;
import com.quatevia.client.city.selector.CityBean;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.response.ProvinceListRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceListParser extends ParserBase {

	public ProvinceListParser(Context context) {
		super(context);
		mResponse = new ProvinceListRes();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException,
			UnsupportedEncodingException {
		ProvinceListRes res = (ProvinceListRes) mResponse;
		List<ProvinceBean> pList = new ArrayList<ProvinceBean>();
		// An absent or JSON-null pList gives an empty list rather than null, and that empty list
		// is still stored.
		if (!jsonObject.isNull("pList")) {
			JSONArray pLists = jsonObject.getJSONArray("pList");
			for (int i = 0; i < pLists.length(); i++) {
				// This call is outside any try, so an element that is not an object throws
				// JSONException out of getResponse and the province list is never set.
				JSONObject jObj = pLists.getJSONObject(i);
				ProvinceBean bean = getProvinceBean(jObj);
				if (bean != null) {
					pList.add(bean);
				}
			}
		}
		res.setProvinceList(pList);
	}
	
	private ProvinceBean getProvinceBean(JSONObject jsonObject) {
		ProvinceBean bean;
		try {
			bean = new ProvinceBean();
			if (!jsonObject.isNull("pCode")) {
				bean.setpCode(jsonObject.getString("pCode"));
			}
			if (!jsonObject.isNull("pName")) {
				bean.setpName(jsonObject.getString("pName"));
			}
			List<CityBean> cList = new ArrayList<CityBean>();
			if (!jsonObject.isNull("cList")) {
				JSONArray cLists = jsonObject.getJSONArray("cList");
				for (int i = 0; i < cLists.length(); i++) {
					// A non-object entry in cList throws inside this try, so the whole province is
					// discarded, not just that one city.
					JSONObject jObj = cLists.getJSONObject(i);
					CityBean cb = getCityBean(jObj);
					if (cb != null) {
						cList.add(cb);
					}
				}
			}
			bean.setcList(cList);
		} catch (Exception e) {
			return null;
		}
		return bean;
	}
	
	private CityBean getCityBean(JSONObject jsonObject) {
		CityBean bean;
		try {
			bean = new CityBean();
			if (!jsonObject.isNull("cCode")) {
				bean.setcCode(jsonObject.getString("cCode"));
			}
			if (!jsonObject.isNull("cName")) {
				bean.setcName(jsonObject.getString("cName"));
			}
			List<AreaBean> aList = new ArrayList<AreaBean>();
			if (!jsonObject.isNull("aList")) {
				JSONArray aLists = jsonObject.getJSONArray("aList");
				for (int i = 0; i < aLists.length(); i++) {
					// Same rule one level down: a non-object entry in aList makes the whole city
					// return null and be skipped by getProvinceBean.
					JSONObject jObj = aLists.getJSONObject(i);
					AreaBean ab = getAreaBean(jObj);
					if (ab != null) {
						aList.add(ab);
					}
				}
			}
			bean.setaList(aList);
		} catch (Exception e) {
			return null;
		}
		return bean;
	}
	
	private AreaBean getAreaBean(JSONObject jsonObject) {
		AreaBean bean;
		try {
			bean = new AreaBean();
			// Each code and name is copied only when its key is present and not JSON null, so a
			// missing key leaves that field as the new bean holds it.
			if (!jsonObject.isNull("aCode")) {
				bean.setaCode(jsonObject.getString("aCode"));
			}
			if (!jsonObject.isNull("aName")) {
				bean.setaName(jsonObject.getString("aName"));
			}
		} catch (Exception e) {
			return null;
		}
		return bean;
	}

}
