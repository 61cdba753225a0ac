/*
 * Carries one work together with its engineer and offer beans, two int flags for like and follow
 * status, and a share URL, on top of ResponseBase. Each field has a plain getter and setter.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.bean.WorkBean;

public class GetWorksInfoRes extends ResponseBase{

	private EngineerBean engineerBean;
	
	private OfferBean offerBean;
	
	private WorkBean workBean;
	
	//是否已经点了喜欢
	private int islike;
	//用户是否已经 对该师傅进行关注
	private int isPayAttention;
	/**
	 * The share URL is a plain string, stored as given.
	 */
	private String shareUrl;

	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * islike and isPayAttention are ints, not booleans; this class defines no values for them.
	 */
	public int getIslike() {
		return islike;
	}

	public void setIslike(int islike) {
		this.islike = islike;
	}

	public int getIsPayAttention() {
		return isPayAttention;
	}

	public void setIsPayAttention(int isPayAttention) {
		this.isPayAttention = isPayAttention;
	}

	public WorkBean getWorkBean() {
		return workBean;
	}

	public void setWorkBean(WorkBean workBean) {
		this.workBean = workBean;
	}

	public EngineerBean getEngineerBean() {
		return engineerBean;
	}

	public void setEngineerBean(EngineerBean engineerBean) {
		this.engineerBean = engineerBean;
	}

	public OfferBean getOfferBean() {
		return offerBean;
	}

	public void setOfferBean(OfferBean offerBean) {
		this.offerBean = offerBean;
	}
	
		
}
