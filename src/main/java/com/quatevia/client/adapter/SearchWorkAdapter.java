/*
 * Binds a caller-supplied list of WorkBean to search result rows of title and description, with
 * the two TextViews cached in a holder tag.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.WorkBean;

import java.util.List;

public class SearchWorkAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Shared with the caller. resetList changes it in place and does not notify the list view.
	 */
	private List<WorkBean> mDataList;

	public SearchWorkAdapter(Context context, List<WorkBean> dataList) {
		super();
		mContext = context;
		this.mDataList = dataList;
	}

	/*刷新或首次刷新列表*/
	public void resetList(List<WorkBean> list){
		// Clearing first means passing the adapter's own list would leave it empty.
		this.mDataList.clear();
		this.mDataList.addAll(list);
	}
	
	@Override
	public int getCount() {
		return mDataList!=null?mDataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView = null;
		if(convertView == null){
			hodlerView = new HodlerView();
			convertView = View.inflate(this.mContext, R.layout.result_work_item, null);
			
			hodlerView.title = (TextView) convertView.findViewById(R.id.search_work_title);
			hodlerView.description = (TextView) convertView.findViewById(R.id.search_work_desc);
			
			convertView.setTag(hodlerView);
		}else{
			hodlerView = (HodlerView) convertView.getTag();
		}
		
		WorkBean workBean = mDataList.get(position);
		hodlerView.title.setText(workBean.getTitle());
		// The description field shows the bean's getContent1 value.
		hodlerView.description.setText(workBean.getContent1());
		
		return convertView;
	}
	
	class HodlerView{
		TextView title;
		TextView description;
	}

}
