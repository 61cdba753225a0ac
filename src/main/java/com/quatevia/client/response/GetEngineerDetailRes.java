/*
 * Gathers one EngineerBean with an int follow flag, lists of works, offers and deal records, and a
 * dataSize count, on top of ResponseBase. Each field has a plain getter and setter with no checks.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.DealRecordBean;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.bean.WorkBean;

import java.util.List;

public class GetEngineerDetailRes extends ResponseBase{
	/**
	 * 查看更多个数
	 */
	private int dataSize;
	private EngineerBean engineer;
	/*
	 * 用户是否已经对该师傅进行关注
	 */
	private int isAttention;
	/*
	 * 工程
	 */
	private List<WorkBean> workBeanList;
	/**
	 * The offer and deal-record lists sit beside the works list, and any of the three stays null
	 * when it is not set.
	 */
	private List<OfferBean> offerBeanList;
	private List<DealRecordBean> dealList;

	public EngineerBean getEngineer() {
		return engineer;
	}

	/**
	 * isAttention is an int, not a boolean; this class gives its values no meaning.
	 */
	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}

	public void setEngineer(EngineerBean engineer) {
		this.engineer = engineer;
	}

	public List<WorkBean> getWorkBeanList() {
		return workBeanList;
	}

	public void setWorkBeanList(List<WorkBean> workBeanList) {
		this.workBeanList = workBeanList;
	}

	public List<OfferBean> getOfferBeanList() {
		return offerBeanList;
	}

	public void setOfferBeanList(List<OfferBean> offerBeanList) {
		this.offerBeanList = offerBeanList;
	}

	public List<DealRecordBean> getDealList() {
		return dealList;
	}

	public void setDealList(List<DealRecordBean> dealList) {
		this.dealList = dealList;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	
}
