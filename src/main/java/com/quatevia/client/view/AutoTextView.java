package com.quatevia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quatevia.client.R;

/**
 * 滚动消息
 * Shows two messages, one above the other (R.layout.auto_view), and scrolls the next pair in from
 * below. The caller calls next() and then setViewData with the new pair.
 */
public class AutoTextView extends ViewSwitcher implements ViewSwitcher.ViewFactory {

	private static final long DURATION = 500;

	private Animation mInUp;
	private Animation mOutUp;

	public AutoTextView(Context context) {
		super(context);
		init();
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFactory(this);
		mInUp = createAnim(1.0f, 0f);
		mOutUp = createAnim(0f, -1.0f);
	}

	private Animation createAnim(float fromY, float toY) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		return anim;
	}

	@Override
	public View makeView() {
		return View.inflate(getContext(), R.layout.auto_view, null);
	}

	/**
	 * 向上滚动
	 * Only sets the animations; the next setViewData plays them. Before the first call, pairs are
	 * shown without animation.
	 */
	public void next() {
		if (getInAnimation() != mInUp) {
			setInAnimation(mInUp);
		}
		if (getOutAnimation() != mOutUp) {
			setOutAnimation(mOutUp);
		}
	}

	/**
	 * 设置显示的两条消息
	 * Puts the pair in the hidden child and switches to it. The hidden child is found from
	 * getDisplayedChild, not getNextView: Robolectric's ViewAnimator tracks the shown child
	 * apart from the field getNextView reads.
	 */
	public void setViewData(String first, String second) {
		View view = getChildAt(getDisplayedChild() == 0 ? 1 : 0);
		((TextView) view.findViewById(R.id.text1)).setText(first);
		((TextView) view.findViewById(R.id.text2)).setText(second);
		showNext();
	}
}
