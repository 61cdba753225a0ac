/*
 * Thin gate over android.util.Log: each method writes only when the message is non-null and
 * PackageUtil.DEBUG is true. DEBUG is read at call time, so PackageUtil.updateEvn switches logging
 * on or off immediately. The one-argument forms use the fixed LOGTAG.
 */
package com.quatevia.client.util;

import android.util.Log;

public class LogUtil {

	public static final String LOGTAG = "Client_V1.0.1";

	public static void v(String msg) {
		if (msg != null && PackageUtil.DEBUG) {
			Log.v(LOGTAG, msg);
		}
	}

	public static void d(String msg) {
		if (msg != null && PackageUtil.DEBUG) {
			Log.d(LOGTAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (msg != null && PackageUtil.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String msg) {
		if (msg != null && PackageUtil.DEBUG) {
			Log.i(LOGTAG, msg);
		}
	}

	public static void e(String msg) {
		if (msg != null && PackageUtil.DEBUG) {
			Log.e(LOGTAG, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (msg != null && PackageUtil.DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (msg != null && PackageUtil.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (msg != null && PackageUtil.DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable e) {
		// With a throwable, the entry is written even when msg is null, as long as e is present.
		if ((msg != null || e != null) && PackageUtil.DEBUG) {
			Log.e(tag, msg, e);
		}
	}
}
