/*
 * Binds a caller-supplied list of EngineerBean to search result rows that show an avatar, nickname
 * and introduction, with the child views cached in a holder tag.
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
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.util.EImageLoader;

import java.util.List;

public class SearchDarenAdapter extends BaseAdapter{
	private Context mContext;

	/**
	 * Shared with the caller. resetList changes it in place and does not notify the list view.
	 */
	private List<EngineerBean> mDataList;
	public SearchDarenAdapter(Context context, List<EngineerBean> dataList) {
		super();
		mContext = context;
		this.mDataList = dataList;
	}
	
	/*刷新或首次刷新列表*/
	public void resetList(List<EngineerBean> list){
		// The argument must be a different list object, or clear empties it before addAll runs.
		this.mDataList.clear();
		this.mDataList.addAll(list);
	}

	@Override
	public int getCount() {
		return mDataList!=null?mDataList.size():0;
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
			// Inflated without a parent, so the row uses the layout's own root params.
			convertView = View.inflate(mContext, R.layout.result_daren_item, null);
			
			hodlerView.headPic = (ImageView) convertView.findViewById(R.id.daren_head_pic);
			hodlerView.nick = (TextView) convertView.findViewById(R.id.daren_nick);
			hodlerView.introduction = (TextView) convertView.findViewById(R.id.daren_desc);
			convertView.setTag(hodlerView);
		}else{
			hodlerView = (HodlerView) convertView.getTag();
		}
		
		EngineerBean engineer = mDataList.get(position);
		
		// Resets to the default logo so a recycled row does not show the previous engineer's
		// avatar while the new one loads.
		hodlerView.headPic.setImageResource(R.drawable.client_default_logo);
		if(!TextUtils.isEmpty(engineer.getHeadImage())){
			EImageLoader.getImageLoader(mContext).displayImage(engineer.getHeadImage(), hodlerView.headPic);
		}
		// Nickname and introduction are set straight from the bean, with no empty check as in the
		// other adapters.
		hodlerView.nick.setText(engineer.getNickname());
		hodlerView.introduction.setText(engineer.getIntroduction());
		return convertView;
	}
	
	class HodlerView{
		ImageView headPic;
		TextView nick;
		TextView introduction;
	}

}
