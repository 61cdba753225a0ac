/*
 * Response type that adds only an orderId string to ResponseBase.
 */
package com.quatevia.client.response;

public class CommitNeedSubmitRes extends ResponseBase {
	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
