/*
 * Shows one tag cell per IndustryTagBean and keeps a parallel list of booleans for each tag's
 * selected state, which is reset to all false whenever the data is set. A click flips that state,
 * updates the cell's selected flag and reports the change to OnSelectListener, whose
 * getSelectCount caps new selections at three.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quatevia.client.R;
import com.quatevia.client.bean.IndustryTagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情标签list适配器
 */
public class TagGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<IndustryTagBean> mDataList;
	private OnSelectListener mListener;
	/**
	 * Passed back unchanged as parentPosition in each onSelect call.
	 */
	private int mPosition;
	// 标签的选择状态
	private List<Boolean> mSelectList;

	public TagGridAdapter(Context context, List<IndustryTagBean> dataList,
			int position, OnSelectListener listener) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mPosition = position;
		this.mListener = listener;
		this.mInflater = LayoutInflater.from(mContext);
		initSelectList();
	}

	/**
	 * Must run after any data change so that the state list matches mDataList in size and the
	 * indexes used in getView stay in range.
	 */
	public void initSelectList() {
		if (mSelectList == null) {
			mSelectList = new ArrayList<Boolean>();
		} else {
			mSelectList.clear();
		}
		for (int i = 0; i < mDataList.size(); i++) {
			mSelectList.add(false);
		}
	}

	/**
	 * Fills the list held since construction, so the caller's list changes too, and all selections
	 * are cleared.
	 */
	public void resetList(List<IndustryTagBean> dataList) {
		this.mDataList.clear();
		this.mDataList.addAll(dataList);
		initSelectList();
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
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
		final HodlerView hodlerView;
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = mInflater.inflate(R.layout.need_tag_item, parent,
					false);
			hodlerView.tagName = (TextView) convertView
					.findViewById(R.id.need_tag_name);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}
		final IndustryTagBean bean = mDataList.get(position);
		hodlerView.tagName.setText(bean.getTagName());
		// Needed on each bind because a recycled view keeps the selected flag of the tag it showed
		// before.
		setTagViewBackGround(hodlerView.tagName, position);

		final TextView txtView = hodlerView.tagName;
		final int pos = position;
		// When the listener counts three tags, tapping an unselected tag only shows a toast, while
		// tapping a selected one still deselects it.
		hodlerView.tagName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 如果当前是取消选择，则可以执行取消操作
				if (!mSelectList.get(pos)
						&& mListener.getSelectCount() == 3) {
					Toast.makeText(mContext, "最多只能选择3个标签！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (mListener != null) {
					// The listener receives the new state: true on select and false on deselect.
					mSelectList.set(pos, !mSelectList.get(pos));
					setTagViewBackGround(txtView, pos);
					mListener.onSelect(bean, mPosition, mSelectList.get(pos));
				}
			}
		});
		return convertView;

	}

	private void setTagViewBackGround(TextView txtView, int pos) {
		if (mSelectList.get(pos)) {
			txtView.setSelected(true);
		} else {
			txtView.setSelected(false);
		}
	}

	class HodlerView {
		TextView tagName;
	}

	public interface OnSelectListener {

		/**
		 * 选中或取消选中一个标签
		 */

		public abstract void onSelect(IndustryTagBean bean, int parentPosition,
				boolean selectSate);
		
		

		/**
		 * 获取选中的数量
		 */
		
		public int getSelectCount();
		
		
	}
}
