/*
 * Builds and queues one POST to PackageUtil.BASE_URL through Volley. Common fields are added to
 * the caller's parameters, the whole map is serialized by CommonUtil.getRequestParam into one
 * string, and that string is sent as the single form field params. The reply goes to
 * StringResponse with the given parser and listener, and failures go to errorListener.
 */
package com.quatevia.client.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.quatevia.client.R;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.StringResponse;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.ResponseBase;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsUtils {

	public static void setRequestParams(final Context context, Map<String, String> params, String requestmethod,
			boolean needToken, ParserBase parser, ResCallbackListener responsecallbacklistener,
			Response.ErrorListener errorListener) {
		// When offline, the listener is called synchronously with a built ResponseBase (result 0,
		// code -10001) and no request is made, so errorListener is not invoked.
		if (!CommonUtil.isNetworkAvailable(context)) {
			ResponseBase res = new ResponseBase();
			res.setResult(0);
			res.setCode(-10001);
			res.setMsg(context.getString(R.string.net_connected_fail));
			responsecallbacklistener.onResCallback(requestmethod, res);
			return;
		}
		LoginInfo loginInfo = LoginProfile.getLoginInfo(context);
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// These puts go into the caller's own map when one is given, so it comes back holding
		// method, platform and deviceId.
		params.put("method", requestmethod);
		params.put("platform", "0");
		params.put("deviceId", CommonUtil.getDeviceId(context));

		// Only calls that need a token send the stored phone as identify together with the token.
		if (needToken) {
			params.put("identify", loginInfo.getPhone());
			params.put("token", loginInfo.getToken());
		}
		final String params_str = CommonUtil.getRequestParam(params);
		// An empty serialization only shows a toast, and neither listener is called.
		if (TextUtils.isEmpty(params_str)) {
			Toast.makeText(context, "Request with error params！", Toast.LENGTH_SHORT).show();
		} else {
			LogUtil.i("RequestParamsUtils", "---PackageUtil.BASE_URL = " + PackageUtil.BASE_URL);
			StringRequest mStringRequest = new StringRequest(Request.Method.POST, PackageUtil.BASE_URL,
					new StringResponse(context, requestmethod, parser, responsecallbacklistener), errorListener) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("params", params_str);
					return map;
				}
			};
			// With caching off, each call goes to the network rather than being answered from a
			// stored reply.
			mStringRequest.setShouldCache(false);
			RequestManager.addRequest(mStringRequest, context);
		}
	}
}
