/*
 * Feeds a list of environments, each shown with its name and URL, with a check mark on one
 * selected row. mSelectPos starts at 0, so the first row is checked until setSelectPos is called,
 * and getView compares each position with it. Rows reuse their views through a ViewHolder kept in
 * the view's tag.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.EnvBean;

import java.util.List;

/**
 * 选择环境的adapter
 */
public class EnvAdapter extends BaseAdapter {

	private List<EnvBean> mDatas;
	private Context mContext;
	private int mSelectPos = 0;

	public EnvAdapter(Context mContext, List<EnvBean> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
	}

	/**
	 * Marks the row as chosen and redraws the list.
	 */
	public void setSelectPos(int pos) {
		this.mSelectPos = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is given; its holder is stored so later
		// reuse skips the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.env_item_layout, null);
			holder.envName = (TextView) convertView.findViewById(R.id.env_name);
			holder.envUrl = (TextView) convertView.findViewById(R.id.env_url);
			holder.imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EnvBean envBean = mDatas.get(position);
		holder.envName.setText(envBean.getUserName());
		holder.envUrl.setText(envBean.getUrl());
		// Both branches set an image because a recycled row may still carry the other mark.
		if (position == mSelectPos) {
			holder.imgSelected.setImageResource(R.drawable.check_true);
		} else {
			holder.imgSelected.setImageResource(R.drawable.check_false);
		}
		return convertView;
	}

	/**
	 * The holder caches the three child views of one row.
	 */
	class ViewHolder {
		TextView envName;
		TextView envUrl;
		ImageView imgSelected;
	}
}
