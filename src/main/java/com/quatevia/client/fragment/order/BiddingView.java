/*
 * Shows the paged list of orders requested with type 0, opens a chat for an order still in status
 * 0, and ticks each order's countdown. Paging runs through pageNum, copyPageNum and dataSize. A
 * pull-up or reaching the bottom advances the page. A pull-down, a screen-on, a join or a winning
 * bind each save the page and reload page 1, tagged by a flag so onResCallback and onResError know
 * which reload failed and what to restore. refreshAfterCanceled, refreshAfterKicked and
 * refreshCountdown edit the adapter's rows in place without a request.
 */
package com.quatevia.client.fragment.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;
import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.adapter.BiddingAdaper;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.FourOrderListParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetFourOrderListRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.PushMsgManager;
import com.quatevia.client.util.RequestParamsUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:竞标中订单视图
 */
public class BiddingView extends OrderBaseView implements AdapterView.OnItemClickListener, ResCallbackListener{
	private BiddingAdaper biddingAdapter;
	/**
	 * Total order count from the last successful response. refreshAfterCanceled lowers it for each
	 * removed row, so the more-pages check stays in step with the adapter.
	 */
	private int dataSize = 0;
	// 当前页数
	private int pageNum = 1;
	// 是否下拉刷新
	private boolean isPullDownRefresh = false;
	// 临时存储页数
	private int copyPageNum;
	//是否亮屏中拉取数据
	private boolean isOpenScreen = false;
	//是否加入某个订单
	private boolean isJoined = false;

	public BiddingView(Context context, int id) {
		super(context, id);
		initListView();
	}

