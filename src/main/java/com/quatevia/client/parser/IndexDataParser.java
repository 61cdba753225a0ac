/*
 * Parses home-page data into a GetIndexDataRes. Counts, version numbers, flags and ad details are
 * copied from top-level keys. Then the recomList and carouselList arrays become lists of
 * RecomWorkBean and BannerBean. Both lists are set whenever the method reaches its end, and each
 * is empty when its key is absent. Every array entry goes through a private builder that returns
 * null on failure, and null results are skipped, so one bad entry drops only itself.
 */
package com.quatevia.client.parser;

import android.content.Context;

import com.quatevia.client.bean.BannerBean;
import com.quatevia.client.bean.RecomWorkBean;
import com.quatevia.client.response.GetIndexDataRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexDataParser extends ParserBase {

	public IndexDataParser(Context context) {
		super(context);
		mResponse = new GetIndexDataRes();
	}

	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		GetIndexDataRes res = (GetIndexDataRes)mResponse;
		if (!jObj.isNull("dataSize")) {
			res.setDataSize(jObj.getInt("dataSize"));
		}
		if (!jObj.isNull("isNewMsg")) {
			res.setIsNewMsg(jObj.getInt("isNewMsg"));
		}
		if (!jObj.isNull("addressVersion")) {
			res.setAddressVersion(jObj.getInt("addressVersion"));
		}
		if (!jObj.isNull("tagVersion")) {
			res.setTagVersion(jObj.getInt("tagVersion"));
		}
		
		// These flags are read with getBoolean, which accepts a JSON boolean or the strings true
		// and false in any case. Any other value throws JSONException and ends the rest of this
		// method.
		if (!jObj.isNull("isAddress")) {
			res.setAddress(jObj.getBoolean("isAddress"));
		}
		if (!jObj.isNull("isTag")) {
			res.setTag(jObj.getBoolean("isTag"));
		}
		
		if (!jObj.isNull("headImage")) {
			res.setHeadImage(jObj.getString("headImage"));
		}
		
		if (!jObj.isNull("isAds")) {
			res.setAds(jObj.getBoolean("isAds"));
		}
		if (!jObj.isNull("adsImage")) {
			res.setAdsImage(jObj.getString("adsImage"));
		}
		if (!jObj.isNull("adsUrl")) {
			res.setAdsUrl(jObj.getString("adsUrl"));
		}
		if (!jObj.isNull("adsVersion")) {
			res.setAdsVersion(jObj.getInt("adsVersion"));
		}
		
		List<RecomWorkBean> recomList = new ArrayList<RecomWorkBean>();
		if (!jObj.isNull("recomList")) {
			JSONArray array = jObj.getJSONArray("recomList");
			for (int i = 0; i < array.length(); i++) {
				// getJSONArray and getJSONObject run outside the builders' try blocks. A
				// non-object entry therefore throws out of getResponse, the carousel list is never
				// set, and parse reports result 0 while keeping the fields already copied.
				JSONObject recomObj = array.getJSONObject(i);
				RecomWorkBean recomWorkBean = getRecomWorkBean(recomObj);
				if (recomWorkBean != null) {
					recomList.add(recomWorkBean);
				}
			}
		}
		res.setRecomList(recomList);
		
		List<BannerBean> bannerlist = new ArrayList<BannerBean>();
		if (!jObj.isNull("carouselList")) {
			JSONArray array = jObj.getJSONArray("carouselList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject bannerObj = array.getJSONObject(i);
				BannerBean bannerBean = getBannerBean(bannerObj);
				if (bannerBean != null) {
					bannerlist.add(bannerBean);
				}
			}
		}
		res.setCarouselList(bannerlist);
	}
	
	/**
	 * Copies id, title, picture URL and link URL when each is present. Any exception returns null,
	 * and the caller then leaves this entry out of the carousel list.
	 */
	private BannerBean getBannerBean(JSONObject jObj) {
		BannerBean bannerBean = null;
		try {
			bannerBean = new BannerBean();
			if (!jObj.isNull("id")) {
				bannerBean.setId(jObj.getString("id"));
			}
			if (!jObj.isNull("title")) {
				bannerBean.setTitle(jObj.getString("title"));
			}
			if (!jObj.isNull("picUrl")) {
				bannerBean.setPicUrl(jObj.getString("picUrl"));
			}
			if (!jObj.isNull("url")) {
				bannerBean.setUrl(jObj.getString("url"));
			}
		} catch (Exception e) {
			bannerBean = null;
		}
		
		return bannerBean;
	}
	
	/**
	 * Maps the server's "comment" and "like" keys onto the comment and like count setters. Only
	 * the first three image slots are read. Any exception returns null, so the caller skips the
	 * entry.
	 */
	private RecomWorkBean getRecomWorkBean(JSONObject jObj) {
		RecomWorkBean recomWorkBean = null;
		try {
			recomWorkBean = new RecomWorkBean();
			if (!jObj.isNull("worksId")) {
				recomWorkBean.setWorksId(jObj.getString("worksId"));
			}
			if (!jObj.isNull("engineerId")) {
				recomWorkBean.setEngineerId(jObj.getString("engineerId"));
			}
			if (!jObj.isNull("nickname")) {
				recomWorkBean.setNickname(jObj.getString("nickname"));
			}
			if (!jObj.isNull("comment")) {
				recomWorkBean.setCommentCount(jObj.getInt("comment"));
			}
			if (!jObj.isNull("title")) {
				recomWorkBean.setTitle(jObj.getString("title"));
			}
			if (!jObj.isNull("sendTime")) {
				recomWorkBean.setSendTime(jObj.getLong("sendTime"));
			}
			if (!jObj.isNull("like")) {
				recomWorkBean.setLikeCount(jObj.getInt("like"));
			}
			if (!jObj.isNull("tags")) {
				recomWorkBean.setTags(jObj.getString("tags"));
			}
			if (!jObj.isNull("image1")) {
				recomWorkBean.setImage1(jObj.getString("image1"));
			}
			if (!jObj.isNull("image2")) {
				recomWorkBean.setImage2(jObj.getString("image2"));
			}
			if (!jObj.isNull("image3")) {
				recomWorkBean.setImage3(jObj.getString("image3"));
			}
		} catch (Exception e) {
			recomWorkBean = null;
		}
		
		return recomWorkBean;
	}
	
	
}
