/*
 * Binds a caller-supplied list of PrivateLetterBean to list rows that show an avatar, nickname,
 * time, HTML content and reply and delete buttons. The adapter does not copy the list: resetList
 * and addMore change the caller's list in place and do not call notifyDataSetChanged, so the
 * caller must call it afterwards. Each row caches its child views in a holder stored as the view's
 * tag. Button clicks pass that row's bean to the optional OnPriMsgListener.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.PrivateLetterBean;
import com.quatevia.client.util.EImageLoader;

import java.util.List;

/**
 * 私信Adapter
 * 
 */

public class PrivateLetterAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the same list object the constructor received. getCount accepts null, but resetList,
	 * addMore and getView need a non-null list.
	 */
	private List<PrivateLetterBean> mList;
	/**
	 * May be null. Both click handlers check it before calling it.
	 */
	private OnPriMsgListener mListener;
	
	
	/**
	 * Holds one row's child views so recycled rows skip the findViewById lookups.
	 */
	class HodlerView{
		ImageView headPic;
		TextView nick;
		TextView time;
		TextView content;
		TextView btnReply;
		TextView btnDel;
	}
	
	public PrivateLetterAdapter(Context mContext,
			List<PrivateLetterBean> mList, OnPriMsgListener listener) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.mListener = listener;
	}
	
	
	public List<PrivateLetterBean> getDataList(){
		// Returns the live backing list, so changes made through it show up in the adapter.
		return this.mList;
	}
	
	/*刷新或首次刷新列表*/
	public void resetList(List<PrivateLetterBean> list){
		// The argument must not be the adapter's own list: clear would empty it first, and addAll
		// would then add nothing.
		this.mList.clear();
		this.mList.addAll(list);
	}
	
	/*加载更多*/
	public void addMore(List<PrivateLetterBean> list){
		this.mList.addAll(list);
	}
	

	@Override
	public int getCount() {
		return mList !=null? mList.size():0;
	}
	

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		// The id is only the position, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView = null;
		
		if(convertView == null){
			hodlerView = new HodlerView();
			// Passing parent with attachToRoot false lets the row's layout params come from the
			// list without attaching the row to it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.person_private_msg, parent,false);
			
			hodlerView.headPic = (ImageView) convertView.findViewById(R.id.user_head_pic);
			hodlerView.nick = (TextView) convertView.findViewById(R.id.user_nick);
			hodlerView.time = (TextView) convertView.findViewById(R.id.msg_time);
			hodlerView.content = (TextView) convertView.findViewById(R.id.msg_content);
			hodlerView.btnReply = (TextView) convertView.findViewById(R.id.btn_reply);
			hodlerView.btnDel = (TextView) convertView.findViewById(R.id.btn_delete);
			
			convertView.setTag(hodlerView);
		}else{
			hodlerView = (HodlerView) convertView.getTag();
		}
		
		// Declared final so the click listeners below can capture the bean for this position.
		final PrivateLetterBean bean = mList.get(position);
		
		// Resets to the default logo first, because a recycled row may still show the previous
		// row's image while the new one loads.
		hodlerView.headPic.setImageResource(R.drawable.client_default_logo);
		if(!TextUtils.isEmpty(bean.getHeadImage())){
			EImageLoader.getImageLoader(mContext).displayImage(bean.getHeadImage(), hodlerView.headPic);
		}
		
		// Clears first so a recycled row keeps no stale nickname when this bean has none. The time
		// and content fields follow the same pattern.
		hodlerView.nick.setText("");
		if(!TextUtils.isEmpty(bean.getNickname())){
			hodlerView.nick.setText(bean.getNickname());
		}
		
		hodlerView.time.setText("");
		if(!TextUtils.isEmpty(bean.getCreateTime())){
			hodlerView.time.setText(bean.getCreateTime());
		}
		
		hodlerView.content.setText("");
		if(!TextUtils.isEmpty(bean.getContent())){
			// The content is parsed as HTML, so markup in the message is rendered and not shown
			// literally.
			hodlerView.content.setText(Html.fromHtml(bean.getContent()));
		}
		
		// Every bind sets a new listener that replaces the old one, so a click always reports the
		// bean the row currently shows.
		hodlerView.btnReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onReply(bean);
				}
			}
		});
		
		hodlerView.btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onDelete(bean);
				}
			}
		});
		
		return convertView;
	}

	
	public interface OnPriMsgListener{
		public void onReply(PrivateLetterBean bean);
		public void onDelete(PrivateLetterBean bean);
	}
	
}
