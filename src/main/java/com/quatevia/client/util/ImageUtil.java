/*
 * Shrinks a large picture file: files under 256 KB pass through unchanged, while larger ones are
 * decoded at reduced size and re-encoded as JPEG into the small-picture directory.
 * getScaledImageFile drives the chain. getScaleImage(String, ...) picks a power-of-two sample size
 * from the decoded bounds, the Bitmap overload then scales exactly to fit 720 by 1280 on short and
 * long side, and compressImage lowers JPEG quality step by step before writing. compressImage
 * recycles the bitmap it is given, so no caller may draw it afterwards.
 */
package com.quatevia.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

	private final static String TAG = "ImageUtil";

	private final static int REQ_WIDTH = 720;

	private final static int REQ_HEIGHT = 1280;

	/**
	 * Size limit in KB, used both as the pass-through threshold and as the JPEG target size.
	 */
	private final static int REQ_SIZE = 256;

	/** 得到最后的 图片对象 **/
	public static File getScaledImageFile(Context context, String filePath) {
		File file = new File(filePath);
		// 如果原始图片大于256k则压缩
		LogUtil.e(TAG, "---压缩前图片的大小 ---" + file.length());
		// Integer division in KB: a 262143-byte file gives 255 and is returned as is, while 262144
		// bytes gives 256 and is compressed.
		if ((file.length() / 1024) >= REQ_SIZE) {// 压缩一下
			Bitmap bitmap = getScaleImage(filePath, REQ_WIDTH, REQ_HEIGHT);
			// 不能解码的文件没有可压缩的图片
			file = bitmap == null ? null : compressImage(context, bitmap, REQ_SIZE, filePath);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return file;
	}

	/**
	 * 通过原始path将图片变为Bitmap对象
	 */
	public static Bitmap getScaleImage(String srcPath, int reqWidth, int reqHeight) {
		// Normalises the request so reqWidth is the short side and reqHeight the long side,
		// matching the orientation-free comparison below.
		if (reqWidth > reqHeight) {
			int l = reqWidth;
			reqWidth = reqHeight;
			reqHeight = l;
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;

		// Swapping makes width the image's short side, so portrait and landscape pictures are
		// measured against the same limits.
		int width = newOpts.outWidth;
		int height = newOpts.outHeight;
		if (width > height) {
			int l = width;
			width = height;
			height = l;
		}
		LogUtil.e(TAG, "---压缩前图片短边width= " + width + " 图片长边height = " + height);
		// RGB_565 stores two bytes per pixel and no alpha, half the memory of the default
		// ARGB_8888.
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		if (width > reqWidth || height > reqHeight) {
			float widthDistance = width * 1.0f / reqWidth;
			float heightDistance = height * 1.0f / reqHeight;
			// 找出最小的那个，再resize
			float size = Math.min(widthDistance, heightDistance);
			// Finds the largest power of two not above the smaller ratio, so neither sampled side
			// drops below its target. Example: 3000 by 4000 gives ratios 4.17 and 3.13, and i
			// stops at 2. The file decodes to 1500 by 2000, which the Bitmap overload then scales
			// by 0.48 to 720 by 960.
			float i = 1.0f;
			while ((i * 2.0f) <= size) {
				i *= 2.0f;
			}
			newOpts.inSampleSize = (int) i;
			LogUtil.e(TAG, "---图片压缩inSampleSize = " + i);
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			if (bitmap == null) {
				return null;
			}
			LogUtil.d(TAG, "---采样后图片尺寸---" + bitmap.getWidth() + "*" + bitmap.getHeight() + " size:");
			bitmap = getScaleImage(bitmap, reqWidth, reqHeight);
		} else {
			// Already within limits, so it is decoded at full size; an undecodable file yields
			// null here.
			newOpts.inSampleSize = 1;
			LogUtil.e(TAG, "---图片压缩inSampleSize = " + 1);
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		}
		return bitmap;
	}

	/**
	 * 将Bitmap按要求的短边和长边等比缩小
	 */
	public static Bitmap getScaleImage(Bitmap srcImg, int reqWidth, int reqHeight) {
		// Measures by short and long side so the limits apply whatever the bitmap's orientation; a
		// bitmap already within both is returned as the same instance.
		int w = Math.min(srcImg.getWidth(), srcImg.getHeight());
		int h = Math.max(srcImg.getWidth(), srcImg.getHeight());
		if (w > reqWidth || h > reqHeight) {
			// 计算缩放比例
			float scaleWidth = ((float) reqWidth) / w;
			float scaleHeight = ((float) reqHeight) / h;
			// The smaller ratio keeps the aspect ratio and makes both sides fit, and the true
			// filter argument below smooths the downscale.
			float scale = Math.min(scaleWidth, scaleHeight);
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			srcImg = Bitmap.createBitmap(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), matrix, true);
		}
		return srcImg;
	}

	public static File compressImage(Context context, Bitmap image, int maxSize, String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality tries 100, 95, 90, 85 and 80 only, and reaching 75 breaks out. The bytes may
		// therefore still exceed maxSize, and the 80-quality encoding is what gets written.
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length / 1024 > maxSize) { // 循环判断压缩后图片是否大于maxSize kb,大于继续压缩
			options -= 5; // 每次都减少5
			if (options >= 80) {
				baos.reset(); // 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			} else {
				break;
			}
		}
		// The bitmap is recycled after its last use for encoding, so the caller's reference is
		// unusable from here on.
		if (!image.isRecycled()) {
			image.recycle();
		}
		FileOutputStream fos = null;
		File scaleFile = null;
		String picName = getFileName(path);
		try {
			// The output takes the source's file name, so an earlier same-named result in that
			// directory is overwritten.
			scaleFile = new File(FileUtil.getSmallpicDir(context), picName);
			fos = new FileOutputStream(scaleFile);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			// Any failure to create or write the file yields null rather than an exception.
			scaleFile = null;
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		if (scaleFile != null) {
			LogUtil.e(TAG, "Compress Image size " + scaleFile.length());
		}
		return scaleFile;
	}

	private static String getFileName(String pathandname) {
		// Takes everything after the last slash; with no slash lastIndexOf gives -1, so the whole
		// string is returned. Example: "a/b.jpg" gives "b.jpg".
		int start = pathandname.lastIndexOf("/") + 1;
		return pathandname.substring(start);
	}
}
