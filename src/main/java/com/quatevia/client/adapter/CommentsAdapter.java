/*
 * Binds comment records to ListView rows showing avatar, nickname, formatted time and text, with
 * the divider hidden under the last row. Rows are recycled through a holder kept in the view tag,
 * so each field is reset before it is filled. resetList, addMore and insertItem change the
 * constructor's list in place and do not notify observers, so the caller must call
 * notifyDataSetChanged afterwards.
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
import com.quatevia.client.bean.CommentsBean;
import com.quatevia.client.util.DateTimeUtils;
import com.quatevia.client.util.EImageLoader;

import java.util.List;

/**
 * 评论适配器
 * 
 */
public class CommentsAdapter extends BaseAdapter {
	private Context mcontext;
	private List<CommentsBean> mDataList;

	public CommentsAdapter(Context context, List<CommentsBean> list) {
		mcontext = context;
		mDataList = list;
	}

	/**
	 * Clears and refills the same list object, so any outside reference to it sees the new
	 * contents.
	 */
	public void resetList(List<CommentsBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}

	public void addMore(List<CommentsBean> list) {
		mDataList.addAll(list);
	}

	/**
	 * Index 0 puts the inserted comment at the top of the list.
	 */
	public void insertItem(CommentsBean Bean) {
		mDataList.add(0, Bean);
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
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row takes
		// its holder back from the tag.
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = View.inflate(mcontext, R.layout.comments_item, null);
			hodlerView.nickName = (TextView) convertView
					.findViewById(R.id.nickname);
			hodlerView.time = (TextView) convertView.findViewById(R.id.time);
			hodlerView.commentContent = (TextView) convertView
					.findViewById(R.id.comment);
			hodlerView.userImg = (ImageView) convertView
					.findViewById(R.id.user_img);
			hodlerView.line = convertView.findViewById(R.id.line_comment);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		CommentsBean bean = mDataList.get(position);
		// The default avatar is set first so a recycled row never keeps the previous user's
		// picture while loading or when this comment has no image.
		hodlerView.userImg.setImageResource(R.drawable.client_default_logo);
		if (!TextUtils.isEmpty(bean.getHeaderImg())) {
			EImageLoader.getImageLoader(mcontext).displayImage(
					bean.getHeaderImg(), hodlerView.userImg);
		}
		hodlerView.nickName.setText("");
		if (!TextUtils.isEmpty(bean.getNickName())) {
			hodlerView.nickName.setText(bean.getNickName());
		}
		hodlerView.time.setText(DateTimeUtils.getFormatTime(bean.getTime(),
				DateTimeUtils.FORMAT_M_D_H_M));
		hodlerView.commentContent.setText("");
		if (!TextUtils.isEmpty(bean.getComment())) {
			hodlerView.commentContent.setText(bean.getComment());
		}
		// With three comments only position 2 hides its divider; the else branch is needed because
		// a recycled last row can come back in the middle of the list.
		if (position == (mDataList.size() - 1)) {
			hodlerView.line.setVisibility(View.GONE);
		} else {
			hodlerView.line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so getView does not look them up again on each bind.
	 */
	class HodlerView {
		TextView nickName;
		TextView time;
		TextView commentContent;
		ImageView userImg;
		View line;

	}
}
