/*
 * Binds FourOrderBean orders to rows showing order time, a status label, the description and, for
 * some statuses, a price. Status codes 6 to 11 are mapped to labels in setOrderState and to price
 * visibility in setPrice; other codes get an empty label. Only status 9 shows a cancel button,
 * which passes the row's bean to the OnCancelRefundListener. updateReimburseState removes a bean
 * and refreshes the list.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.FourOrderBean;

import java.util.List;

public class OthersAdapter extends BaseAdapter {
    private Context mContext;
    private List<FourOrderBean> mDataList;

    public void setCancelRefundListener(OnCancelRefundListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    /**
     * Must be set through setCancelRefundListener before a cancel button is tapped, since the
     * click calls it directly.
     */
    private OnCancelRefundListener mCancelListener;
    public OthersAdapter(Context context, List<FourOrderBean> list) {
        mContext = context;
        mDataList = list;
    }

    /**
     * The caller must call notifyDataSetChanged after this method or after addMore; only
     * updateReimburseState refreshes by itself.
     */
    public void resetList(List<FourOrderBean> list) {
        mDataList.clear();
        mDataList.addAll(list);
    }

    public void addMore(List<FourOrderBean> list) {
        mDataList.addAll(list);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HodlerView hodlerView = null;
        if (convertView == null) {
            hodlerView = new HodlerView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.others_item_layout, parent, false);
            hodlerView.orderTime = (TextView) convertView.findViewById(R.id.other_time);
            hodlerView.state = (TextView) convertView.findViewById(R.id.other_state);
            hodlerView.description = (TextView) convertView.findViewById(R.id.problem);
            hodlerView.confirmPrice = (TextView) convertView.findViewById(R.id.confirm_price);
            hodlerView.layCancelRefund = convertView.findViewById(R.id.layout_cancel_refund);
            hodlerView.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel_refund);
            convertView.setTag(hodlerView);
        } else {
            hodlerView = (HodlerView) convertView.getTag();
        }
        final FourOrderBean bean = mDataList.get(position);
        // 设置信息
        hodlerView.orderTime.setText("");
        if (!TextUtils.isEmpty(bean.getOrderTime())) {
            hodlerView.orderTime.setText(bean.getOrderTime());
        }
        setOrderState(hodlerView.state, bean);
        hodlerView.description.setText("");
        if (!TextUtils.isEmpty(bean.getDescription())) {
            hodlerView.description.setText(bean.getDescription());
        }
        setPrice(hodlerView.confirmPrice, bean);

		// 只有退款申请中(9)的订单才有撤消按钮
             if(9  == bean.getStatus())   {   
			hodlerView.layCancelRefund.setVisibility(View.VISIBLE);
			// Each bind sets a new listener, so the button always cancels the order currently
			// shown in this row.
			hodlerView.btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCancelListener.onCancel(bean);
				}
			});
		}  else  {  
			// Hidden for every other status so a recycled row from a status-9 order does not keep
			// the button.
			hodlerView.layCancelRefund.setVisibility(View.GONE);
		}

        return convertView;
    }

    /**
     * Statuses 6 and 7 hide the price. Statuses 8 to 11 show it with a yuan sign, so a price of
     * 120 shows "￥120". Any other status only clears the text.
     */
    private void setPrice(TextView confirmPrice, FourOrderBean bean) {
        // 订单状态 6、7不显示价格，8-11显示价格
        int state = bean.getStatus();
        confirmPrice.setText("");
        switch (state) {
        case 6:
        case 7:
            confirmPrice.setVisibility(View.GONE);
            break;
        case 8:
        case 9:
        case 10:
        case 11:
            confirmPrice.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(bean.getPrice()+"")) {
                confirmPrice.setText("￥" + bean.getPrice());
            }
            break;
        default:
            break;
        }
    }

    private void setOrderState(TextView txtState, FourOrderBean bean) {
        // 订单状态 6/7-项目取消 8-托管佣金超时 9-退款申请中 10-已完成退款 11-退款已确认
        int state = bean.getStatus();
		 // Starts empty so a status outside 6 to 11 shows a blank label.
		 String strState = "";
		 switch (state) { 
		 case 6: 
		 case 7:
		     strState = "项目取消"; 
		     break; 
         case 8:    
             strState = "托管佣金超时";    
             break;    
		 case 9: 
		     strState = "退款申请中";
			 break;
		 case 10:
			 strState = "已完成退款";
			 break;
         case 11:    
             strState = "退款已确认";    
             break;
		 default: 
		     break; 
		 }
        txtState.setText(strState);
    }

    /**
     * Removes the first element equal to the bean, as List.remove(Object) does, then refreshes. If
     * the bean is not in the list, nothing is removed but the list still redraws.
     */
    public void updateReimburseState(FourOrderBean bean) {
        mDataList.remove(bean);
        notifyDataSetChanged();
    }
    public  interface  OnCancelRefundListener {
        void  onCancel(FourOrderBean bean);
    }

    /**
     * Cached child views of one order row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class HodlerView {
        // 订单时间
        TextView orderTime;
        // 订单状态
        TextView state;
        // 问题描述
        TextView description;
        // 实际工程佣金
        TextView confirmPrice;

        View layCancelRefund;
        Button btnCancel;
    }
}
