/*
 * Shows EngineerBean rows with avatar, nickname, address, counts and introduction. When the list
 * is empty, it shows one tip row that fills the list instead. getCount sets the listNull flag and
 * getView reads it, so getView relies on getCount having run for the current data, as a ListView
 * does before it asks for rows. setEmptyViewHeight must be called before the tip row is shown, or
 * the tip row gets a height of zero.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.util.EImageLoader;

import java.util.List;

public class RecommendAdapter extends BaseAdapter{
	private Context mContext;
	private List<EngineerBean> mDataList;
	/**
	 * Shared state: getCount writes it and getView reads it to choose between the tip row and a
	 * data row.
	 */
	private boolean listNull = false;
	/**
	 * Pixel height of the tip row. It stays 0 until setEmptyViewHeight is called.
	 */
	private int emptyHeight;
	private int gapHeight;
	/**
	 * Fallback in pixels, kept when the system has no status_bar_height dimension.
	 */
	private int statusBarHeight = 75;
	
	class HodlerView{
		ImageView headerImg;
		TextView nickName;
		TextView address;
		TextView transactionNum;
		TextView commentNum;
		TextView introduction;
		
		View gap;
		
		TextView txtTip;
		View layRecom;
	}
	
	public RecommendAdapter(Context mContext, List<EngineerBean> mDataList) {
		super();
		this.mContext = mContext;
		this.mDataList = mDataList;
		gapHeight = mContext.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
		
		// getIdentifier returns 0 when the resource does not exist, so the check keeps the
		// fallback in that case.
		int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
	}
	
	/**
	 * Example: a list height of 1200 px, a gap of 2 px and a status bar of 75 px give a tip row of
	 * 1200 - 2 - 75 = 1123 px.
	 */
	public void setEmptyViewHeight(int listViewHeight){
		/*空数据时高度*/
		emptyHeight = listViewHeight-gapHeight-statusBarHeight;
	}
	
	/*刷新或首次刷新列表*/
	public void resetList(List<EngineerBean> list){
		this.mDataList.clear();
		this.mDataList.addAll(list);
	}
	
	/*加载更多*/
	public void addMore(List<EngineerBean> list){
		this.mDataList.addAll(list);
	}
	

	@Override
	public int getCount() {
		int size = 0;
		if(mDataList!=null){
			size = mDataList.size();
		}
		
		// An empty or null list still reports one row, so the tip row can be drawn.
		if(size == 0){
			listNull = true;
			size = 1;
		}else{
			listNull = false;
		}
		
		return size;
	}

	@Override
	public EngineerBean getItem(int position) {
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
			// Inflates without a parent, so layout params from the root of the item layout are not
			// applied.
			convertView = View.inflate(mContext, R.layout.recommend_daren_item, null);
			
			hodlerView.headerImg = (ImageView) convertView.findViewById(R.id.user_img);
			hodlerView.nickName = (TextView) convertView.findViewById(R.id.nick_name);
			hodlerView.address = (TextView) convertView.findViewById(R.id.daren_address);
			hodlerView.transactionNum = (TextView) convertView.findViewById(R.id.transaction_num);
			hodlerView.commentNum = (TextView) convertView.findViewById(R.id.good_comment);
			hodlerView.introduction = (TextView) convertView.findViewById(R.id.user_introduction);
			hodlerView.layRecom = convertView.findViewById(R.id.layout_recom_eng);
			hodlerView.txtTip = (TextView) convertView.findViewById(R.id.txt_no_data);
			hodlerView.gap = convertView.findViewById(R.id.list_gap);
			
			convertView.setTag(hodlerView);
		}else{
			hodlerView = (HodlerView) convertView.getTag();
		}
		
		// Placeholder case: only position 0 exists, and no bean is read.
		if(listNull){
			hodlerView.txtTip.setHeight(emptyHeight);
			hodlerView.txtTip.setVisibility(View.VISIBLE);
			hodlerView.txtTip.setClickable(true);
			hodlerView.layRecom.setVisibility(View.GONE);
			hodlerView.gap.setVisibility(View.GONE);
		}else{
			// Data rows set all three visibilities because a recycled view may come from the tip
			// row.
			hodlerView.txtTip.setVisibility(View.GONE);
			hodlerView.layRecom.setVisibility(View.VISIBLE);
			hodlerView.gap.setVisibility(View.VISIBLE);
			
			EngineerBean engineerBean = mDataList.get(position);
			
			// Shows the default logo before any image load, so a recycled row does not keep an old
			// avatar.
			hodlerView.headerImg.setImageResource(R.drawable.client_default_logo);
			if(!TextUtils.isEmpty(engineerBean.getHeadImage())){
				EImageLoader.getImageLoader(mContext).displayImage(engineerBean.getHeadImage(), hodlerView.headerImg);
			}
			
			hodlerView.nickName.setText("");
			if(!TextUtils.isEmpty(engineerBean.getNickname())){
				hodlerView.nickName.setText(engineerBean.getNickname());
			}
			
			hodlerView.address.setText("");
			if(!TextUtils.isEmpty(engineerBean.getAddress())){
				hodlerView.address.setText(engineerBean.getAddress());
			}
			
			// Appending an empty string turns the value into a String, so a numeric value is shown
			// as text and is not taken as a resource id.
			hodlerView.transactionNum.setText(engineerBean.getVolume()+"");
			hodlerView.commentNum.setText(engineerBean.getPraise()+"");
			
			hodlerView.introduction.setText("");
			if(!TextUtils.isEmpty(engineerBean.getIntroduction())){
				hodlerView.introduction.setText(engineerBean.getIntroduction());
			}
		}
		
		return convertView;
	}

}
