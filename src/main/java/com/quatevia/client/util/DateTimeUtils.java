package com.quatevia.client.util;

import android.content.Context;

import com.quatevia.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

	public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";

	public static final String FORMAT_M_D_H_M = "MM-dd HH:mm";

	private static final long MINUTE = 60 * 1000L;

	private static final long HOUR = 60 * MINUTE;

	private static final long DAY = 24 * HOUR;

	/**
	 * 按pattern格式化毫秒时间
	 */
	public static String getFormatTime(long time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(new Date(time));
	}

	/**
	 * Formats the remaining milliseconds as HH:mm:ss, with "x天" in front once a day or more is
	 * left, e.g. 90061000 → "1天01:01:01". A negative time reads as 00:00:00.
	 */
	public static String getCountdownTime(long time) {
		long seconds = Math.max(time, 0) / 1000;
		long days = seconds / (24 * 3600);
		long hours = seconds % (24 * 3600) / 3600;
		long minutes = seconds % 3600 / 60;
		String hms = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
		return days > 0 ? days + "天" + hms : hms;
	}

	/**
	 * Tells how long ago sendTime (ms) was, rounded down to the nearest step the time_desc strings
	 * name; two days or more back shows the date as MM-dd HH:mm. A time in the future reads as
	 * just now.
	 */
	public static String getTimeDesc(Context context, long sendTime) {
		long diff = System.currentTimeMillis() - sendTime;
		int resId;
		if (diff < 5 * MINUTE) {
			resId = R.string.time_desc_just_now;
		} else if (diff < 10 * MINUTE) {
			resId = R.string.time_desc_5_minutes_ago;
		} else if (diff < 30 * MINUTE) {
			resId = R.string.time_desc_10_minutes_ago;
		} else if (diff < HOUR) {
			resId = R.string.time_desc_30_minutes_ago;
		} else if (diff < 3 * HOUR) {
			resId = R.string.time_desc_1_hour_ago;
		} else if (diff < 8 * HOUR) {
			resId = R.string.time_desc_3_hours_ago;
		} else if (diff < DAY) {
			resId = R.string.time_desc_8_hours_ago;
		} else if (diff < 2 * DAY) {
			resId = R.string.time_desc_1_day_ago;
		} else {
			return getFormatTime(sendTime, FORMAT_M_D_H_M);
		}
		return context.getString(resId);
	}
}
