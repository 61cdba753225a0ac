package com.quatevia.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quatevia.client.local.LoginProfile;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

	private final static String TAG = "CommonUtil";

	/**
	 * 获取屏幕宽高，[0]为宽，[1]为高（像素）
	 */
	public static int[] getScreenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The device id is the system's ANDROID_ID; it may be null, and is then sent as a JSON null.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Writes the whole map as one JSON object; a null value becomes a JSON null. An empty string
	 * means the map could not be written.
	 */
	public static String getRequestParam(Map<String, String> map) {
		JSONObject jObj = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String value = entry.getValue();
				jObj.put(entry.getKey(), value == null ? JSONObject.NULL : value);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "---getRequestParam error: " + e.getMessage());
			return "";
		}
		return jObj.toString();
	}

	/**
	 * 手机号：以1开头的11位数字
	 */
	public static boolean checkPhoneNum(String phone) {
		return phone.matches("1\\d{10}");
	}

	/**
	 * 短信验证码：4到6位数字
	 */
	public static boolean checkVcode(String vcode) {
		return vcode.matches("\\d{4,6}");
	}

	/**
	 * Returns null for a valid password, else a message starting with "密码", since callers may put
	 * "原有" or "新" in front of it.
	 */
	public static String checkPassword(String pwd) {
		if (pwd.length() < 6 || pwd.length() > 16) {
			return "密码长度应为6-16位";
		}
		if (!pwd.matches("[0-9a-zA-Z]+")) {
			return "密码只能由字母和数字组成";
		}
		return null;
	}

	/**
	 * 是否已登录：本地保存了token
	 */
	public static boolean isSessionAlive(Context context) {
		return !TextUtils.isEmpty(LoginProfile.getLoginInfo(context).getToken());
	}

	/**
	 * 分转换为元，保留两位小数，如12345 → "123.45"
	 */
	public static String getFormatMoney(long money) {
		return BigDecimal.valueOf(money, 2).toPlainString();
	}
}
