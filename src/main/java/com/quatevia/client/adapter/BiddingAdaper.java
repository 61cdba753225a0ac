package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.DateTimeUtils;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.PushMsgManager;

import java.util.List;

/**
 * 竞价
 *
 */
public class BiddingAdaper extends BaseAdapter {
	/**
	 * Lists orders by status: 0 is bidding, 1 waits for the trustee fee, and 12 waits for a
	 * remittance to be confirmed. The list passed in is changed in place by resetList and addMore.
	 */
	private Context mContext;
	private List<FourOrderBean> mDataList;
	private LayoutInflater mInflater;

	private int imgWidth;
	private int padding;
	private int margin;

	public BiddingAdaper(Context context, List<FourOrderBean> list) {
		super();
		mContext = context;
		mDataList = list;
		mInflater = LayoutInflater.from(mContext);

		// Sizes are read once, in pixels, and used to work out how many avatars fit on one line.
		imgWidth = mContext.getResources().getDimensionPixelSize(R.dimen.bidding_user_image_width);
		padding = mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_padding);
		margin = mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
	}

	public void resetList(List<FourOrderBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}

	public void addMore(List<FourOrderBean> list) {
		mDataList.addAll(list);
	}

	/**
	 * Returns the adapter's own list, so changes to it show in the adapter.
	 */
	public List<FourOrderBean> getDataList() {
		return mDataList;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bidding_item_layout, parent, false);
			hodlerView.orderTime = (TextView) convertView.findViewById(R.id.time);
			hodlerView.state = (TextView) convertView.findViewById(R.id.state);
			hodlerView.newMsgFlag = (ImageView) convertView.findViewById(R.id.img_new_msg_flag);
			hodlerView.description = (TextView) convertView.findViewById(R.id.problem);
			hodlerView.price = (TextView) convertView.findViewById(R.id.price);

			hodlerView.layBidPeoples = (LinearLayout) convertView.findViewById(R.id.lay_bidding_peoples);

			hodlerView.layBidding = convertView.findViewById(R.id.layout_bidding);
			hodlerView.bidNum = (TextView) convertView.findViewById(R.id.bid_count_people);
			hodlerView.bidCountDown = (TextView) convertView.findViewById(R.id.bid_countdown);

			hodlerView.layWaitingPay = convertView.findViewById(R.id.lay_waiting_pay);
			hodlerView.payCountdown = (TextView) convertView.findViewById(R.id.pay_countdown);

			hodlerView.layCheckedPeople = convertView.findViewById(R.id.lay_checked_people);
			hodlerView.imgbidder = (ImageView) convertView.findViewById(R.id.img_bidding_people);
			hodlerView.bidderName = (TextView) convertView.findViewById(R.id.txt_nickename);

			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final FourOrderBean bean = mDataList.get(position);

		hodlerView.orderTime.setText("");
		if (!TextUtils.isEmpty(bean.getOrderTime())) {
			hodlerView.orderTime.setText(bean.getOrderTime());
		}

		// 订单状态
		setOrderState(hodlerView.state, bean);

		// 是否显示新消息标识
		setNewChatMsgFlag(hodlerView.newMsgFlag, bean);

		hodlerView.description.setText("");
		if (!TextUtils.isEmpty(bean.getDescription())) {
			hodlerView.description.setText(bean.getDescription());
		}

		// 显示订单价格
		setOrderPrice(hodlerView.price, bean);

		// 显示竞价人
		setBiddingUser(hodlerView, bean);

		// 显示竞价或付订金倒计时
		setPayOrBidCountdown(hodlerView, bean);
		return convertView;
	}

	/**
	 * 设置竞价人
	 * 
	 * @param hodlerView
	 * @param bean
	 */
	private void setBiddingUser(HodlerView hodlerView, FourOrderBean bean) {
		if (bean.getStatus() == 0) {
			// 竞价列表
			final List<EngineerBean> engineerList = bean.getEngineerList();
			if (engineerList != null && engineerList.size() > 0) {
				// Recycled rows still hold the previous order's avatars, so they are removed
				// before new ones are added.
				hodlerView.layBidPeoples.removeAllViews();
				hodlerView.layBidPeoples.setVisibility(View.VISIBLE);
				hodlerView.layCheckedPeople.setVisibility(View.GONE);
				int[] wh = CommonUtil.getScreenWH(mContext);
				int realWidth = wh[0] - padding * 2;
				// 只添加一行能放下的头像
				for (int i = 0; i < engineerList.size(); i++) {
					final EngineerBean engineerBean = engineerList.get(i);
					// Avatar i is added only if i+1 avatars plus i gaps fit the width. With width
					// 700, avatar 100 and gap 10, six fit (650) and a seventh would need 760, so
					// later engineers are skipped.
					if ((i + 1) * imgWidth + margin * i < realWidth) {
						// The view is inflated without a parent, so its layout params are set by
						// hand below.
						ImageView avatarView = (ImageView) mInflater.inflate(R.layout.bidding_user_layout, null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgWidth);
						// The first avatar gets no margin, which matches the i gaps counted above.
						if (i > 0) {
							params.leftMargin = margin;
						}
						avatarView.setLayoutParams(params);

						setHeadImage(avatarView, engineerBean.getHeadImage());
						
						avatarView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});

						hodlerView.layBidPeoples.addView(avatarView);
					}
				}
			} else {
				hodlerView.layBidPeoples.setVisibility(View.GONE);
				hodlerView.layCheckedPeople.setVisibility(View.GONE);
			}
		} else if (bean.getStatus() == 1 || bean.getStatus() == 12) {
			// 中标-等待订金
			hodlerView.layBidPeoples.setVisibility(View.GONE);
			hodlerView.layCheckedPeople.setVisibility(View.VISIBLE);
			setHeadImage(hodlerView.imgbidder, bean.getHeadImage());
			hodlerView.bidderName.setText("");
			if (!TextUtils.isEmpty(bean.getNickname())) {
				hodlerView.bidderName.setText(bean.getNickname());
			}
		} else {
			hodlerView.layBidPeoples.setVisibility(View.GONE);
			hodlerView.layCheckedPeople.setVisibility(View.GONE);
		}
	}

	private void setHeadImage(ImageView imageView, String url) {
		// 头像
		imageView.setImageResource(R.drawable.client_default_logo);
		if (!TextUtils.isEmpty(url)) {
			EImageLoader.getImageLoader(mContext).displayImage(url, imageView);
		}
	}

	class HodlerView {
		TextView orderTime, state, description, price;
		ImageView newMsgFlag;
		ImageView imgbidder;
		TextView bidderName;
		// layBidding
		LinearLayout layBidPeoples;
		View layBidding;
		TextView bidNum;
		TextView bidCountDown;

		// 等待订金
		View layWaitingPay;
		TextView payCountdown;
		// 选中人
		View layCheckedPeople;
	}

	/**
	 * 更新每一个竞价倒计时
	 * 
	 * @param refreshListView
	 */
	public void updateItemCountdown(PullToRefreshListView refreshListView) {
		// Refreshes only the rows on screen, updating countdown text and the new-message flag in
		// place without notifyDataSetChanged. Rows whose item is null or whose view has no
		// HodlerView tag are skipped.
		if (refreshListView != null) {
			ListView listview = refreshListView.getRefreshableView();
			// 屏幕第一个可见项
			int start = listview.getFirstVisiblePosition();
			// 最后一个可见项
			int end = listview.getLastVisiblePosition();
			// 遍历当前屏幕所有可见项
			for (int i = start; i <= end; i++) {
				FourOrderBean bean = (FourOrderBean) listview.getItemAtPosition(i);
				if (bean != null) {
					// Child views are indexed from the first visible row, so position i maps to
					// child i - start.
					View view = listview.getChildAt(i - start);
					if (view.getTag() instanceof HodlerView) {
						HodlerView vh = (HodlerView) view.getTag();
						setPayOrBidCountdown(vh, bean);
						setNewChatMsgFlag(vh.newMsgFlag, bean);
					}
				}
			}
		}
	}

	/**
	 * The flag starts hidden and shows only for status 0. It shows when pushes for this order
	 * include bidding or quote, or else when any engineer's chat, keyed by the prefix plus the
	 * engineer's phone, has unread messages.
	 */
	private void setNewChatMsgFlag(ImageView imgView, FourOrderBean bean) {
		List<EngineerBean> list = bean.getEngineerList();

		imgView.setVisibility(View.GONE);
		if (bean.getStatus() == 0) {
			List<String> pushList = PushMsgManager.getInstance().getMsgMap().get(bean.getOrderId());
			if (pushList != null && (pushList.contains("bidding") || pushList.contains("quote"))) {
				imgView.setVisibility(View.VISIBLE);
			} else {
				if (list != null && list.size() > 0) {
					for (EngineerBean engineerBean : list) {
						String hxEngineerId = PackageUtil.HX_ENGINEER_PREFIX + engineerBean.getEngineerPhone();
						EMConversation conversation = EMChatManager.getInstance().getConversationByType(hxEngineerId,
								EMConversation.EMConversationType.Chat);
						if (conversation.getUnreadMsgCount() > 0) {
							imgView.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Status 0 shows the bid countdown and bidders as count/max, e.g. 竞价人数： 3/5. Status 1 shows
	 * the payment countdown and 12 hides it, but a tap on either opens the payment screen. Other
	 * statuses keep the visibility the recycled row had. The text is rebuilt from the bean's
	 * stored countdown values on every call.
	 */
	private void setPayOrBidCountdown(HodlerView hView, final FourOrderBean bean) {
		int state = bean.getStatus();
		if (state == 0) {
			// 竞价倒计时
			hView.layBidding.setVisibility(View.VISIBLE);
			hView.layWaitingPay.setVisibility(View.GONE);
			hView.bidCountDown.setText("竞价倒计时： " + DateTimeUtils.getCountdownTime(bean.getCountdown()));
			hView.bidNum.setText("竞价人数： " + bean.getBidNum() + "/" + bean.getBidMaxNum());
		} else if (state == 1) {
			// 可支付
			hView.layBidding.setVisibility(View.GONE);
			hView.layWaitingPay.setVisibility(View.VISIBLE);
			hView.payCountdown.setVisibility(View.VISIBLE);
			hView.payCountdown.setText(DateTimeUtils.getCountdownTime(bean.getPayCountdown()));
			hView.layWaitingPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 支付
					IntentUtil.gotoPayTrusteeFeeActivity(mContext, bean.getOrderId());
				}
			});
		} else if (state == 12) {
			// 汇款待确认
			hView.layBidding.setVisibility(View.GONE);
			hView.layWaitingPay.setVisibility(View.VISIBLE);
			hView.payCountdown.setVisibility(View.GONE);
			hView.layWaitingPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.gotoPayTrusteeFeeActivity(mContext, bean.getOrderId());
				}
			});
		}
	}

	/**
	 * Only statuses 0, 1 and 12 get a label. Any other status shows an empty label.
	 */
	private void setOrderState(TextView txtState, FourOrderBean bean) {
		String strState = "";
		int state = bean.getStatus();
		switch (state) {
		case 0:
			// 竞价中
			strState = "竞价中";
			break;
		case 1:
			strState = "等待托管佣金";

			break;
		case 12:
			strState = "汇款待确认";
			break;
		default:
			break;
		}

		txtState.setText(strState);
	}

	/**
	 * 设置订单显示价格
	 * 
	 * @param txtView
	 * @param bean
	 */
	private void setOrderPrice(TextView txtView, FourOrderBean bean) {
		// Status 0 shows the asking price, 1 and 12 the confirmed price. Other statuses leave the
		// text as it was on the recycled row.
		int status = bean.getStatus();
		StringBuffer sb = new StringBuffer();
		switch (status) {
		case 0:
			// 竞价中
			sb.append("￥" + bean.getPrice());
			txtView.setText(sb.toString());
			break;
		case 1:
		case 12:
			// 中标，显示最终成交价
			sb.append("￥" + bean.getConfirmPrice());
			txtView.setText(sb.toString());
			break;
		default:
			break;
		}

	}

}
