/*
 * Shared base for order list views: it inflates the given layout and keeps the context, root view,
 * pull-to-refresh list and loading text for subclasses. Its lifecycle and countdown hooks do
 * nothing here and are meant to be overridden. It also provides helpers that set the loading text
 * and end a failed refresh, and its error callback dismisses the progress dialog. mContext must be
 * a BaseActivity for that callback.
 */
package com.quatevia.client.fragment.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;
import com.quatevia.client.listener.OnResErrorListener;
import com.quatevia.client.response.ResponseBase;

/***
 * 订单基类
 */
public class OrderBaseView implements OnResErrorListener {

	protected Context mContext;
	protected View mView;
	/**列表**/
	protected PullToRefreshListView mPullListView;
	/***加载文本 ***/
	protected TextView mTxtLoading;
	/**
	 * Set by subclasses when a non-empty list is shown; onResError in DeliveryView reads it to
	 * decide whether to show the load-failure text.
	 */
	protected boolean isLoadSucess = false;
	
	public OrderBaseView(Context context, int id){
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(id, null);
		// The inflated layout must contain both R.id.pullToRefreshListView and R.id.loading.
		mPullListView = (PullToRefreshListView)mView.findViewById(R.id.pullToRefreshListView);
		mTxtLoading = (TextView)mView.findViewById(R.id.loading);
	}
	
	public View getView() {
		return mView;
	}
	
	public boolean isLoadSuccess(){
		return isLoadSucess;
	}
	
	public void setLoadSucess(boolean isLoadSucess){
		this.isLoadSucess = isLoadSucess;
	}
	
	public void onCreate(){
		
	}
	
	public void onDestory(){
	}
	
	public void refreshCountdown() {
		
	}
	
	public void refreshCountdownAfterScreenOn(){
		
	}
	
	/**
	 * 显示加载失败或者正在加载或者加载成功
	 * @param resId 显示正在加载或者加载失败的文字，为0时不显示
	 */
	
	protected void showHideLoadingView(int resId){
		// A resId of 0 hides the text, so 0 means the list is showing.
		if(resId != 0){
			mTxtLoading.setText(resId);
			mTxtLoading.setVisibility(View.VISIBLE);
		}else{
			mTxtLoading.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 下拉刷新失败
	 */
	protected void pullToRefreshFail(ResponseBase response) {
		// With the no-network code, the refresh animation stays for 1000 ms before it ends; any
		// other code ends it at once.
		if (response.getCode() == -10001) {//没有网络
			mPullListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullListView.onRefreshComplete();
				}
			}, 1000);
		} else {
			mPullListView.onRefreshComplete();
		}
		
	}
	
	/**
	 * 加载更多失败
	 */
	protected void loadMoreDataFail(ResponseBase response){
		if (response.getCode() == -10001) {//没有网络
			mPullListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullListView.onRefreshComplete();
					// Besides ending the refresh, both paths switch the list back to both pull
					// directions so another load-more can be tried.
					mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}, 1000);
		} else {
			mPullListView.onRefreshComplete();
			mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onResError(String key, VolleyError error) {
		((BaseActivity)mContext).dismissProgressDialog();
	}

}
