package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.IndustryBean;
import com.quatevia.client.bean.IndustryTagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加关注
 *
 */
public class AttentionAdapter extends BaseAdapter {
	/**
	 * mSelectList runs parallel to mDataList: index i says whether item i is selected, and both
	 * lists must keep the same size.
	 */
	private Context mContext;
	private List<IndustryBean> mDataList;

	// 选中SET
	private List<Boolean> mSelectList;

	public AttentionAdapter(Context context, List<IndustryBean> list) {
		super();
		mContext = context;
		mDataList = list;
		initSelectList(list);
	}

	// 初始化默认选中与否
	private void initSelectList(List<IndustryBean> list) {
		mSelectList = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			IndustryBean bean = list.get(i);
			if (bean.getStatus() == 1) {
				mSelectList.add(true);
			} else {
				mSelectList.add(false);
			}
		}
	}

	public void changeTypeState(int position) {
		mSelectList.set(position, !mSelectList.get(position));
	}

	public List<Boolean> getSelectList() {
		return mSelectList;
	}

	/**
	 * Rebuilding the selections discards any toggles made so far. As with the data list, the
	 * caller must call notifyDataSetChanged.
	 */
	public void resetList(List<IndustryBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
		initSelectList(list);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.attention_item_layout, parent, false);
			hodlerView.typeName = (TextView) convertView.findViewById(R.id.category_name);
			hodlerView.btnAttention = convertView.findViewById(R.id.lay_add_attention);
			hodlerView.imgAttention = (ImageView) convertView.findViewById(R.id.img_attention);
			hodlerView.typeDescription = (TextView) convertView.findViewById(R.id.category_des);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final IndustryBean bean = mDataList.get(position);
		hodlerView.typeName.setText("");
		if (!TextUtils.isEmpty(bean.getTypeName())) {
			hodlerView.typeName.setText(bean.getTypeName());
		}

		if (mSelectList.get(position)) {
			hodlerView.imgAttention.setImageResource(R.drawable.guanzhu_select);
		} else {
			hodlerView.imgAttention.setImageResource(R.drawable.guanzhu_add);
		}

		setIndustryTag(hodlerView.typeDescription, bean);

		hodlerView.btnAttention.setOnClickListener(new OnAttentionListener(position, hodlerView.imgAttention));

		return convertView;
	}

	public class OnAttentionListener implements View.OnClickListener {
		private int position;
		private ImageView mImageView;

		public OnAttentionListener(int position, ImageView imageView) {
			this.position = position;
			mImageView = imageView;
		}

		@Override
		public void onClick(View v) {
			// The icon is set from the state before the toggle and the state is flipped
			// afterwards, so the icon and mSelectList end up matching without rebinding the list.
			if (mSelectList.get(position)) {
				mImageView.setImageResource(R.drawable.guanzhu_add);
			} else {
				mImageView.setImageResource(R.drawable.guanzhu_select);
			}
			changeTypeState(position);
		
		}
	}

	class HodlerView {
		TextView typeName;
		View btnAttention;
		ImageView imgAttention;
		TextView typeDescription;
	}

	/**
	 * 设置行业标签
	 * 
	 * @param txtView
	 * @param bean
	 */
	private void setIndustryTag(TextView txtView, IndustryBean bean) {
		List<IndustryTagBean> list = bean.getTagList();
		if (list != null && list.size() > 0) {
			txtView.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			sb.append("如：");
			int count = list.size();
			for (int i = 0; i < count; i++) {
				sb.append(list.get(i).getTagName());
				if (i < count - 1) {
					sb.append("、");
				}
			}
			txtView.setText(sb.toString());
		} else {
			txtView.setVisibility(View.GONE);
		}
	}

}
