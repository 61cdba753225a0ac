/*
 * Keeps the signed-in session in the private "loginInfo" shared preferences. getLoginInfo reads it
 * into a LoginInfo, setLoginInfo writes one back, and logout removes the session keys. All three
 * open the same preference file, so what one writes the others see.
 */
package com.quatevia.client.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quatevia.client.util.LogUtil;

public class LoginProfile {
	private static final String TAG = "LoginProfile";

	/**
	 * Missing keys fall back to defaults, so a fresh install yields an empty token, phone and
	 * password, versionCode -1 and env 0; the phone comes from the "userAccount" key.
	 */
	public static LoginInfo getLoginInfo(Context context){
		LoginInfo info = new LoginInfo();
		SharedPreferences sharedPreferences = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			info.setToken(sharedPreferences.getString("token", ""));
			info.setPhone(sharedPreferences.getString("userAccount", ""));
			info.setPassword(sharedPreferences.getString("userPwd", ""));
			info.setVersionCode(sharedPreferences.getInt("versionCode", -1));
			info.setEnv(sharedPreferences.getInt("appEnv", 0));
		}
		return info;
	}

	public static void setLoginInfo(Context context, LoginInfo info) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			LogUtil.i(TAG, "Can not get shared preference by name 'user'");
		} else {
			Editor editor = sharedPreferences.edit();
			editor.putString("userAccount", info.getPhone());
			editor.putString("token", info.getToken());
			// The password is not kept: requests carry the token.
			editor.remove("userPwd");
			editor.putInt("versionCode", info.getVersionCode());
			editor.putInt("appEnv", info.getEnv());
			// commit writes synchronously and returns whether the write reached storage; the
			// result is only logged, not returned.
			boolean ret = editor.commit();
			LogUtil.d(TAG, "Write user into preference return " + ret + ".");
		}
	}

	/**
	 * "userAccount" and "versionCode" are left in place, so a later getLoginInfo still returns the
	 * last phone, with an empty token and env 0.
	 */
	public static void logout(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			LogUtil.i(TAG, "Can not get shared preference by name 'user'");
		} else {
			Editor editor = sharedPreferences.edit();
			editor.remove("userPwd");
			editor.remove("token");
			editor.remove("set_alias");
			editor.remove("appEnv");
			editor.commit();
		}
	}

}
