/*
 * Shows orders awaiting delivery (status 2) or awaiting acceptance (status 3) as ListView rows,
 * and passes refund and acceptance taps to an OnDeliveListener supplied by the host. getView fills
 * the plain fields and delegates the status-dependent parts to setOrderState, setNewChatMsgFlag
 * and setDeliveryOrRefundLayout. updateItemCountdown reuses the last two helpers on the holders of
 * the rows on screen, so countdowns and message flags change without a full rebind. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.util.DateTimeUtils;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.PushMsgManager;

import java.util.List;

/**
 * 待交付、待验收订单适配器
 */
public class DeliveryAdapter extends BaseAdapter {
	private Context mContext;
	private List<FourOrderBean> mDataList;
	/**
	 * Receives the refund and acceptance taps; set once in the constructor.
	 */
	private OnDeliveListener mListener;

	public DeliveryAdapter(Context context, List<FourOrderBean> list,
			OnDeliveListener listener) {
		super();
		mContext = context;
		mDataList = list;
		mListener = listener;
	}

	/**
	 * Returns the live backing list, so changes made through it alter what the adapter shows.
	 */
	public List<FourOrderBean> getDataList() {
		return mDataList;
	}

	/**
	 * Refills the constructor's list in place; observers are not notified here.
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
			// Inflating against the parent with attachToRoot false keeps the item layout's own
			// layout params while the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.delivery_item_layout, parent, false);
			hodlerView.orderTime = (TextView) convertView
					.findViewById(R.id.order_time);
			hodlerView.state = (TextView) convertView
					.findViewById(R.id.order_status);
			hodlerView.newMsgFlag = (ImageView) convertView
					.findViewById(R.id.img_new_msg_flag);
			hodlerView.description = (TextView) convertView
					.findViewById(R.id.order_problem);
			hodlerView.confirmPrice = (TextView) convertView
					.findViewById(R.id.confirm_price);
			hodlerView.headPic = (ImageView) convertView
					.findViewById(R.id.engineer_head_pic);
			hodlerView.nick = (TextView) convertView.findViewById(R.id.nick);
			hodlerView.phone = (TextView) convertView.findViewById(R.id.engineer_phone);
			hodlerView.layDelivery = convertView.findViewById(R.id.lay_delivery);
			hodlerView.deliverTime = (TextView) convertView.findViewById(R.id.diliver_time);
			hodlerView.btnRefund1 = (Button) convertView.findViewById(R.id.btn_refund1);
			hodlerView.checkedView = convertView.findViewById(R.id.lay_accept);
			hodlerView.acceptedCountdown = (TextView) convertView.findViewById(R.id.accept_countdown);
			hodlerView.btnRefund2 = (Button) convertView.findViewById(R.id.btn_refund2);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final FourOrderBean bean = mDataList.get(position);
		hodlerView.orderTime.setText("");
		if (!TextUtils.isEmpty(bean.getOrderTime())) {
			hodlerView.orderTime.setText(bean.getOrderTime());
		}

		setOrderState(hodlerView.state, bean);
		setNewChatMsgFlag(hodlerView.newMsgFlag, bean);

		hodlerView.description.setText("");
		if (!TextUtils.isEmpty(bean.getDescription())) {
			hodlerView.description.setText(bean.getDescription());
		}

		hodlerView.confirmPrice.setText("￥" + bean.getConfirmPrice());
		// The default avatar is set first so a recycled row never shows another engineer's
		// picture.
		hodlerView.headPic.setImageResource(R.drawable.client_default_logo);
		if (!TextUtils.isEmpty(bean.getHeadImage())) {
			EImageLoader.getImageLoader(mContext).displayImage(
					bean.getHeadImage(), hodlerView.headPic);
		}
		// A new listener is attached on each bind so the captured bean matches the order now in
		// this recycled row; a tap opens that engineer's profile.
		hodlerView.headPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.gotoEngineerInfoActivity(mContext,
						bean.getEngineerId());
			}
		});

		hodlerView.nick.setText("");
		if (!TextUtils.isEmpty(bean.getNickname())) {
			hodlerView.nick.setText(bean.getNickname());
		}
		hodlerView.phone.setText("");
		if (!TextUtils.isEmpty(bean.getPhone())) {
			hodlerView.phone.setText(bean.getPhone());
		}
		// Runs on each bind because the visible block and the button handlers depend on this
		// order's status.
		setDeliveryOrRefundLayout(hodlerView, bean);

		return convertView;
	}

	/**
	 * 设置和订单交互新消息标志
	 * 
	 * @param imgView
	 * @param bean
	 */
	private void setNewChatMsgFlag(ImageView imgView, FourOrderBean bean) {
		// Hidden by default so a recycled row does not keep a flag from another order.
		imgView.setVisibility(View.GONE);
		// Only orders with status 3 can show the flag: the push-message map is looked up by order
		// id, and the flag appears when that order's list contains "finishdelivery".
		if (bean.getStatus() == 3) {
			List<String> pushList = PushMsgManager.getInstance().getMsgMap()
					.get(bean.getOrderId());
			if (pushList != null
					&& pushList
							.contains("finishdelivery")) {
				imgView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更新可见条目的倒计时和新消息标志
	 * 
	 * @param refreshListView
	 */
	public void updateItemCountdown(PullToRefreshListView refreshListView) {
		if (refreshListView != null) {
			ListView listview = refreshListView.getRefreshableView();
			// Only rows on screen are touched; with first 4 and last 7, positions 4 to 7 are
			// visited and mapped to children 0 to 3 through i - start.
			int start = listview.getFirstVisiblePosition();
			int end = listview.getLastVisiblePosition();
			for (int i = start; i <= end; i++) {
				FourOrderBean bean = (FourOrderBean) listview
						.getItemAtPosition(i);
				if (bean != null) {
					View view = listview.getChildAt(i - start);
					Object object = view.getTag();
					// Children whose tag is not this adapter's holder are skipped.
					if (object instanceof HodlerView) {
						HodlerView vh = (HodlerView) object;
						// The countdown text is read from the bean, so the caller must update each
						// bean's countdown before calling for the display to change.
						setDeliveryOrRefundLayout(vh, bean);
						setNewChatMsgFlag(vh.newMsgFlag, bean);
					}
				}
			}
		}
	}

	/**
	 * Status 2 and 3 each get a fixed label; any other status clears the text.
	 */
	private void setOrderState(TextView txtState, FourOrderBean bean) {
		String strState = "";
		int state = bean.getStatus();
		switch (state) {
		case 2:
			strState = "\u5f85\u4ea4\u4ed8";
			break;
		case 3:
			strState = "\u5f85\u9a8c\u6536";
			break;
		}
		txtState.setText(strState);
	}
	
	
	/**
	 * Status 3 shows the delivery block with delivery time and acceptance countdown, hides the
	 * second refund button and wires the first one and the accept view. Status 2 hides the block
	 * and shows and wires the second refund button. Any other status leaves visibility and
	 * listeners as the row last had them.
	 */
	private void setDeliveryOrRefundLayout(HodlerView hView,FourOrderBean bean){
		int state = bean.getStatus();
		if (state == 3) {
			hView.layDelivery.setVisibility(View.VISIBLE);
			hView.btnRefund2.setVisibility(View.GONE);
			hView.deliverTime.setText("交付时间：" + bean.getWaitCheckTime());
			hView.acceptedCountdown.setText(DateTimeUtils
					.getCountdownTime(bean.getWaitCheckCountdown()));
			// 申请退款
			hView.btnRefund1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onApplyRefund(bean);
				}
			});
			// 验收
			hView.checkedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An accept tap does nothing when no listener was given.
					if (mListener != null) {
						mListener.onChecked(bean);
					}
				}
			});
		} else if (state == 2) {
			hView.layDelivery.setVisibility(View.GONE);
			hView.btnRefund2.setVisibility(View.VISIBLE);
			hView.btnRefund2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onApplyRefund(bean);
				}
			});
		}
	}

	/**
	 * Caches the row's child views; the delivery and refund views are shown or hidden by order
	 * status.
	 */
	class HodlerView {
		TextView orderTime;
		TextView state;
		ImageView newMsgFlag;
		TextView description;
		TextView confirmPrice;
		ImageView headPic;
		TextView nick;
		TextView phone;
		/* 待验收布局 */
		View layDelivery;
		TextView deliverTime;
		TextView acceptedCountdown;
		Button btnRefund1, btnRefund2;
		View checkedView;
	}

	/**
	 * Implemented by the host to carry out the refund request or the acceptance for the tapped
	 * order.
	 */
	public interface OnDeliveListener {
		public void onApplyRefund(FourOrderBean bean);

		public void onChecked(FourOrderBean bean);
	}
}
