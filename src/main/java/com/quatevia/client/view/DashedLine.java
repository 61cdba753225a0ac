/*
 * Draws a vertical dashed line into an offscreen bitmap of the size passed to the constructor,
 * rather than in onDraw. The two getters differ only in the gap colour: white or light grey. Only
 * the (Context, int, int) constructor sets the size and the paint; the XML constructor leaves both
 * unset. clearData recycles the returned bitmap, so callers must stop using it afterwards.
 */
package com.quatevia.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * @description 虚线
 *
 */
public class DashedLine extends View {

	private Paint paint;
	private Canvas canvas;
	private Bitmap bitmap;
	private int mWidth;
	private int mHeight;

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DashedLine(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		// The stroke is as wide as the bitmap and drawn at its centre x, so each segment fills the
		// full width.
		paint.setStrokeWidth(mWidth);
	}

	public Bitmap getEnabledLineBitmap() {
		bitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		// Each pass draws a 30px grey segment from i, advances i by 30, draws a 20px gap, and the
		// loop header then adds 20. This makes a 50px period with segments at 1, 51, 101 and so
		// on. The last segment may run past mHeight and is clipped by the bitmap.
		for (int i = 1; i <= mHeight; i = i + 20) {
			// 灰色线段
			paint.setColor(0xFFCCCCCC);
			canvas.drawLine(mWidth / 2f, i, mWidth / 2f, i + 30, paint);
			i += 30;
			// 白色间隔
			paint.setColor(Color.WHITE);
			canvas.drawLine(mWidth / 2f, i, mWidth / 2f, i + 20, paint);
		}
		invalidate();
		return bitmap;
	}

	public Bitmap getDisabledLineBitmap() {
		bitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		for (int i = 1; i <= mHeight; i = i + 20) {
			// 灰色线段
			paint.setColor(0xFFCCCCCC);
			canvas.drawLine(mWidth / 2f, i, mWidth / 2f, i + 30, paint);
			i += 30;
			// 浅灰色间隔
			paint.setColor(0xFFeeeeee);
			canvas.drawLine(mWidth / 2f, i, mWidth / 2f, i + 20, paint);
		}
		invalidate();
		return bitmap;
	}

	public void clearData() {
		if (null != paint) {
			// After this the paint is null, so neither getter may be called again.
			paint.reset();
			paint = null;
		}
		if (null != canvas) {
			canvas = null;
		}
		if (null != bitmap) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
