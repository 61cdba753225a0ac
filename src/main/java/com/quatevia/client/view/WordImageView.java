package com.quatevia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A tappable image whose art is a plain placeholder shape: it shows its word (the
 * contentDescription) over the shape, dark with a light outline so that it reads on any colour.
 * The word stays while the image comes from a resource (the layout's or setImageResource, as a
 * swapped state does) and goes once a picture is shown in its place (a chosen photo).
 */
public class WordImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
	private boolean mShowWord;

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShowWord = true;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mTextSize = 12 * getResources().getDisplayMetrics().scaledDensity;
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mShowWord = true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mShowWord = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (!mShowWord || word == null) {
			return;
		}
		// The word fits the width of a small mark.
		mPaint.setTextSize(Math.min(mTextSize, getWidth() / (float) word.length()));
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		float x = getWidth() / 2f;
		float y = (getHeight() - metrics.ascent - metrics.descent) / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		canvas.drawText(word.toString(), x, y, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xff222222);
		canvas.drawText(word.toString(), x, y, mPaint);
	}
}
