/*
 * Shows vouchers with their amount, minimum-trade rule and validity, styled by status. Status 0
 * gets a white background, the enabled dashed-line bitmap and a start-to-end date range, while any
 * other status gets a grey background, the disabled bitmap and an expired label. Both bitmaps are
 * made once in the constructor and shared by every row. clearLineBitmap recycles them, so rows
 * must no longer be drawn after it is called.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.VoucherBean;
import com.quatevia.client.view.DashedLine;

import java.util.List;

/**
 * 优惠券的adapter
 */
public class VoucherAdapter extends BaseAdapter {

	private List<VoucherBean> mDatas;
	private Context mContext;
	
	private DashedLine dashedLine;
	private Bitmap enabledLineBitmap,disabledLineBitmap;
	
	public VoucherAdapter(Context mContext, List<VoucherBean> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		
		// 虚线 宽和高
		int height = mContext.getResources().getDimensionPixelSize(R.dimen.voucher_height);
		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.voucher_padding);
		int width = mContext.getResources().getDimensionPixelSize(R.dimen.voucher_line_width);
		// The line spans the item height minus the padding at top and bottom; for example, a
		// height of 100 with padding 10 gives 80.
		int lineHeight = height - padding * 2;
		dashedLine = new DashedLine(mContext, width, lineHeight);
		enabledLineBitmap = dashedLine.getEnabledLineBitmap();
		disabledLineBitmap = dashedLine.getDisabledLineBitmap();
	}

	/**
	 * Fills the list held since construction, so the caller's list changes as well.
	 */
	public void resetList(List<VoucherBean> dataList) {
		this.mDatas.clear();
		this.mDatas.addAll(dataList);
	}
	
	@Override
	public int getCount() {
		return mDatas != null?mDatas.size():0;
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.voucher_item, null);
			holder.voucherMoney = (TextView) convertView.findViewById(R.id.voucher_money);
			holder.voucherRule = (TextView) convertView.findViewById(R.id.voucher_rule);
			holder.voucherTime = (TextView) convertView.findViewById(R.id.voucher_time);
			holder.layoutView = convertView.findViewById(R.id.layout_voucher_item);
			holder.voucherLine = (ImageView) convertView.findViewById(R.id.img_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		VoucherBean voucherBean = mDatas.get(position);
		holder.voucherMoney.setText(voucherBean.getAmount()+"");
		holder.voucherRule.setText("满"+voucherBean.getLowTrade() + "使用");
		// Every row sets both its time text and its style from the status, so a recycled view
		// never keeps the look of another voucher.
		if(voucherBean.getStatus() == 0){
			//未过期
			String strHtml = "<font color=\"#666666\">有效期: </font>"+voucherBean.getStartTime() + "至" +voucherBean.getEndTime();
			holder.voucherTime.setText(Html.fromHtml(strHtml));
		}else{
			//已过期
			holder.voucherTime.setText("已过期");
		}
		if(voucherBean.getStatus() == 0){
			holder.layoutView.setBackgroundColor(Color.WHITE);
			holder.voucherLine.setImageBitmap(enabledLineBitmap);
		}else{
			holder.layoutView.setBackgroundColor(0xffeeeeee);
			holder.voucherLine.setImageBitmap(disabledLineBitmap);
		}
		return convertView;
	}

	class ViewHolder{
		TextView voucherMoney;
		TextView voucherRule;
		TextView voucherTime;
		View layoutView;
		ImageView voucherLine;
	}
	
	/**
	 * Clears the DashedLine's data, then recycles each bitmap that exists; the fields still hold
	 * their references afterwards.
	 */
	public void clearLineBitmap(){
		dashedLine.clearData();
		if(enabledLineBitmap!=null)
			enabledLineBitmap.recycle();
		if(disabledLineBitmap!=null)
			disabledLineBitmap.recycle();
	}
}
