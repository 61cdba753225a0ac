/*
 * Receives a parsed response together with the key of its request.
 */
package com.quatevia.client.listener;

import com.quatevia.client.response.ResponseBase;

public interface ResCallbackListener {
	public void onResCallback(String key, ResponseBase res);
}
