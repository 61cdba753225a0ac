/*
 * Serves a fixed list of prebuilt page views, each titled by the same index in a parallel array. A
 * page's view is also its key object, so adding, matching by identity and removing all use that
 * one view.
 */
package com.quatevia.client.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 我的订单的ViewPager adapter
 * One page per view, titled titles[position] (shown by TabPageIndicator).
 */
public class OrderPagerAdapter extends PagerAdapter {

	private String[] mTitles;
	private List<View> mViews;

	public OrderPagerAdapter(String[] titles, List<View> views) {
		super();
		this.mTitles = titles;
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews != null ? mViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Expects titles to have at least getCount() entries; a shorter array throws here.
		return mTitles[position];
	}
}
