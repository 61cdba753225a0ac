/*
 * Carries a dataSize total, one masterPic string, and lists of HotSpotBean, scroll messages and
 * OfferBean items, all on top of ResponseBase. They are plain fields with unchecked getters and
 * setters.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.HotSpotBean;
import com.quatevia.client.bean.OfferBean;

import java.util.List;

public class GetStrollResponse extends ResponseBase{
	
	/**
	 * 总数
	 */
	private int dataSize;
	
	/**
	 * 获取师傅照片
	 */
	
	private String masterPic;
	
	private List<HotSpotBean> hotSpotList;
	
	/**
	 * Scroll messages are kept as bare Strings, one per entry, with no bean around them.
	 */
	private List<String> scrollMessage;
	
	private List<OfferBean> offerList;

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public String getMasterPic() {
		return masterPic;
	}

	public void setMasterPic(String masterPic) {
		this.masterPic = masterPic;
	}

	public List<HotSpotBean> getHotSpotList() {
		return hotSpotList;
	}

	public void setHotSpotList(List<HotSpotBean> hotSpotList) {
		this.hotSpotList = hotSpotList;
	}

	public List<String> getScrollMessage() {
		return scrollMessage;
	}

	public void setScrollMessage(List<String> scrollMessage) {
		this.scrollMessage = scrollMessage;
	}

	public List<OfferBean> getOfferList() {
		return offerList;
	}

	public void setOfferList(List<OfferBean> offerList) {
		this.offerList = offerList;
	}
}
