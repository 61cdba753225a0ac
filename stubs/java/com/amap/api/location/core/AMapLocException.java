/*
 * Stand-in for AMap's com.amap.api.location.core.AMapLocException (location SDK, not served by
 * any registry): the error of a location fix, 0 meaning none.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
