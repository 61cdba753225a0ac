/*
 * Shows a horizontally scrolling row of tabs, one per ViewPager page, and keeps the highlighted
 * tab in step with the pager. setViewPager makes this view the pager's page-change listener and
 * builds the tabs through notifyDataSetChanged. From then on, both a page change (onPageSelected)
 * and a tab tap end in setSelectedTab, which restyles every tab and scrolls the chosen one towards
 * the centre. Page events also go on to a listener set with setOnPageChangeListener, because this
 * view takes the pager's own listener slot. setCurrentItem and notifyDataSetChanged need
 * setViewPager to have run first.
 */
package com.quatevia.client.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatevia.client.R;

/**
 * 订单页的标签栏
 * One tab (R.layout.order_tab_text) per page of the ViewPager, titled by the adapter's
 * getPageTitle. The selected tab gets tabTextColor and a selectedColor line of selectedHeight;
 * the others get unselectedColor and unSelectedHeight. Tapping a tab turns the pager to it.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Holds the tabs in page order, so a child's index equals its tag and its page number;
	 * setSelectedTab relies on this.
	 */
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	private int mTabTextColor;
	private int mTabTextUnselectedColor;
	/**
	 * Kept in pixels, so notifyDataSetChanged applies it with COMPLEX_UNIT_PX and it is not scaled
	 * a second time.
	 */
	private float mTabTextSize;
	private int mSelectedColor;
	private int mUnselectedColor;
	private int mSelectedHeight;
	private int mUnselectedHeight;
	private int mPaddingLeft, mPaddingRight, mPaddingTop, mPaddingBottom;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The tabs share the full width when they fit.
		setFillViewport(true);

		Resources res = getResources();
		// Each attribute read below falls back to a colour or dimension resource when the layout
		// XML leaves it out.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
		mTabTextColor = a.getColor(R.styleable.TabPageIndicator_tabTextColor,
				res.getColor(R.color.default_tab_indicator_selected_color));
		mTabTextSize = a.getDimension(R.styleable.TabPageIndicator_tabTextSize,
				res.getDimension(R.dimen.default_tab_indicator_textsize));
		mSelectedColor = a.getColor(R.styleable.TabPageIndicator_selectedColor,
				res.getColor(R.color.default_tab_indicator_selected_color));
		mSelectedHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_selectedHeight,
				res.getDimensionPixelSize(R.dimen.default_tab_indicator_selected_height));
		mUnselectedHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_unSelectedHeight,
				res.getDimensionPixelSize(R.dimen.default_tab_indicator_unselected_height));
		mUnselectedColor = a.getColor(R.styleable.TabPageIndicator_unselectedColor,
				res.getColor(R.color.default_tab_indicator_unselected_color));
		mPaddingLeft = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabPaddingLeft,
				res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingleft));
		mPaddingRight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabPaddingRight,
				res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingright));
		mPaddingTop = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabPaddingTop,
				res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingtop));
		mPaddingBottom = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabPaddingBottom,
				res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingbottom));
		// The TypedArray is recycled after its last read, so the unselected text colour after it
		// comes from plain resources and has no XML attribute.
		a.recycle();
		mTabTextUnselectedColor = res.getColor(R.color.default_tab_indicator_txt_unselected_color);

		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A WRAP_CONTENT width lets the row grow wider than this view, and that wider row is what
		// the scroll view scrolls.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private final OnClickListener mTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag set in notifyDataSetChanged is the page index; when the page changes, the
			// pager calls onPageSelected, which moves the highlight.
			int index = (Integer) view.getTag();
			mViewPager.setCurrentItem(index);
		}
	};

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaching the old pager stops it from moving this indicator's highlight after the
			// switch.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		// The pager reports to this indicator, which passes every event on to mListener.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// Called directly because the pager reports no onPageSelected when item is already the
		// current page, for example on the first call with 0.
		setSelectedTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Rebuilds the tabs from the adapter's page count and titles.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Every tab is inflated again, so a changed page count or title shows up; the pager must
		// already have its adapter.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.order_tab_text, mTabLayout, false);
			TextView txtTab = (TextView) tab.findViewById(R.id.txt_order_tab);
			txtTab.setText(adapter.getPageTitle(i));
			txtTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
			txtTab.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
			tab.setTag(i);
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab);
		}
		setSelectedTab(mViewPager.getCurrentItem());
	}

	/**
	 * Visits every tab, so the previously selected one is reset as well; an index outside
	 * 0..count-1 leaves all tabs unselected.
	 */
	private void setSelectedTab(int index) {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			TextView txtTab = (TextView) tab.findViewById(R.id.txt_order_tab);
			txtTab.setTextColor(selected ? mTabTextColor : mTabTextUnselectedColor);
			ImageView line = (ImageView) tab.findViewById(R.id.img_order_tab);
			line.setBackgroundColor(selected ? mSelectedColor : mUnselectedColor);
			ViewGroup.LayoutParams params = line.getLayoutParams();
			params.height = selected ? mSelectedHeight : mUnselectedHeight;
			line.setLayoutParams(params);
			if (selected) {
				animateToTab(tab);
			}
		}
	}

	/**
	 * Scrolls so that the selected tab is centred, when the tabs are wider than the view.
	 */
	private void animateToTab(final View tab) {
		// Posted so the scroll reads tab positions after the layout that the new line height or a
		// rebuild triggers.
		post(new Runnable() {

			@Override
			public void run() {
				// Example: the view is 360 px wide and the tab has left 500 and width 120, so the
				// target is 500 - 120 = 380, which puts the tab's centre (560) at 180, the middle
				// of the view; HorizontalScrollView clamps targets beyond either end.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The highlight moves before the outside listener hears of the page.
		setSelectedTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
