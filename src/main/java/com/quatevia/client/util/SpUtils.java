/*
 * Reads and writes small values in private SharedPreferences files, one file per group. DATATIME
 * holds the long timestamps and the isFirst flags, DATATIMES holds int counts, and two further
 * files hold the first-show flags for the two guide pages. Each setter writes with commit(), so
 * the value is on disk when it returns. Missing values read as 0 for longs and ints, false for
 * isFirst and true for both guide-page flags.
 */
package com.quatevia.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
	protected static String DATATIME = "datatime";
	protected static String DATATIMES = "datatimes";
	/**
	 * The file name strings include a space; changing either one points reads at a new, empty
	 * file, so stored flags would fall back to true.
	 */
	protected static String LEADPAGEONE = "lead_page_ one";
	protected static String LEADPAGETWO = "lead_page_ two";

	public static long getDateTime(Context contex, String key) {
		SharedPreferences sp = contex.getSharedPreferences(DATATIME, Context.MODE_PRIVATE);
		return sp.getLong(key, 0);
	}

	public static void setDateTime(Context contex, String key, long date) {
		SharedPreferences sp = contex.getSharedPreferences(DATATIME, Context.MODE_PRIVATE);
		/* 创建一个新的编辑器准备写入*/
		sp.edit().putLong(key, date).commit();
	}

	/**
	 * 读取保存的次数
	 */
	public static int getTimes(Context contex, String key) {
		SharedPreferences sp = contex.getSharedPreferences(DATATIMES, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public static void setTimes(Context contex, String key, int times) {
		SharedPreferences sp = contex.getSharedPreferences(DATATIMES, Context.MODE_PRIVATE);
		/* 创建一个新的编辑器准备写入*/
		sp.edit().putInt(key, times).commit();
	}

	/**
	 * 首次判断，默认false
	 */
	public static boolean isFirst(Context contex, String key) {
		// Shares the DATATIME file with the timestamps, so a key must hold only one type:
		// getBoolean on a key stored as a long throws ClassCastException.
		SharedPreferences sp = contex.getSharedPreferences(DATATIME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public static void setisFirst(Context contex, String key, boolean first) {
		SharedPreferences sp = contex.getSharedPreferences(DATATIME, Context.MODE_PRIVATE);
		/* 创建一个新的编辑器准备写入*/
		sp.edit().putBoolean(key, first).commit();
	}

	/**
	 * 引导页一是否首次显示，默认true
	 */
	public static boolean isFirstLeadPageOne(Context contex, String key) {
		SharedPreferences sp = contex.getSharedPreferences(LEADPAGEONE, Context.MODE_PRIVATE);
		return sp.getBoolean(key, true);
	}

	public static void setisFirstLeadPageOne(Context contex, String key, boolean first) {
		SharedPreferences sp = contex.getSharedPreferences(LEADPAGEONE, Context.MODE_PRIVATE);
		/* 创建一个新的编辑器准备写入*/
		sp.edit().putBoolean(key, first).commit();
	}

	/**
	 * 引导页二是否首次显示，默认true
	 */
	public static boolean isFirstLeadPageTwo(Context contex, String key) {
		SharedPreferences sp = contex.getSharedPreferences(LEADPAGETWO, Context.MODE_PRIVATE);
		return sp.getBoolean(key, true);
	}

	public static void setisFirstLeadPageTwo(Context contex, String key, boolean first) {
		SharedPreferences sp = contex.getSharedPreferences(LEADPAGETWO, Context.MODE_PRIVATE);
		/* 创建一个新的编辑器准备写入*/
		sp.edit().putBoolean(key, first).commit();
	}
}
