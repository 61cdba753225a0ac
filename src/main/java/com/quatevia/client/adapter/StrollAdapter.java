/*
 * Shows OfferBean rows with a title, price range, description and address. When the list is empty,
 * it shows one tip row instead. getCount sets the shared listNull flag and getView reads it to
 * choose the row form, and setEmptyViewHeight must be called first or the tip row gets a height of
 * zero. resetList and addMore change the caller's list in place and do not notify the list view.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.OfferBean;

import java.util.List;

/**
 * 找找看adapter
 * 
 */

public class StrollAdapter extends BaseAdapter {
	private Context mContext;
	private List<OfferBean> mDataList;
	private boolean listNull = false;
	/**
	 * Tip row height in pixels. It stays 0 until setEmptyViewHeight is called.
	 */
	private int emptyHeight;
	/**
	 * Fallback in pixels, kept when the system has no status_bar_height dimension.
	 */
	private int statusBarHeight = 75;
	
	public StrollAdapter(Context context,List<OfferBean> list) {
		super();
		this.mContext = context;
		this.mDataList = list;
		
		// A result of 0 means the dimension does not exist, and the fallback is kept.
		int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
	}
	
	/**
	 * Example: a list height of 1000 px with a 75 px status bar gives a tip row of 925 px.
	 */
	public void setEmptyViewHeight(int listViewHeight){
		/*空数据高度*/
		emptyHeight = listViewHeight-statusBarHeight;
	}
	
	/*刷新或首次刷新列表*/
	public void resetList(List<OfferBean> list){
		this.mDataList.clear();
		this.mDataList.addAll(list);
	}
	
	/*加载更多*/
	public void addMore(List<OfferBean> list){
		this.mDataList.addAll(list);
	}

	@Override
	public int getCount() {
		int size = 0;
		if(mDataList!=null){
			size = mDataList.size();
		}
		
		// An empty list still yields one row, which getView turns into the tip row.
		if(size == 0){
			listNull = true;
			size = 1;
		}else{
			listNull = false;
		}
		return size;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView = null;
		if(convertView == null){
			hodlerView = new HodlerView();
			convertView = View.inflate(mContext, R.layout.stroll_item2, null);
			
			hodlerView.title = (TextView) convertView.findViewById(R.id.service_title);
			hodlerView.price = (TextView) convertView.findViewById(R.id.service_price);
			hodlerView.description = (TextView) convertView.findViewById(R.id.service_description);
			hodlerView.address = (TextView) convertView.findViewById(R.id.service_address);
			hodlerView.spaceView = convertView.findViewById(R.id.view1);
			hodlerView.layRecom = convertView.findViewById(R.id.lay_stroll_item);
			hodlerView.txtTip = (TextView) convertView.findViewById(R.id.txt_no_data);
			
			convertView.setTag(hodlerView);
		}else{
			hodlerView = (HodlerView) convertView.getTag();
		}
		
		// Placeholder branch: position 0 only, and no bean is read.
		if(listNull){
			hodlerView.txtTip.setHeight(emptyHeight);
			hodlerView.txtTip.setVisibility(View.VISIBLE);
			hodlerView.txtTip.setClickable(true);
			hodlerView.layRecom.setVisibility(View.GONE);
			hodlerView.spaceView.setVisibility(View.GONE);
		}else{
			// Restores data-row visibilities, because a recycled view may have been the tip row.
			hodlerView.txtTip.setVisibility(View.GONE);
			hodlerView.layRecom.setVisibility(View.VISIBLE);
			hodlerView.spaceView.setVisibility(View.VISIBLE);
			
			OfferBean offerBean = mDataList.get(position);
			
			// Hides the spacer above the first row only, overriding the VISIBLE set just before.
			if(position == 0){
				hodlerView.spaceView.setVisibility(View.GONE);
			}else{
				hodlerView.spaceView.setVisibility(View.VISIBLE);
			}
			
			hodlerView.title.setText("");
			if(!TextUtils.isEmpty(offerBean.getOfferTitle())){
				hodlerView.title.setText(offerBean.getOfferTitle());
			}
			
			hodlerView.price.setText("");
			if(!TextUtils.isEmpty(offerBean.getMinPrice()+"")&&!TextUtils.isEmpty(offerBean.getMaxPrice()+"")){
				// Example: a minimum of 50 and a maximum of 80 give "收费：50-80".
				hodlerView.price.setText("收费："+offerBean.getMinPrice()+"-"+offerBean.getMaxPrice());
			}
			
			hodlerView.description.setText("");
			if(!TextUtils.isEmpty(offerBean.getOfferDescription())){
				hodlerView.description.setText(offerBean.getOfferDescription());
			}
			
			hodlerView.address.setText("");
			if(!TextUtils.isEmpty(offerBean.getAddress())){
				hodlerView.address.setText(offerBean.getAddress());
			}
		}
		
		return convertView;
	}
	
	/**
	 * Row view cache kept in each row's tag.
	 */
	public class HodlerView{
		TextView title;
		TextView price;
		TextView description;
		TextView address;
		View spaceView;
		
		View layRecom;
		TextView txtTip;
	}

}
