/*
 * Carries a list of VoucherBean items on top of ResponseBase; the list is null until
 * setVoucherList is called.
 */
package com.quatevia.client.response;

import com.quatevia.client.bean.VoucherBean;

import java.util.List;

/**
 *	学费抵用券
 */
public class VoucherResponse extends ResponseBase {

	private List<VoucherBean> voucherList;

	public List<VoucherBean> getVoucherList() {
		return voucherList;
	}

	public void setVoucherList(List<VoucherBean> voucherList) {
		this.voucherList = voucherList;
	}
	
	

}
