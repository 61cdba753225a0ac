package com.quatevia.client.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatevia.client.R;
import com.quatevia.client.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 * Pages the ImageViews given to setData, with one dot per banner. With setCycle(true) the views
 * are [last, banner 0 .. banner n-1, first]: turning onto either copy at the ends jumps to the
 * real page, so the pager goes round. With setWheel(true) it turns a page every setTime ms.
 */
public class CircleViewPager extends FrameLayout {

	private ViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private List<ImageView> mIndicators = new ArrayList<ImageView>();
	private List<ImageView> mViews = new ArrayList<ImageView>();
	private List<BannerBean> mInfos = new ArrayList<BannerBean>();
	private ImageCycleViewListener mListener;
	private CycleViewPagerHandler mHandler;

	private boolean isCycle = false; // 是否循环
	private boolean isWheel = false; // 是否轮播
	private int mTime = 5000; // 轮播间隔
	private boolean isDragged = false; // 手动翻页中，轮播暂停

	public CircleViewPager(Context context) {
		super(context);
		initView(context);
	}

	public CircleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_cycle_viewpager_content, this);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mIndicatorLayout = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mHandler = new CycleViewPagerHandler(context);
	}

	/**
	 * Call before setData.
	 */
	public void setCycle(boolean cycle) {
		this.isCycle = cycle;
	}

	/**
	 * With cycle on, views holds a copy of the last banner first and of the first banner last,
	 * so views.size() is infos.size() + 2.
	 */
	public void setData(List<ImageView> views, List<BannerBean> infos, ImageCycleViewListener listener) {
		mHandler.removeCallbacks(mWheelRunnable);
		mViews.clear();
		mViews.addAll(views);
		mInfos.clear();
		mInfos.addAll(infos);
		mListener = listener;

		mIndicatorLayout.removeAllViews();
		mIndicators.clear();
		for (int i = 0; i < mInfos.size(); i++) {
			View indicator = View.inflate(getContext(), R.layout.view_cycle_viewpager_indicator, null);
			mIndicators.add((ImageView) indicator.findViewById(R.id.image_indicator));
			mIndicatorLayout.addView(indicator);
		}

		for (int i = 0; i < mViews.size(); i++) {
			final int position = getRealPosition(i);
			mViews.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(mInfos.get(position), position, v);
					}
				}
			});
		}

		mViewPager.setAdapter(new ViewPagerAdapter());
		int first = isCycle ? 1 : 0;
		mViewPager.setCurrentItem(first, false);
		setIndicator(0);
		if (isWheel) {
			startWheel();
		}
	}

	public void setTime(int time) {
		this.mTime = time;
	}

	/**
	 * Turning on starts the timer.
	 */
	public void setWheel(boolean wheel) {
		this.isWheel = wheel;
		if (wheel) {
			startWheel();
		} else {
			stopWheel();
		}
	}

	/**
	 * Puts the dots at the bottom centre instead of the bottom right.
	 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIndicatorLayout.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mIndicatorLayout.setLayoutParams(params);
	}

	/**
	 * Does nothing until wheel is on and there is more than one page.
	 */
	public void startWheel() {
		mHandler.removeCallbacks(mWheelRunnable);
		if (isWheel && mViews.size() > 1) {
			mHandler.postDelayed(mWheelRunnable, mTime);
		}
	}

	public void stopWheel() {
		mHandler.removeCallbacks(mWheelRunnable);
	}

	private final Runnable mWheelRunnable = new Runnable() {

		@Override
		public void run() {
			int current = mViewPager.getCurrentItem();
			// A turn that never settled (no frames drawn) can leave the pager on the copy at the
			// end; go to the real page first.
			if (isCycle && current >= mViews.size() - 1) {
				current = 1;
				mViewPager.setCurrentItem(current, false);
			}
			mViewPager.setCurrentItem((current + 1) % mViews.size(), true);
			mHandler.postDelayed(this, mTime);
		}
	};

	/**
	 * The banner index of page i: with cycle on, page 0 is the last banner and page n+1 the
	 * first.
	 */
	private int getRealPosition(int i) {
		int size = mInfos.size();
		if (!isCycle) {
			return i;
		}
		return (i - 1 + size) % size;
	}

	private void setIndicator(int position) {
		for (int i = 0; i < mIndicators.size(); i++) {
			mIndicators.get(i).setImageResource(i == position ? R.drawable.icon_point_pre : R.drawable.icon_point);
		}
	}

	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setIndicator(getRealPosition(position));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				// The timer waits while the user turns pages by hand.
				isDragged = true;
				mHandler.removeCallbacks(mWheelRunnable);
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				int current = mViewPager.getCurrentItem();
				if (isCycle && current == 0) {
					mViewPager.setCurrentItem(mViews.size() - 2, false);
				} else if (isCycle && current == mViews.size() - 1) {
					mViewPager.setCurrentItem(1, false);
				}
				if (isDragged) {
					isDragged = false;
					startWheel();
				}
			}
		}
	};

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = mViews.get(position);
			container.addView(view);
			return view;
		}
	}

	/**
	 * position is the banner's index in infos.
	 */
	public interface ImageCycleViewListener {
		public void onImageClick(BannerBean info, int position, View imageView);
	}
}
