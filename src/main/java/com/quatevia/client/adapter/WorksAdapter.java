/*
 * Lists works with a send time and a title, and falls back to one placeholder row with a tip when
 * the data is empty. getCount returns 1 for no data and sets listNull, which getView reads to pick
 * either the placeholder or the content, so getCount must have run first. The placeholder height
 * is the list height given to setEmptyViewHeight, less the status bar height found in the
 * constructor.
 */
package com.quatevia.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.WorkBean;

import java.util.List;

public class WorksAdapter extends BaseAdapter {

	private Context mContext;
	private List<WorkBean> mDataList;
	// 空view的高度
	private int emptyHeight;
	// 状态栏高度
	private int statusBarHeight = 75;
	private int gapHeight;

	/**
	 * Written by getCount and read by getView to decide whether the single row is the placeholder.
	 */
	private boolean listNull = false;
	// 提示语
	private String mStr;

	@SuppressLint("InflateParams")
	public WorksAdapter(Context context, List<WorkBean> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		this.gapHeight = mContext.getResources().getDimensionPixelSize(R.dimen.list_divider_height);

		// 获取系统顶部状态栏高度
		int resourceId = mContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// A resource id of 0 means there is no such system dimension, and the initial value then
		// stays.
		if (resourceId > 0) {
			statusBarHeight = mContext.getResources().getDimensionPixelSize(
					resourceId);
		}
	}

	/**
	 * 设置空view高度
	 */

	public void setEmptyViewHeight(int listHeight) {
		// Example: a 1000 px list with a 75 px status bar gives a 925 px tip.
		emptyHeight = listHeight - statusBarHeight;
	}

	/**
	 * 设置提示文字
	 */

	public void setEmptycontent(String emptyString) {
		mStr = emptyString;
	}

	/**
	 * Fills the list held since construction instead of swapping it for the new one.
	 */
	public void resetList(List<WorkBean> dataList) {
		this.mDataList.clear();
		this.mDataList.addAll(dataList);
	}

	public void addMore(List<WorkBean> dataList) {
		this.mDataList.addAll(dataList);
	}

	@Override
	public int getCount() {

		// Example: null or empty data gives 1 with listNull true, and five works give 5.
		int count = mDataList != null ? mDataList.size() : 0;
		// 数据为空时显示空view
		if (count == 0) {
			listNull = true;
			return 1;
		} else {
			listNull = false;
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView;
		if (convertView == null) {
			hodlerView = new HodlerView();
			// Inflated with no parent, so the layout parameters declared on the XML root are not
			// applied.
			convertView = View.inflate(mContext, R.layout.works_item, null);
			hodlerView.worksTime = (TextView) convertView
					.findViewById(R.id.works_time);
			hodlerView.worksTile = (TextView) convertView
					.findViewById(R.id.works_title);
			hodlerView.txtTip = (TextView) convertView
					.findViewById(R.id.txt_no_data_item);
			hodlerView.line = convertView
					.findViewById(R.id.line);
			hodlerView.layRecom = convertView.findViewById(R.id.lay_content);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		// 空view时
		if (listNull) {
			if (!TextUtils.isEmpty(mStr)) {
				hodlerView.txtTip.setText(mStr);
			}
			hodlerView.txtTip.setHeight(emptyHeight);
			hodlerView.txtTip.setVisibility(View.VISIBLE);
			hodlerView.txtTip.setClickable(true);
			hodlerView.layRecom.setVisibility(View.GONE);
		} else {
			hodlerView.txtTip.setVisibility(View.GONE);
			hodlerView.layRecom.setVisibility(View.VISIBLE);
			
			// 最后一项不显示分割线
			if(position == mDataList.size() - 1){
				// Example: with 4 works only position 3 hides its divider, and the else branch
				// restores the divider on recycled views.
				hodlerView.line.setVisibility(View.GONE);
			} else {
				hodlerView.line.setVisibility(View.VISIBLE);
			}

			final WorkBean workBean = mDataList.get(position);
			// 时间
			hodlerView.worksTime.setText(workBean.getSendTime());
			hodlerView.worksTile.setText("");
			if (!TextUtils.isEmpty(workBean.getTitle())) {
				hodlerView.worksTile.setText(workBean.getTitle());
			}
		}
		return convertView;
	}


	class HodlerView {
		TextView worksTime;
		TextView worksTile;
		TextView txtTip;
		View layRecom;
		View line;
	}
}
