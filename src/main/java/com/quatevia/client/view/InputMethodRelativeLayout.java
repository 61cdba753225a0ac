package com.quatevia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出和收起
 * The window must resize for the keyboard (adjustResize), so that this layout's height changes
 * when the keyboard shows or hides.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	private OnSizeChangedListenner mListener;

	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
		this.mListener = listener;
	}

	/**
	 * Only a height change of more than a quarter of the screen at the same width counts as the
	 * keyboard: shrinking means shown, growing back means hidden. The first layout (old size 0)
	 * reports nothing.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener == null || oldw == 0 || oldh == 0 || w != oldw) {
			return;
		}
		int keyboardHeight = getResources().getDisplayMetrics().heightPixels / 4;
		final boolean shown;
		if (oldh - h > keyboardHeight) {
			shown = true;
		} else if (h - oldh > keyboardHeight) {
			shown = false;
		} else {
			return;
		}
		final int width = w;
		final int height = h;
		// The listener changes padding and visibility, which must not happen inside this layout
		// pass, so it is called afterwards.
		post(new Runnable() {

			@Override
			public void run() {
				mListener.onSizeChange(shown, width, height);
			}
		});
	}

	/**
	 * shown: true when the keyboard came up, false when it went away; w and h are the new size.
	 */
	public interface OnSizeChangedListenner {
		public void onSizeChange(boolean shown, int w, int h);
	}
}
