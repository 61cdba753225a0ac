package com.quatevia.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.MessageBean;

import java.util.List;

/**
 * 消息和通知的adapter
 */
public class MessageAdapter extends BaseAdapter {

	private List<MessageBean> mDatas;
	private Context mContext;
	private boolean mLinksOpen;

	/**
	 * The list passed in is held, not copied; resetList and addMore change it in place.
	 */
	public MessageAdapter(Context mContext, List<MessageBean> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
	}

	/** Whether a tap on a type-1 row opens its link (the notice tab's rows do); only then is the link shown. */
	public void setLinksOpen(boolean linksOpen) {
		mLinksOpen = linksOpen;
	}

	public void resetList(List<MessageBean> dataList) {
		this.mDatas.clear();
		this.mDatas.addAll(dataList);
	}

	public void addMore(List<MessageBean> dataList) {
		this.mDatas.addAll(dataList);
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.personal_msg_item, null);
			holder.msgTitle = (TextView) convertView.findViewById(R.id.msg_title);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
			holder.msgLink = (TextView) convertView.findViewById(R.id.msg_link);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageBean messageBean = mDatas.get(position);
		holder.msgTitle.setText(messageBean.getTitle());
		holder.msgTime.setText(messageBean.getCreateTime());
		holder.msgContent.setText(messageBean.getContent());
		// Type 1 has a noticeUrl: the row shows the link text where a tap opens it.
		if (messageBean.getType() == 1 && mLinksOpen) {
			holder.msgLink.setVisibility(View.VISIBLE);
		} else {
			holder.msgLink.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView msgTitle;
		TextView msgTime;
		TextView msgContent;
		TextView msgLink;
	}
}
