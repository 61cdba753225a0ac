/*
 * Lists deal records, and shows a single placeholder row when the data is empty. getCount reports
 * one row for an empty list and records that case in listNull, and getView reads that flag to
 * choose between the tip text and the record content, so getCount must have run before getView.
 * Each record row shows its create time, evaluation icon, user nickname and comment, description,
 * comma-separated tags, price and finish time. The placeholder's height comes from
 * setEmptyViewHeight, which subtracts the status bar height read in the constructor.
 */
package com.quatevia.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.DealRecordBean;

import java.util.List;

public class TradeRecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<DealRecordBean> mDataList;
	/**
	 * Left margin in pixels given to each tag view that setTradeTag adds.
	 */
	private int imageMargin;
	// 空view的高度
	private int emptyHeight;
	// 状态栏高度
	private int statusBarHeight = 25 * 3;
	/**
	 * Set on each getCount call: true when there is no data and the single row is the placeholder.
	 */
	private boolean listNull = false;
	// 提示语
	private String mStr;

	@SuppressLint("InflateParams")
	public TradeRecordAdapter(Context context, List<DealRecordBean> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		this.imageMargin = mContext.getResources().getDimensionPixelSize(
				R.dimen.order_detail_image_margin);
		this.mInflater = LayoutInflater.from(mContext);

		// 获取系统顶部状态栏高度
		int resourceId = mContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimension, which leaves the field's
		// initial value in place.
		if (resourceId > 0) {
			statusBarHeight = mContext.getResources().getDimensionPixelSize(
					resourceId);
		}

	}

	/**
	 * 设置空view高度
	 */

	public void setEmptyViewHeight(int listHeight) {
		// Example: a 1200 px list with a 75 px status bar gives a 1125 px placeholder. Until this
		// is called, emptyHeight stays 0.
		emptyHeight = listHeight - statusBarHeight;
	}

	/**
	 * 设置提示文字
	 */

	public void setEmptycontent(String emptyString) {
		mStr = emptyString;
	}

	/**
	 * Changes the constructor's list in place; the adapter does not redraw until it is notified of
	 * the change.
	 */
	public void resetList(List<DealRecordBean> dataList) {
		this.mDataList.clear();
		this.mDataList.addAll(dataList);
	}

	/**
	 * Appends records after the existing ones without clearing them.
	 */
	public void addMore(List<DealRecordBean> dataList) {
		this.mDataList.addAll(dataList);
	}

	@Override
	public int getCount() {

		// Example: a null or empty list gives 1 with listNull true, and three records give 3 with
		// listNull false.
		int count = mDataList != null ? mDataList.size() : 0;
		// 数据为空时显示空view
		if (count == 0) {
			listNull = true;
			return 1;
		} else {
			listNull = false;
			return count;
		}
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
		HodlerView hodlerView;
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = mInflater.inflate(R.layout.engineer_trade_record_item,
					parent, false);
			hodlerView.orderTime = (TextView) convertView
					.findViewById(R.id.order_time);
			hodlerView.comment = (ImageView) convertView
					.findViewById(R.id.user_comment);
			hodlerView.description = (TextView) convertView
					.findViewById(R.id.txt_order_des);
			hodlerView.layTag = (LinearLayout) convertView
					.findViewById(R.id.lay_tags);
			hodlerView.tradePrice = (TextView) convertView
					.findViewById(R.id.trade_price);
			hodlerView.completeTime = (TextView) convertView
					.findViewById(R.id.complete_time);
			hodlerView.userNicke = (TextView) convertView
					.findViewById(R.id.user_nick);
			hodlerView.userRemark = (TextView) convertView
					.findViewById(R.id.user_remark);
			hodlerView.txtTip = (TextView) convertView
					.findViewById(R.id.txt_no_data_item);
			hodlerView.userComment = convertView
					.findViewById(R.id.lay_usercomment);
			hodlerView.viewbottom = convertView.findViewById(R.id.view_bottom);
			hodlerView.layRecom = convertView.findViewById(R.id.lay_content);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		// 空view时
		if (listNull) {
			// Without a tip string, the text from the layout or from the recycled view is kept.
			if (!TextUtils.isEmpty(mStr)) {
				hodlerView.txtTip.setText(mStr);
			}
			hodlerView.txtTip.setHeight(emptyHeight);
			hodlerView.txtTip.setVisibility(View.VISIBLE);
			hodlerView.txtTip.setClickable(true);
			hodlerView.layRecom.setVisibility(View.GONE);
			hodlerView.viewbottom.setVisibility(View.GONE);
		} else {
			hodlerView.txtTip.setVisibility(View.GONE);
			hodlerView.layRecom.setVisibility(View.VISIBLE);
			hodlerView.viewbottom.setVisibility(View.VISIBLE);
			// Views are reused, so both branches set every visibility they depend on, and each
			// text is cleared before an optional value is written.
			final DealRecordBean bean = mDataList.get(position);
			// 时间
			hodlerView.orderTime.setText("");
			if (!TextUtils.isEmpty(bean.getCreateTime())) {
				hodlerView.orderTime.setText(bean.getCreateTime());
			}

			// 评价状态
			setCommentState(hodlerView, bean);

			hodlerView.description.setText("");
			if (!TextUtils.isEmpty(bean.getDescription())) {
				hodlerView.description.setText(bean.getDescription());
			}

			// 标签
			setTradeTag(hodlerView.layTag, bean);
			// The price is written as getPrice returns it, with no number formatting.
			hodlerView.tradePrice.setText("￥" + bean.getPrice());
			// 完结时间
			hodlerView.completeTime.setText("");
			if (!TextUtils.isEmpty(bean.getFinishTime())) {
				hodlerView.completeTime.setText(bean.getFinishTime());
			}
		}
		return convertView;
	}

	/**
	 * 设置评价状态
	 */

	private void setCommentState(HodlerView hodlerView, final DealRecordBean bean) {
		// 评价
		int state = bean.getEvaluation();
		// Evaluation values 1, 2 and 3 each pick their own icon, and any other value hides the
		// icon.
		if (state == 1) {
			hodlerView.comment.setVisibility(View.VISIBLE);
			hodlerView.comment.setImageResource(R.drawable.engineer_icon_good);
		} else if (state == 2) {
			hodlerView.comment.setVisibility(View.VISIBLE);
			hodlerView.comment
					.setImageResource(R.drawable.engineer_icon_pingjia_yiban);
		} else if (state == 3) {
			hodlerView.comment.setVisibility(View.VISIBLE);
			hodlerView.comment
					.setImageResource(R.drawable.engineer_icon_negative);
		} else {
			hodlerView.comment.setVisibility(View.GONE);
		}

		// 用户昵称
		hodlerView.userNicke.setText("");
		if (!TextUtils.isEmpty(bean.getUserName())) {
			// The colon suffix is added only when a name exists, so an empty name leaves no stray
			// colon.
			hodlerView.userNicke.setText(bean.getUserName() + ": ");
		}
		// 评论
		hodlerView.userRemark.setText("");
		if (!TextUtils.isEmpty(bean.getUserComment())) {
			// Visibility is set on the comment container, not only on the text view.
			hodlerView.userComment.setVisibility(View.VISIBLE);
			hodlerView.userRemark.setText(bean.getUserComment());
		} else {
			hodlerView.userComment.setVisibility(View.GONE);
		}
	}

	private void setTradeTag(LinearLayout layTags, final DealRecordBean bean) {
		boolean hasTag = false;
		// getTags must return a string here. Example: "a,b" splits into two pieces and shows two
		// tags, while "" gives a single empty piece and hides the row.
		String[] tagsArr = bean.getTags().split(",");
		for (int j = 0; j < tagsArr.length; j++) {
			if (!TextUtils.isEmpty(tagsArr[j])) {
				hasTag = true;
				break;
			}
		}
		// 标签
		if (hasTag) {
			layTags.setVisibility(View.VISIBLE);
			// Keeps the first child and removes the tags left from a previous bind; index 1 is
			// removed each time because the later children shift down.
			int count = layTags.getChildCount();
			for (int j = 1; j < count; j++) {
				layTags.removeViewAt(1);
			}
			for (String data : tagsArr) {
				TextView txtTag = (TextView) mInflater.inflate(
						R.layout.order_tag_layout, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = imageMargin;
				txtTag.setLayoutParams(params);
				txtTag.setText(data);
				layTags.addView(txtTag);
			}

		} else {
			layTags.setVisibility(View.GONE);
		}
	}

	class HodlerView {
		TextView orderTime;
		ImageView comment;
		TextView tradePrice;
		TextView description;
		LinearLayout layTag;
		TextView completeTime;
		TextView userNicke;
		TextView userRemark;
		View userComment;
		TextView txtTip;
		View viewbottom;
		View layRecom;
	}
}
