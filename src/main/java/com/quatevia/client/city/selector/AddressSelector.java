/*
 * Holds the app-wide province/city/area tree and three version numbers in one SharedPreferences
 * file. The single instance from getInstace keeps only the application context. initProvinceData
 * loads the stored JSON into mProvinceDatas through ProvinceListParser. saveStringToXml writes a
 * new tree with its versions and then swaps the in-memory list. initSuccess tells whether a
 * non-empty tree is loaded, and each version reads 0 until the first save.
 */
package com.quatevia.client.city.selector;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatevia.client.parser.ProvinceListParser;
import com.quatevia.client.response.ProvinceListRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the province/city/area list from getAddressList and the address, tag and ads versions
 * sent with "index". The list is stored in SharedPreferences in the shape of the getAddressList
 * reply, so ProvinceListParser reads it back.
 */
public class AddressSelector {

	private final static String TAG = "AddressSelector";

	private final static String SP_NAME = "address_selector";

	private final static String KEY_ADDRESS_LIST = "addressList";

	private final static String KEY_ADDRESS_VERSION = "addressVersion";

	private final static String KEY_TAG_VERSION = "tagVersion";

	private final static String KEY_ADS_VERSION = "adsVersion";

	private static AddressSelector mInstance;

	private Context mContext;

	/** 省市区列表，未加载或没有保存过时为null */
	public List<ProvinceBean> mProvinceDatas;

	private AddressSelector(Context context) {
		// Keeping the application context means the static instance does not hold on to the
		// activity that created it.
		mContext = context.getApplicationContext();
	}

	/**
	 * This is synchronized so two threads calling at once get the same instance; only the context
	 * from the first call is kept.
	 */
	public synchronized static AddressSelector getInstace(Context context) {
		if (mInstance == null) {
			mInstance = new AddressSelector(context);
		}
		return mInstance;
	}

	public boolean initSuccess() {
		// Returns false both before any load and when the loaded list is empty.
		return mProvinceDatas != null && mProvinceDatas.size() > 0;
	}

	/**
	 * 从本地读取省市区列表；没有保存过时mProvinceDatas保持为null
	 */
	public void initProvinceData() {
		String str = getSharedPreferences().getString(KEY_ADDRESS_LIST, null);
		if (str == null) {
			return;
		}
		ResponseBase res = new ProvinceListParser(mContext).parse(str);
		// toJson writes result 1, so a list this class saved parses as a success; any other result
		// leaves mProvinceDatas as it was.
		if (res.getResult() == 1) {
			mProvinceDatas = ((ProvinceListRes) res).getProvinceList();
		} else {
			LogUtil.e(TAG, "---stored address list unreadable: " + res.getMsg());
		}
	}

	public int getAddressVersion() {
		// Returns 0 until saveStringToXml has stored a value; the same holds for the tag and ads
		// versions.
		return getSharedPreferences().getInt(KEY_ADDRESS_VERSION, 0);
	}

	public int getTagVersion() {
		return getSharedPreferences().getInt(KEY_TAG_VERSION, 0);
	}

	public int getAdsVersion() {
		return getSharedPreferences().getInt(KEY_ADS_VERSION, 0);
	}

	/**
	 * 保存省市区列表和三个版本号，并替换内存中的列表
	 */
	public void saveStringToXml(List<ProvinceBean> provinceList, int addressVersion, int tagVersion,
			int adsVersion) {
		String str;
		// A JSON failure returns before anything is written, so the stored list, the versions and
		// mProvinceDatas all stay unchanged.
		try {
			str = toJson(provinceList).toString();
		} catch (JSONException e) {
			LogUtil.e(TAG, "---address list not saved: " + e.getMessage());
			return;
		}
		// The list and all three versions go into one editor and one commit, so they change
		// together; commit writes synchronously.
		getSharedPreferences().edit()
				.putString(KEY_ADDRESS_LIST, str)
				.putInt(KEY_ADDRESS_VERSION, addressVersion)
				.putInt(KEY_TAG_VERSION, tagVersion)
				.putInt(KEY_ADS_VERSION, adsVersion)
				.commit();
		// The caller's list object itself is kept, not a copy, so later changes the caller makes
		// to it show in mProvinceDatas.
		mProvinceDatas = provinceList;
	}

	private SharedPreferences getSharedPreferences() {
		return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Builds {result:1, code:0, pList:[{pCode, pName, cList:[{cCode, cName, aList:[{aCode,
	 * aName}]}]}]}. A province or city whose sublist is null makes its for-each loop throw
	 * NullPointerException.
	 */
	private JSONObject toJson(List<ProvinceBean> provinceList) throws JSONException {
		JSONArray pList = new JSONArray();
		for (ProvinceBean province : provinceList) {
			JSONArray cList = new JSONArray();
			for (CityBean city : province.getcList()) {
				JSONArray aList = new JSONArray();
				for (AreaBean area : city.getaList()) {
					JSONObject aObj = new JSONObject();
					aObj.put("aCode", area.getaCode());
					aObj.put("aName", area.getaName());
					aList.put(aObj);
				}
				JSONObject cObj = new JSONObject();
				cObj.put("cCode", city.getcCode());
				cObj.put("cName", city.getcName());
				cObj.put("aList", aList);
				cList.put(cObj);
			}
			JSONObject pObj = new JSONObject();
			pObj.put("pCode", province.getpCode());
			pObj.put("pName", province.getpName());
			pObj.put("cList", cList);
			pList.put(pObj);
		}
		JSONObject jObj = new JSONObject();
		jObj.put("result", 1);
		jObj.put("code", 0);
		jObj.put("pList", pList);
		return jObj;
	}
}
