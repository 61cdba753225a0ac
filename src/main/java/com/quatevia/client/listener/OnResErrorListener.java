/*
 * Receives a failed request's key and its Volley error.
 */
package com.quatevia.client.listener;

import com.android.volley.VolleyError;

public interface OnResErrorListener {
	public void onResError(String key, VolleyError error);
}
