package com.quatevia.client.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, made on the first request from the tag's application context.
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	/**
	 * tag is the Context or fragment that sent the request; cancelAll(tag) drops its requests.
	 */
	public static void addRequest(Request<?> request, Object tag) {
		if (mRequestQueue == null) {
			Context context = tag instanceof Context ? (Context) tag
					: ((android.support.v4.app.Fragment) tag).getActivity();
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
