/*
 * Volley string-response listener that parses the body with the given parser and hands the result
 * to a ResCallbackListener under the request key. An empty body becomes a failed result with a
 * fixed message. Failed results with code 1023 always, and codes 1001 or 1002 when LoginActivity
 * is not in the foreground, are diverted to MainFragmentActivity and never reach the callback.
 */
package com.quatevia.client.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.quatevia.client.R;
import com.quatevia.client.activity.LoginActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.LogUtil;

/**
 * 请求正常返回处理
 */
public class StringResponse implements Response.Listener<String>{
	private ParserBase mParse;
	private ResCallbackListener mCallbackListener;
	private String key = "";
	private Context mContext;
	public StringResponse(Context context, String key, ParserBase parse, ResCallbackListener listener) {
		this.key = key;
		this.mParse = parse;
		this.mCallbackListener = listener;
		this.mContext = context;
	}
	
	@Override
	public void onResponse(String response) {
		LogUtil.i("StringResponse", "---response = "+response);
		ResponseBase res;
		// An empty body skips the parser, so callbacks always get a non-null-built ResponseBase
		// with result 0.
		if (TextUtils.isEmpty(response)) {
			res = new ResponseBase();
			res.setResult(0);
			res.setMsg("server no response");
		}else {
			res = mParse.parse(response);
		}
		
		// 1023: 账号冲突; 1001: 游客模式错误; 1002: 账号或密码错误
		if (res.getResult() == 0 && res.getCode() == 1023) {
			accountConflictlogout();
		}else if (res.getResult() == 0 && res.getCode() == 1001 && !LoginActivity.isForeground) {
			gotoLogin(mContext.getString(R.string.visitor_mode_error));
		}else if (res.getResult() == 0 && res.getCode() == 1002 && !LoginActivity.isForeground) {
			gotoLogin(mContext.getString(R.string.account_name_pwd_error));
		} else {
			// The callback is optional; without it a normal response is parsed and dropped.
			if (mCallbackListener != null) {
				mCallbackListener.onResCallback(key, res);
			}
		}
	}
	
	/**
	 * 账号冲突，回到主界面处理
	 */
	private void accountConflictlogout() {
		Intent intent = new Intent(mContext, MainFragmentActivity.class);
		// CLEAR_TOP reuses a MainFragmentActivity already in the task and finishes the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extra keys are what the receiving activity reads to tell a conflict apart from a
		// login redirect.
		intent.putExtra("conflict", true);
		intent.putExtra("launch_hide_loading", true);
		mContext.startActivity(intent);
	}
	
	/**
	 * 登录失败去登录页
	 */
	private void gotoLogin(String errorMsg) {
		Intent intent = new Intent(mContext, MainFragmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("toLogin", true);
		// Carries the localized text chosen in onResponse for code 1001 or 1002.
		intent.putExtra("errorMsg", errorMsg);
		intent.putExtra("launch_hide_loading", true);
		mContext.startActivity(intent);
	}
}
