/*
 * Places children left to right on a single row from the top-left padding, with a gap read from a
 * dimension resource between them. Placement stops at the first child that would extend past the
 * layout's width. Measuring is left to LinearLayout.
 */
package com.quatevia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quatevia.client.R;

public class BiddersLayout extends LinearLayout {

	private int margin = 10;

	public BiddersLayout(Context context) {
		super(context);
		margin = getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
	}

	public BiddersLayout(Context context, int horizontalSpacing, int verticalSpacing) {
		super(context);
		margin = getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
	}

	public BiddersLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		margin = getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childStartX = getPaddingLeft();
		int childStartY = getPaddingTop();
		int mTotalWidth = right - left;
		int childLeft = childStartX;
		// 遍历子控件Layout
		int cCount = this.getChildCount();
		for (int i = 0; i < cCount; i++) {
			View item = this.getChildAt(i);
			int cWidth = item.getMeasuredWidth();
			int cHeight = item.getMeasuredHeight();
			// 超出宽度则不再排列
			if (childLeft + cWidth > mTotalWidth) {
				break;
			}
			item.layout(childLeft, childStartY, childLeft + cWidth, childStartY + cHeight);
			childLeft += cWidth;
			// The gap is added after each placed child, so it only ever separates neighbours.
			childLeft += margin;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