	private void initListView() {
		biddingAdapter = new BiddingAdaper(mContext, new ArrayList<FourOrderBean>());
		mPullListView.setAdapter(biddingAdapter);
		// Item clicks go to onItemClick, which acts only on orders in status 0.
		mPullListView.setOnItemClickListener(this);
		ProjOnRefreshListener2 listener = new ProjOnRefreshListener2();
		mPullListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader.getImageLoader(mContext), true, true, new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//IDLE状态
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
	            {
	            	// 判断滚动到底部
	    			if (view.getLastVisiblePosition() == (view.getAdapter().getCount() - 1))
	    			{
	    				// At the last row while idle: with fewer rows than dataSize, end mode plus
	    				// setRefreshing triggers onPullUpToRefresh to fetch the next page;
	    				// otherwise only pull-down stays available.
	    				if(biddingAdapter.getCount() >= dataSize){
	    					// 本地没有更多数据
	    					mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	        			} else {
	        				// 显示加载更多数据进度条
	        				mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	        				// 加载更多数据
	        				mPullListView.setRefreshing();            				
	        			}
	    			}
	            }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		}));
		mPullListView.setOnRefreshListener(listener);
	}

	@Override
	public void onCreate() {
		// 重置参数
		dataSize = 0;
		pageNum = 1;
		showHideLoadingView(R.string.loading);
		getOrderList();
	}

	/**
	 * 获取竞价列表
	 */
	private void getOrderList() {
		ParserBase parser = new FourOrderListParser(mContext);
		Map<String, String> map = new HashMap<String, String>();
		//获取订单类型：0-竞标中
		map.put("type", "0");
		map.put("pageSize", "10");
		map.put("pageNum", pageNum+"");
		RequestParamsUtils.setRequestParams(mContext, map, "getOrderList", true, parser, this, new ResErrorListener(mContext, "getOrderList", this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		FourOrderBean bean = (FourOrderBean) parent.getAdapter().getItem(position);
		if(0 == bean.getStatus()){//进入竞价中聊天详情页面
			// Clears this order's push-message entry before opening its chat. The result returns
			// to the activity under request code 10012.
			PushMsgManager.getInstance().getMsgMap().remove(bean.getOrderId());
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("orderId", bean.getOrderId());
			((Activity) mContext).startActivityForResult(intent, 10012);
		}
	}
	
	/**
	 * 设置listview数据
	 */
	private void setListviewData(List<FourOrderBean> list){
		if(null != biddingAdapter){
			// Page 1 replaces rows and later pages append. The mode then becomes PULL_FROM_START
			// once rows reach dataSize and BOTH otherwise; for example, 20 of 25 keeps pull-up
			// enabled.
			if(pageNum == 1){
				biddingAdapter.resetList(list);
			} else {
				biddingAdapter.addMore(list);
			}
			biddingAdapter.notifyDataSetChanged();
			// 获取到数据
			if(biddingAdapter.getCount() >= dataSize){
				// 本地已经没有更多数据
				mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}
	
	@Override
	public void onResCallback(String key, ResponseBase baseRes) {
		((BaseActivity) mContext).dismissProgressDialog();
		// A result of 0 is handled as a failure. The branches check the kind of load in a fixed
		// order: later page, pull-down, screen-on, join, then first load.
		if(baseRes.getResult() == 0){
			if(key.equals("getOrderList")){
				if(pageNum != 1){
					pageNum--;
					loadMoreDataFail(baseRes);
					Toast.makeText(mContext, "加载更多失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if(isPullDownRefresh){//下拉刷新返回失败
					pageNum = copyPageNum;
					pullToRefreshFail(baseRes);
					Toast.makeText(mContext, "下拉刷新失败", Toast.LENGTH_SHORT).show();
					isPullDownRefresh = false;
					return;
				} else if(isOpenScreen){//亮屏中拉取数据返回失败
					// Screen-on and join reloads fail silently: the saved page comes back and the
					// current rows stay.
					pageNum = copyPageNum;
					isOpenScreen = false;
					return;
				} else if(isJoined){
					//加入某个订单中回调失败
					pageNum = copyPageNum;
					isJoined = false;
					return;
				} else {
					isLoadSucess = false;
					// For a first load, code -10001 picks the network-failure message.
					if(baseRes.getCode() == -10001){
						showHideLoadingView(R.string.loading_fail_net);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				}
			}
			// Reached for a failed first load and for failures under any other key.
			Toast.makeText(mContext, baseRes.getMsg(), Toast.LENGTH_SHORT).show();
		} else if(key.equals("getOrderList")){
			GetFourOrderListRes res = (GetFourOrderListRes) baseRes;
			dataSize = res.getDataSize();
			List<FourOrderBean> list = res.getOrderList();
			if(pageNum == 1){//第一页
				if(list.size() > 0){
					isLoadSucess = true;
					showHideLoadingView(0);
					mPullListView.onRefreshComplete();
					setListviewData(list);
					isPullDownRefresh = false;
					isOpenScreen = false;
					isJoined = false;
				} else {
					if(isPullDownRefresh){
						isLoadSucess = false;
						mPullListView.onRefreshComplete();
						showHideLoadingView(R.string.loading_no_data);
						isPullDownRefresh = false;
					} else if(isOpenScreen){
						// An empty page 1 from a screen-on or join reload keeps the existing rows
						// and restores the saved page instead of showing the no-data view.
						isOpenScreen = false;
						pageNum = copyPageNum;
					} else if(isJoined){
						isJoined = false;
						pageNum = copyPageNum;
					} else {
						isLoadSucess = false;
						showHideLoadingView(R.string.loading_no_data);
					}
				}
			} else {//其他页，加载更多
				if(list.size() > 0){
					mPullListView.onRefreshComplete();
					setListviewData(list);
				} else { 
					// An empty later page counts as a failed load-more and steps pageNum back.
					pageNum--;
					loadMoreDataFail(baseRes);
					Toast.makeText(mContext, "加载更多失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void refreshCountdown() {
		// Each call lowers every countdown by one second (DateUtils.SECOND_IN_MILLIS, 1000 ms) and
		// clamps it to 0 when less than a second would remain; for example, 2500 becomes 1500, and
		// 1500 becomes 0. Status 1 rows use the pay countdown and status 0 rows the bidding
		// countdown.
		if(null != biddingAdapter){
			List<FourOrderBean> list = biddingAdapter.getDataList();
			if(null == list || list.size() == 0){
				return;
			}
			for(FourOrderBean fourOrderBean: list){
				int status = fourOrderBean.getStatus();
				if(status == 1){//待选择
					long countdown = fourOrderBean.getPayCountdown() - DateUtils.SECOND_IN_MILLIS;
					if(countdown >= DateUtils.SECOND_IN_MILLIS){
						fourOrderBean.setPayCountdown(countdown);
					}else{
						fourOrderBean.setPayCountdown(0);
					}
				} else if(status == 0){//竞标中 
					long countdown = fourOrderBean.getCountdown() - DateUtils.SECOND_IN_MILLIS;
					if(countdown >= DateUtils.SECOND_IN_MILLIS){
						fourOrderBean.setCountdown(countdown);
					}else{
						fourOrderBean.setCountdown(0);
					}
				}
			}
			
			// mContext must be a MineOrderActivity. Visible rows are redrawn only when its current
			// page is 0, but the data counts down either way.
			int curPage = ((MineOrderActivity)mContext).getCurPage();
			if(curPage == 0){
				biddingAdapter.updateItemCountdown(mPullListView);				
			}
		}
	}
	
	@Override
	public void refreshCountdownAfterScreenOn() {
		// An empty list is not reloaded. Otherwise page 1 is fetched with isOpenScreen set, and
		// the rows are replaced from the server.
		if(null != biddingAdapter){
			List<FourOrderBean> list = biddingAdapter.getDataList();
			if(null == list || list.size() <= 0){
				return;
			}
			//重新请求列表
			copyPageNum = pageNum;
			isOpenScreen = true;
			pageNum = 1;
			getOrderList();
		}
	}
	
	/**
	 * 加入订单后刷新列表
	 */
	public void refreshListView(String orderId){
		// Reloads page 1 with isJoined set and saves the current page so it can be restored on
		// failure.
		if(null != biddingAdapter){
			isJoined = true;
			copyPageNum = pageNum;
			pageNum = 1;
			getOrderList();
		}
	}
	
	@Override
	public void onResError(String key, VolleyError error) {
		super.onResError(key, error);
		if(key.equals("getOrderList")){
			// For example, a failed page 3 returns pageNum to 2. A failed page 2 returns it to 1,
			// so the block below also runs.
			if(pageNum > 1){
				pageNum--;
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
				mPullListView.onRefreshComplete();
			}
			// For page 1, a pull-down, screen-on or after-join reload restores the saved page before
			// the spinner stops.
			if(pageNum == 1){
				if(isPullDownRefresh){
					pageNum = copyPageNum;
					isPullDownRefresh = false;
				} else if(isOpenScreen){
					pageNum = copyPageNum;
					isOpenScreen = false;
				} else if(isJoined){
					pageNum = copyPageNum;
					isJoined = false;
				} else if(!isLoadSucess){// 首次加载失败
					showHideLoadingView(R.string.loading_fail_net);
				}
				mPullListView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * 取消订单后刷新listview
	 */
	public void refreshAfterCanceled(String orderId){
		// Finds the first row with the given orderId. If none matches, null is passed to remove,
		// and dataSize is lowered only when that call reports a removal.
		if(null != biddingAdapter){
			List<FourOrderBean> list = biddingAdapter.getDataList();
			if(null == list || list.size() == 0){
				return;
			}
			FourOrderBean orderBean = null;
			for(FourOrderBean fourOrderBean: list){
				if(fourOrderBean.getOrderId().equals(orderId)){
					orderBean = fourOrderBean;
					break;
				}
			}
			if(list.remove(orderBean)){
				dataSize--;
			}
			biddingAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 踢人之后更新订单列表
	 * @param orderId
	 * @param engineerId
	 */
	public void refreshAfterKicked(String orderId, String engineerId){
		// Looks up the order, then the engineer by id in its engineer list. The bid count drops by
		// one only when an engineer was actually removed.
		if(null != biddingAdapter){
			List<FourOrderBean> list = biddingAdapter.getDataList();
			if(null == list || list.size() == 0){
				return;
			}
			FourOrderBean orderBean = null;
			for(FourOrderBean fourOrderBean: list){
				if(fourOrderBean.getOrderId().equals(orderId)){
					orderBean = fourOrderBean;
					break;
				}
			}
			// 订单不在当前列表中
			if(null == orderBean){
				return;
			}
			List<EngineerBean> engineerList = orderBean.getEngineerList();
			EngineerBean engBean = null;
			for(EngineerBean engineerBean: engineerList){
				if(engineerBean.getEngineerId().equals(engineerId)){
					engBean = engineerBean;
					break;
				}
			}
			if (engineerList.remove(engBean)) {
				orderBean.setBidNum(orderBean.getBidNum() - 1);
			}
			biddingAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 中标绑定成功后更新列表
	 */
	public void refreshAfterWinBind(){
		// Reuses the pull-down flag, so a failure here restores the saved page and shows the
		// pull-down failure toast.
		if(null != biddingAdapter){
			isPullDownRefresh = true;
			copyPageNum = pageNum;
			pageNum = 1;
			getOrderList();
		}
	}
	
	class ProjOnRefreshListener2 implements
	PullToRefreshBase.OnRefreshListener2<ListView> {
		
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Update the LastUpdatedLabel
			String label = DateUtils.formatDateTime(
					mContext, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(label);
			// Saves the page so a failure can restore it, then loads page 1 to replace the list.
			isPullDownRefresh = true;
			copyPageNum = pageNum;
			pageNum = 1;
			getOrderList();
		}
		
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false, true);
			endLabels .setPullLabel("");
			endLabels .setRefreshingLabel("正在载入中...");
			endLabels .setReleaseLabel("");
			// Advanced before the request; the failure and empty-page paths step it back.
			pageNum++;
			getOrderList();
		}
	}
}
