/*
 * Volley error listener that shows a long toast chosen by error type, then passes the key and the
 * original error to an optional OnResErrorListener. Every branch toasts, so the user always sees a
 * message before the listener runs.
 */
package com.quatevia.client.listener;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.quatevia.client.util.LogUtil;

/**
 * 请求报错处理
 */
public class ResErrorListener implements Response.ErrorListener {
	private String key = "";
	private Context mContext;
	private OnResErrorListener mListener;
	
	public ResErrorListener(Context context, String key, OnResErrorListener mListener) {
		this.key = key;
		this.mContext = context;
		this.mListener = mListener;
	}
	
	
	@Override
	public void onErrorResponse(VolleyError error) {
		String tip;
		// The message, or toString when the message is empty, is logged only in that empty case;
		// every branch below then replaces it.
		String errorMsg = error.getMessage();
		if (TextUtils.isEmpty(errorMsg)) {
			errorMsg = error.toString();
			LogUtil.i("errorMsg = " + errorMsg);
		}
		
		// TimeoutError is tested first; NoConnectionError is a NetworkError subclass, so both map
		// to the same text.
		if (error instanceof TimeoutError) {
			errorMsg = "网络超时";
			tip = errorMsg;
			Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
		}else if (error instanceof ServerError || error instanceof AuthFailureError) {
			errorMsg = "服务器响应错误";
			tip = errorMsg;
			Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
		} else if (error instanceof NetworkError || error instanceof NoConnectionError) {
			errorMsg = "网络不可用";
			tip = errorMsg;
			Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
		} else {
			errorMsg = "服务器响应错误";
			tip = errorMsg;
			Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
		}
		
		// The listener is optional, and it receives the untouched error rather than the toast
		// text.
		if (mListener != null) {
			mListener.onResError(key, error);
		}
	}

}
