/*
 * Shows OfferBean rows with a two-digit index, title, price range, description, address and a talk
 * button. When the list is empty, it shows one tip row instead. getCount sets listNull and getView
 * reads it, so the tip row's height and text must be set through setEmptyViewHeight and
 * setEmptycontent before an empty list is shown. A talk click passes the row's bean to the
 * TalkListener given to the constructor.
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

public class ServiceAdapter extends BaseAdapter{
	private Context mContext;
	private List<OfferBean> mDataList;
	private TalkListener mListener;
	private boolean listNull = false;
	/**
	 * Optional text for the tip row. When it is null or empty, the tip keeps whatever text its
	 * layout already has.
	 */
	private String mStr;
	private int emptyHeight;
	private int gapHeight;
	/**
	 * Fallback in pixels, used when the system status bar dimension is not found.
	 */
	private int statusBarHeight = 75;
	
	
	public interface TalkListener{
		/**
		 * Receives the offer whose talk button was clicked.
		 */
		public void talk(OfferBean bean);
	}
	
	class HodlerView{
		TextView serviceNum;
		TextView address;
		TextView serviceTitle;
		TextView servicePrice;
		TextView description;
		TextView btnTalk;
		
		TextView txtTip;
		View nullView;
		View layRecom;
	}

	public ServiceAdapter(Context context,List<OfferBean> dataList,TalkListener listener) {
		super();
		mContext = context;
		this.mDataList = dataList;
		mListener = listener;
		gapHeight = mContext.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
        
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
	}
	
	public void setEmptyViewHeight(int listViewHeight){
		// Only the status bar is subtracted here. Example: 1200 px - 75 px gives 1125 px.
		emptyHeight = listViewHeight-statusBarHeight;
	}
	
	public void setEmptycontent(String emptyString){
		mStr = emptyString;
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
		
		// An empty or null list reports one row, which getView draws as the tip row.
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
			convertView = View.inflate(mContext, R.layout.service_item, null);
			
			hodlerView.serviceNum = (TextView) convertView.findViewById(R.id.service_number);
			hodlerView.address = (TextView) convertView.findViewById(R.id.service_address);
			hodlerView.serviceTitle = (TextView) convertView.findViewById(R.id.service_title);
			hodlerView.servicePrice = (TextView) convertView.findViewById(R.id.service_price);
			hodlerView.description = (TextView) convertView.findViewById(R.id.service_content);
			hodlerView.btnTalk = (TextView) convertView.findViewById(R.id.btn_discuss);
			hodlerView.txtTip = (TextView) convertView.findViewById(R.id.txt_no_data_item);
			hodlerView.nullView = convertView.findViewById(R.id.null_view);
			hodlerView.layRecom = convertView.findViewById(R.id.lay_content);
			
			convertView.setTag(hodlerView);
		}else{
			hodlerView = (HodlerView) convertView.getTag();
		}
		
		if(listNull){
			// Sets the text only when mStr has content. Otherwise the view's current text stays.
			if(!TextUtils.isEmpty(mStr)){
				hodlerView.txtTip.setText(mStr);
			}
			hodlerView.txtTip.setHeight(emptyHeight);
			hodlerView.txtTip.setVisibility(View.VISIBLE);
			hodlerView.txtTip.setClickable(true);
			hodlerView.layRecom.setVisibility(View.GONE);
			hodlerView.nullView.setVisibility(View.GONE);
		}else{
			// Data rows reset the visibilities, because a recycled view may have been the tip row.
			hodlerView.txtTip.setVisibility(View.GONE);
			hodlerView.layRecom.setVisibility(View.VISIBLE);
			hodlerView.nullView.setVisibility(View.VISIBLE);
			
			final OfferBean offerBean = mDataList.get(position);
			
			// Pads one-digit numbers to two digits: position 0 shows "01", position 8 shows "09",
			// and position 9 shows "10".
			if(position >= 9){
				hodlerView.serviceNum.setText((position+1)+"");
			}else{
				hodlerView.serviceNum.setText("0"+(position+1));
			}
			
			// Overrides the VISIBLE set above, so the spacer view is hidden only above the first
			// row.
			if(position != 0){
				hodlerView.nullView.setVisibility(View.VISIBLE);
			}else{
				hodlerView.nullView.setVisibility(View.GONE);
			}
			hodlerView.serviceTitle.setText("");
			if(!TextUtils.isEmpty(offerBean.getOfferTitle())){
				hodlerView.serviceTitle.setText(offerBean.getOfferTitle());
			}
			
			// Example: a minimum of 100 and a maximum of 300 give "服务报价：100-300".
			hodlerView.servicePrice.setText("服务报价："+offerBean.getMinPrice()+"-"+offerBean.getMaxPrice());
			
			hodlerView.description.setText("");
			if(!TextUtils.isEmpty(offerBean.getOfferDescription())){
				hodlerView.description.setText(offerBean.getOfferDescription());
			}
			
			hodlerView.address.setText("");
 			if(!TextUtils.isEmpty(offerBean.getAddress())){
				hodlerView.address.setText(offerBean.getAddress());
			}
			
			// The listener is replaced on every bind and called without a null check, so a
			// non-null TalkListener must be supplied before the button can be clicked.
			hodlerView.btnTalk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.talk(offerBean);
				}
			});
		}
		
		
		return convertView;
	}

}
