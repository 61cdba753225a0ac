/*
 * Turns a media content URI into a file path by querying the media store's DATA column, and names
 * a new timestamped JPEG file in the head-image directory that FileUtil supplies.
 */
package com.quatevia.client.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选择图片Util
 */
public class SelectImageUtil {

	/**
	 * 根据uri获取图片路径
	 */
	public static String getImgPathByUri(Uri uri, Activity activity) {
		Cursor cursor = null;
		try {
			String imgPath = "";
			String[] proj = { MediaStore.Images.Media.DATA };
			// Only the DATA column is requested. A null cursor, an empty result or any exception
			// all give the caller an empty string, never null.
			cursor = activity.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// 获得图片路径所在列的索引值
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 最后根据索引值获取图片路径
				imgPath = cursor.getString(column_index);
			}
			return imgPath;
		} catch (Exception e) {
			return "";
		} finally {
			// Closing here covers the success, no-row and exception paths alike.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Only builds the File object and creates nothing on disk; two calls in the same millisecond
	 * get the same name.
	 */
	public static File setImage(Activity activity) {
		long time = System.currentTimeMillis();
		File imgDirFile = FileUtil.getHeadImageDir(activity);
		String imgName = "IMG_" + time + ".jpg";
		File mImgFile = new File(imgDirFile, imgName);
		return mImgFile;
	}

}
