/*
 * Feeds one level of the province/city/area picker to a list view, drawing each row's name through
 * getName and highlighting the row at mCurrentPos. The adapter keeps its own copy of the rows.
 * resetList and setCurrentPos only change what the next redraw shows, so the caller has to refresh
 * the list after either one.
 */
package com.quatevia.client.city.selector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatevia.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区列表的adapter
 * level 1 holds ProvinceBean, 2 CityBean, 3 AreaBean; the row shows the name of that level.
 */
public class AddressAdapter extends BaseAdapter {

	/**
	 * This is the adapter's own list, filled by addAll, so later changes to the caller's list are
	 * not seen here until resetList runs.
	 */
	private List<Object> mDatas = new ArrayList<Object>();
	private Context mContext;
	private int mLevel;
	/**
	 * -1 matches no position, so no row is highlighted.
	 */
	private int mCurrentPos = -1; // 选中的行

	public AddressAdapter(Context mContext, List<?> mDatas, int level) {
		super();
		this.mContext = mContext;
		this.mDatas.addAll(mDatas);
		this.mLevel = level;
	}

	/**
	 * Replaces the rows and clears the chosen row. Callers call notifyDataSetChanged.
	 */
	public void resetList(List<?> dataList) {
		this.mDatas.clear();
		this.mDatas.addAll(dataList);
		this.mCurrentPos = -1;
	}

	public void setCurrentPos(int pos) {
		this.mCurrentPos = pos;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row carries its ViewHolder as its tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.address_item_layout, null);
			holder.itemAddress = (TextView) convertView.findViewById(R.id.item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemAddress.setText(getName(mDatas.get(position)));
		// Both branches set the text and background colours because a recycled row may still show
		// the colours of the row it held before.
		if (position == mCurrentPos) {
			holder.itemAddress.setTextColor(mContext.getResources().getColor(R.color.common_top_bar_blue));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.client_white));
		} else {
			holder.itemAddress.setTextColor(mContext.getResources().getColor(R.color.client_gray));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.page_background));
		}
		return convertView;
	}

	/**
	 * Any level other than 1 or 2 is read as areas. A bean whose type does not match mLevel makes
	 * the cast throw ClassCastException.
	 */
	private String getName(Object bean) {
		switch (mLevel) {
		case 1:
			return ((ProvinceBean) bean).getpName();
		case 2:
			return ((CityBean) bean).getcName();
		default:
			return ((AreaBean) bean).getaName();
		}
	}

	class ViewHolder {
		TextView itemAddress;
	}
}
