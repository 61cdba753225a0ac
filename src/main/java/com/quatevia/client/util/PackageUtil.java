/*
 * Holds the environment settings as mutable statics. updateEvn picks one of four fixed sets of
 * server addresses, push and chat prefixes, and the logging switch. Until updateEvn runs, the
 * strings are empty and DEBUG is true. LogUtil and RequestParamsUtils read these fields on each
 * use, so a switch affects their next call.
 */
package com.quatevia.client.util;

import android.util.Log;

public class PackageUtil {

	public static int ENV = 0;//0-线上环境 1~3-测试环境
	
	public static String BASE_URL = "";

	public static boolean DEBUG = true; // 是否显示log

	public static String JPUSH_ALIAS_PREFIX = "";

	public static String HX_USER_PREFIX = "";

	public static String HX_ENGINEER_PREFIX = "";

	public static String ALIPAY_NOTIFY_URL = "";

	public static String UPLOAD_IMAGE_URL = "";

	public static void updateEvn(int evn) {
		ENV = evn;
		// This line uses android.util.Log directly, so it prints even when DEBUG is false.
		Log.i("PackageUtil","---ENV = "+ENV);
		switch (evn) {
		// Only value 0 turns logging off. Values 1 to 3 share their prefixes and differ only in
		// server and upload addresses.
		case 0:
			DEBUG = false; // 不显示log
			BASE_URL = "http://prod.example/edw-v3/UserServer"; // 正式服务器
			JPUSH_ALIAS_PREFIX = "v3_user_android_";
			HX_USER_PREFIX = "user_";
			HX_ENGINEER_PREFIX = "eng_";
			ALIPAY_NOTIFY_URL = "http://prod.example/edw-v3/alipay_notify_user.jsp";
			UPLOAD_IMAGE_URL = "http://prod.example/edw-v3/FileUpload";
			break;
		case 1:
			DEBUG = true;
			BASE_URL = "http://test.example/edw-v3/UserServer"; // 测试服务器
			JPUSH_ALIAS_PREFIX = "v3_user_android_test_";
			HX_USER_PREFIX = "t_user_";
			HX_ENGINEER_PREFIX = "t_eng_";
			ALIPAY_NOTIFY_URL = "http://notify.example/edw-v3/alipay_notify_user.jsp";
			UPLOAD_IMAGE_URL = "http://test.example/edw-v3/FileUpload";
			break;
		case 2:
			DEBUG = true;
			BASE_URL = "http://10.9.8.211:8080/edw-v3/UserServer"; // 测试服务器
			JPUSH_ALIAS_PREFIX = "v3_user_android_test_";
			HX_USER_PREFIX = "t_user_";
			HX_ENGINEER_PREFIX = "t_eng_";
			ALIPAY_NOTIFY_URL = "http://notify.example/edw-v3/alipay_notify_user.jsp";
			UPLOAD_IMAGE_URL = "http://10.9.8.85:8080/edw-v3/FileUpload";
			break;
		case 3:
			DEBUG = true;
			BASE_URL = "http://10.9.8.71:8080/edw-v3/UserServer"; // 测试服务器
			JPUSH_ALIAS_PREFIX = "v3_user_android_test_";
			HX_USER_PREFIX = "t_user_";
			HX_ENGINEER_PREFIX = "t_eng_";
			ALIPAY_NOTIFY_URL = "http://notify.example/edw-v3/alipay_notify_user.jsp";
			UPLOAD_IMAGE_URL = "http://10.9.8.71:8080/edw-v3/FileUpload";
			break;
		// An unknown value keeps every previous setting, though ENV has already been overwritten
		// above.
		default:
			break;
		}
	}
}
