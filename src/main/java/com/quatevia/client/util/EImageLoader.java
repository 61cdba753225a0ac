/*
 * Lazily configures and returns the process-wide Universal Image Loader instance. Advertisement
 * and FileUtil display, measure and clear images through it.
 */
package com.quatevia.client.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class EImageLoader {

	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes.
	 */
	private final static int DISK_CACHE_SIZE = 50 * 1024 * 1024;

	/**
	 * The shared ImageLoader, set up on first use with the application context: images are kept
	 * in a memory cache and a 50 MB disk cache.
	 */
	public static synchronized ImageLoader getImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The method is synchronized and checks here, so only the first caller builds the
		// configuration. Later calls return the same instance unchanged, even when they pass a
		// different context.
		if (!imageLoader.isInited()) {
			// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha. considerExifParams
			// turns photos by their EXIF orientation.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// The application context keeps the singleton from holding an activity. LIFO loads the
			// most recently requested image first, and denyCacheImageMultipleSizesInMemory keeps
			// one size per URI in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(DISK_CACHE_SIZE)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.defaultDisplayImageOptions(options)
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}
}
