package com.quatevia.client.util;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class FileUtil {

	private final static String APP_DIR = "quatevia";

	/**
	 * 拍照图片目录。The camera app writes into it, so it is on external storage.
	 */
	public static File getHeadImageDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 上传前压缩图片的目录，属于缓存
	 */
	public static File getSmallpicDir(Context context) {
		File dir = new File(context.getCacheDir(), "smallpic");
		dir.mkdirs();
		return dir;
	}

	/**
	 * 安装包下载目录，在SD卡上；调用者先确认SD卡已挂载
	 */
	public static File getApkFileDir() {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_DIR), "apk");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Size in whole MB of the image disk cache and the compressed upload copies; under 1 MB reads
	 * as 0.
	 */
	public static long getCacheSize(Context context) {
		File imageCacheDir = EImageLoader.getImageLoader(context).getDiskCache().getDirectory();
		long size = getFileSize(imageCacheDir) + getFileSize(getSmallpicDir(context));
		return size / (1024 * 1024);
	}

	/**
	 * Empties the image memory and disk caches and the compressed upload copies. Runs on a worker
	 * thread.
	 */
	public static void clearCache(Context context) {
		ImageLoader imageLoader = EImageLoader.getImageLoader(context);
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
		deleteChildren(getSmallpicDir(context));
	}

	private static long getFileSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += getFileSize(f);
		}
		return size;
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteChildren(f);
			f.delete();
		}
	}
}
