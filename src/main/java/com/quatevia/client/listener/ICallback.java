/*
 * Callback taking any number of untyped values.
 */
package com.quatevia.client.listener;

/**
 * 请求回调
 */
public interface ICallback {
	public void onCallback(Object... objs);
}
