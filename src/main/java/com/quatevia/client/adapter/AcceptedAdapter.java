package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.util.EImageLoader;

import java.util.List;

/**
 * Lists orders in status 4 (待评价) or 5 (已评价). The list passed in is kept and changed in place by
 * resetList and addMore, not copied.
 */
public class AcceptedAdapter extends BaseAdapter {
	private Context mContext;
	private List<FourOrderBean> mDataList;
	private OnCommentListener mListener;

	public interface OnCommentListener {
		public void onComment(FourOrderBean bean);
	}

	public AcceptedAdapter(Context context, List<FourOrderBean> list, OnCommentListener listener) {
		super();
		mContext = context;
		mDataList = list;
		mListener = listener;
	}

	/**
	 * Neither method calls notifyDataSetChanged, so the caller must. Passing the adapter's own
	 * list here empties it, because clear runs before addAll.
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
		final HodlerView hodlerView;
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.acceptanced_item_layout, parent, false);
			hodlerView.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			hodlerView.state = (TextView) convertView.findViewById(R.id.order_status);
			hodlerView.description = (TextView) convertView.findViewById(R.id.order_problem);
			hodlerView.confirmPrice = (TextView) convertView.findViewById(R.id.confirm_price);

			hodlerView.headPic = (ImageView) convertView.findViewById(R.id.engineer_head_pic);
			hodlerView.nick = (TextView) convertView.findViewById(R.id.nick);
			hodlerView.phone = (TextView) convertView.findViewById(R.id.engineer_phone);
			hodlerView.deliverTime = (TextView) convertView.findViewById(R.id.diliver_time);
			hodlerView.acceptTime = (TextView) convertView.findViewById(R.id.accept_time);

			hodlerView.layComment = convertView.findViewById(R.id.layout_comment);
			hodlerView.btnComment = (Button) convertView.findViewById(R.id.btn_comment);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final FourOrderBean bean = mDataList.get(position);

		// Each field is cleared before it is set because convertView may be a recycled row that
		// still holds another order's values.
		hodlerView.orderTime.setText("");
		if (!TextUtils.isEmpty(bean.getOrderTime())) {
			hodlerView.orderTime.setText(bean.getOrderTime());
		}

		// 订单状态
		setOrderState(hodlerView.state, bean);

		hodlerView.description.setText("");
		if (!TextUtils.isEmpty(bean.getDescription())) {
			hodlerView.description.setText(bean.getDescription());
		}

		hodlerView.confirmPrice.setText("￥" + bean.getConfirmPrice());

		// The default picture goes in first so a recycled row never shows the previous engineer
		// while the new image loads or when there is no URL.
		hodlerView.headPic.setImageResource(R.drawable.client_default_logo);
		if (!TextUtils.isEmpty(bean.getHeadImage())) {
			EImageLoader.getImageLoader(mContext).displayImage(bean.getHeadImage(), hodlerView.headPic);
		}

		hodlerView.nick.setText("");
		if (!TextUtils.isEmpty(bean.getNickname())) {
			hodlerView.nick.setText(bean.getNickname());
		}

		hodlerView.phone.setText("");
		if (!TextUtils.isEmpty(bean.getPhone())) {
			hodlerView.phone.setText(bean.getPhone());
		}

		hodlerView.deliverTime.setText("");
		if (!TextUtils.isEmpty(bean.getWaitCheckTime())) {
			hodlerView.deliverTime.setText("交付时间：" + bean.getWaitCheckTime());
		}

		hodlerView.acceptTime.setText("");
		if (!TextUtils.isEmpty(bean.getCheckTime())) {
			hodlerView.acceptTime.setText("验收时间：" + bean.getCheckTime());
		}

		setCommentLayout(hodlerView, bean);

		return convertView;
	}

	/**
	 * 是否显示待评价
	 * 
	 * @param hView
	 * @param bean
	 */
	private void setCommentLayout(HodlerView hView, final FourOrderBean bean) {
		int state = bean.getStatus();

		// Status 4 shows the comment area and 5 hides it. Any other status leaves its visibility
		// as the recycled row last had it.
		if (state == 4) {
			// 待评价
			hView.layComment.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind so a click reports this row's bean, not the
			// one the view was first built for.
			hView.btnComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onComment(bean);
					}
				}
			});
		} else if (state == 5) {
			hView.layComment.setVisibility(View.GONE);
		}
	}

	class HodlerView {
		TextView orderTime, state, description, confirmPrice;
		// 工程师信息
		ImageView headPic;
		TextView nick;
		TextView phone;
		TextView deliverTime, acceptTime;

		// 评价
		View layComment;
		Button btnComment;
	}

	/**
	 * Statuses other than 4 and 5 show an empty label.
	 */
	private void setOrderState(TextView txtState, FourOrderBean bean) {
		String strState = "";
		int state = bean.getStatus();
		switch (state) {
		case 4:
			// 待评价
			strState = "待评价";
			break;
		case 5:
			strState = "已评价";

			break;
		default:
			break;
		}

		txtState.setText(strState);
	}

}
