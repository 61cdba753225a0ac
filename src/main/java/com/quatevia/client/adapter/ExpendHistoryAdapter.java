/*
 * Shows spending-history records as rows of time, description and amount, the amount formatted by
 * CommonUtil with the currency unit appended. Rows are recycled through a holder kept in the view
 * tag, and resetList and addMore change the constructor's list in place without notifying
 * observers.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.ExpendHistoryBean;
import com.quatevia.client.util.CommonUtil;

import java.util.List;

/**
 * 消费记录适配器
 *
 */
public class ExpendHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<ExpendHistoryBean> mDataList;

	public ExpendHistoryAdapter(Context context, List<ExpendHistoryBean> list) {
		super();
		mContext = context;
		mDataList = list;
	}
	
	public void resetList(List<ExpendHistoryBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}

	public void addMore(List<ExpendHistoryBean> list) {
		mDataList.addAll(list);
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int positon) {
		return mDataList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView = null;
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = View.inflate(mContext, R.layout.expendhistory_item, null);
			hodlerView.expendTime = (TextView) convertView.findViewById(R.id.txt_time);
			hodlerView.expendContent = (TextView) convertView.findViewById(R.id.txt_content);
			hodlerView.expendMoney = (TextView) convertView.findViewById(R.id.txt_price);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final ExpendHistoryBean bean = mDataList.get(position);
		// Time and description are set on each bind, so a recycled row needs no reset first.
		hodlerView.expendTime.setText(bean.getCreateTime());
		hodlerView.expendContent.setText(bean.getInfo());
		// Type 0 gets a leading dash and any other type no sign; if getFormatMoney returns 12.50,
		// type 0 shows "—12.50元" and other types "12.50元".
		if(bean.getType()==0){
			hodlerView.expendMoney.setText("—"+CommonUtil.getFormatMoney(bean.getMoney())+"元");
		}else{
			hodlerView.expendMoney.setText(CommonUtil.getFormatMoney(bean.getMoney())+"元");
		}
		
		return convertView;
	}

	/**
	 * Caches the three text views so getView does not look them up again.
	 */
	class HodlerView {
		TextView expendTime;
		TextView expendContent;
		TextView expendMoney;
	}
}
