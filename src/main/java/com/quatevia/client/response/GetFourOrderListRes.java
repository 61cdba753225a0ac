/*
 * Carries a list of FourOrderBean orders and a dataSize count on top of ResponseBase; the int is 0
 * and the list is null until set.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.FourOrderBean;

import java.util.List;

public class GetFourOrderListRes extends ResponseBase {

	private int dataSize;
	private List<FourOrderBean> orderList;

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public List<FourOrderBean> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<FourOrderBean> orderList) {
		this.orderList = orderList;
	}

	
}
