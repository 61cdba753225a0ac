/*
 * Shows a paged list of orders requested with type 3, ten per page, inside a pull-to-refresh list.
 * Pulling down reloads page 1. Pulling up, or stopping a scroll on the last row while rows remain,
 * requests the next page. Both paths call getOrderList, and onResCallback or onResError sort out
 * the outcome using pageNum and isPullDownRefresh. pageNum, copyPageNum and dataSize are shared
 * state, and the failure paths roll them back. A cancel-refund tap in the adapter sends a separate
 * request keyed "cancelRefund".
 */
package com.quatevia.client.fragment.order;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.quatevia.client.R;
import com.quatevia.client.adapter.OthersAdapter;
import com.quatevia.client.adapter.OthersAdapter.OnCancelRefundListener;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.FourOrderListParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetFourOrderListRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.RequestParamsUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	其他订单列表（type = 3）
 */
public class OtherView extends OrderBaseView implements ResCallbackListener, OnCancelRefundListener{
	/**
	 * Holds the rows; setListviewData replaces them for page 1 and appends them for later pages.
	 */
	private OthersAdapter othersAdapter;
	/**
	 * Total number of orders reported by the server, compared with the adapter count to decide
	 * whether more pages exist.
	 */
	private int dataSize = 0;
	/**
	 * 1-based page of the request in flight or last loaded; it is raised before a load-more and
	 * stepped back when that load fails.
	 */
	private int pageNum = 1;
	private boolean isPullDownRefresh = false ;
	private boolean isOpenScreen = false ;
	/**
	 * Order whose refund cancel is in flight; onCancel sets it before the request, and the success
	 * path reads it.
	 */
	private FourOrderBean mCancelOrder;
	
	/**
	 * pageNum saved when a pull-down starts, so a failed refresh can restore it: on page 3 a
	 * pull-down sends page 1, and a failure puts 3 back.
	 */
	private int copyPageNum;
	
	public OtherView(Context context, int id) {
		super(context, id);
		initListView();
	}
	
	private void initListView() {
		othersAdapter = new OthersAdapter(mContext, new ArrayList<FourOrderBean>());
		othersAdapter.setCancelRefundListener(this);
        mPullListView.setAdapter(othersAdapter);
		ProjOnRefreshListener2 mOnRefreshListener2 = new ProjOnRefreshListener2();
        
		// The two true flags pause image loading while the list is dragged and while it flings;
		// scroll events are still passed to the inner listener.
		mPullListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader.getImageLoader(mContext), true, true, new AbsListView.OnScrollListener() {
            /**
             * 是否停止的滚动并且刷新界面
             * 新的滑动状态 AbsListView.OnScrollListener.SCROLL_STATE_IDLE
             * 正在滚动 AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
             * 手指做了抛的动作（手指离开屏幕前，用力滑了一下） AbsListView.OnScrollListener.SCROLL_STATE_FLING
             */
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Acts only when scrolling stops with the last adapter row visible.
                    if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                        // With dataSize 25 and 10 rows shown, the end-pull mode is switched on and
                        // a refresh is started, which leads to onPullUpToRefresh.
                        if (othersAdapter.getCount() < dataSize) {
                        	mPullListView.setMode(Mode.PULL_FROM_END);
                        	mPullListView.setRefreshing();
                        } else {
                        	// All rows are loaded, so only pull-down stays enabled.
                        	mPullListView.setMode(Mode.PULL_FROM_START);
                        }
                    }
                }
            }

            /**
             * 滚动的时回调的方法
             * view - 当前滚动的ListView
             * firstVisibleItem - 当前能看见的第一个列表项ID（从0开始）
             * visibleItemCount - 当前能看见的列表项个数（小半个也算）
             * totalItemCount - 列表项共数
             */
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        }));
        mPullListView.setOnRefreshListener(mOnRefreshListener2);
	}
	@Override
	public void onCreate() {
		// Reset so the first response is handled as a page-1 load with no known total.
		dataSize = 0 ;
		pageNum = 1 ;
		showHideLoadingView(R.string.loading);
		getOrderList();
	}

	/**
	 * 获取订单列表
	 */
	private void getOrderList() {
		ParserBase parse = new FourOrderListParser(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "3");
		// Page size 10 fixes how many pages dataSize implies; 25 orders need 3 pages.
		params.put("pageSize", "10");
		params.put("pageNum", pageNum+"");
		// Success and error both come back to this view under the key "getOrderList", which the
		// callbacks use to tell it apart from "cancelRefund".
		RequestParamsUtils.setRequestParams(mContext, params, "getOrderList", true,
				parse, this, new ResErrorListener(mContext, "getOrderList", this));
	}
	
	/**
	 * 取消订单退款
	 */
	private void requestCancelRefund() {
		ParserBase parse = new ParserBase(mContext);
		Map<String, String> params = new HashMap<String, String>();
		// mCancelOrder must be set before this runs, as onCancel does.
		params.put("orderId", mCancelOrder.getOrderId());
		RequestParamsUtils.setRequestParams(mContext, params, "cancelRefund", true,
				parse, this, new ResErrorListener(mContext, "cancelRefund", this));
	}
	
	@Override
	public void onResCallback(String key, ResponseBase res) {
		// Result 0 marks a failed request, including the synthetic failure StringResponse builds
		// for an empty body.
		if (res.getResult() == 0) {//请求出错
			if (key.equals("getOrderList")) {
				// Checked before the pull-down flag; a pull-down always sends page 1, so it never
				// lands here.
				if (pageNum != 1){//上拉加载失败
					// Stepped back so the next pull-up asks for the same page again.
					pageNum--;
					loadMoreDataFail(res);
					Toast.makeText(mContext, "加载更多失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (isPullDownRefresh) {//下拉刷新失败
					pageNum = copyPageNum ;
					pullToRefreshFail(res);
					Toast.makeText(mContext, "下拉刷新失败", Toast.LENGTH_SHORT).show();
					isPullDownRefresh = false;
					return;
				}else if (isOpenScreen){
					pageNum = copyPageNum ;
					isOpenScreen = false ;
				}else {
					isLoadSucess = false;
					// Code -10001 picks the network-failure text; any other code picks the
					// data-failure text.
					if (res.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					}else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				}
			} else if (key.equals("cancelRefund")) {
				Toast.makeText(mContext, "取消失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only from the open-screen and first-load branches, and shows the server's
			// own message.
			Toast.makeText(mContext, res.getMsg(), Toast.LENGTH_SHORT).show();
		} else {//请求正常
			if (key.equals("getOrderList")) {
				GetFourOrderListRes getFourOrderListRes = (GetFourOrderListRes) res;
				// The total is taken from every successful list response, whatever the page.
				dataSize = getFourOrderListRes.getDataSize();
				List<FourOrderBean> datas = getFourOrderListRes.getOrderList();
				
				if (pageNum == 1) {
					if (datas.size() > 0) {
						isLoadSucess = true;
						showHideLoadingView(0);
						mPullListView.onRefreshComplete();
						setListviewData(datas);
						isPullDownRefresh = false;
						isOpenScreen = false ;
					}else {
						// An empty page 1 from a pull-down still goes through setListviewData, so
						// resetList empties the old rows.
						if (isPullDownRefresh) {
							 isLoadSucess = false;//初始化为false，刷新成功设置为true
							 mPullListView.onRefreshComplete();
							 setListviewData(datas);
							 showHideLoadingView(R.string.loading_no_data);
							 isPullDownRefresh = false;
						}else {
							isLoadSucess = false;
							isOpenScreen = false ;
							showHideLoadingView(R.string.loading_no_data);
						}
					}
				}else { //pageNum > 1;上拉加载
					if (datas.size() > 0) {
						mPullListView.onRefreshComplete();
						setListviewData(datas);
					}else{
						// An empty later page counts as a failed load-more, and the page number is
						// stepped back.
						pageNum--;
						loadMoreDataFail(res);
						Toast.makeText(mContext, "加载更多失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}else if (key.equals("cancelRefund")) {
				othersAdapter.updateReimburseState(mCancelOrder);
				// One fewer order now counts toward the total that decides when paging stops.
				dataSize--;
			}
		}
	}

	private void setListviewData(List<FourOrderBean> datas) {
		if (othersAdapter != null) {
			if (pageNum == 1) {
				othersAdapter.resetList(datas);
			}else {
				othersAdapter.addMore(datas);
			}
			othersAdapter.notifyDataSetChanged();
			// With dataSize 25, after page 1 the count is 10, so the mode is BOTH; after page 3
			// the count is 25, so it is PULL_FROM_START.
			if (othersAdapter.getCount() >= dataSize) {
				mPullListView.setMode(Mode.PULL_FROM_START);
			}else {
				mPullListView.setMode(Mode.BOTH);
			}
		}
	}
	
	@Override
	public void onResError(String key, VolleyError error) {
		// The base class handles the error first.
		super.onResError(key, error);
		if (key.equals("getOrderList")) {
			// A failed load-more steps back a page and re-enables both pull directions so the user
			// can retry.
			if(pageNum > 1){
				pageNum--;
				mPullListView.setMode(Mode.BOTH);
				mPullListView.onRefreshComplete();
			}
			// Checked after the decrement, so a failed load of page 2 also reaches this block with
			// pageNum 1.
			if (pageNum == 1) {
				if (isPullDownRefresh) {
					pageNum = copyPageNum ;
					isPullDownRefresh = false;
				} else if (!isLoadSucess) {// 首次加载失败
					showHideLoadingView(R.string.loading_fail_net);
				}
				mPullListView.onRefreshComplete();// 下拉刷新失败
			}
		}
	}
	
	@Override
	public void onCancel(FourOrderBean Bean) {
		mCancelOrder = Bean;
		requestCancelRefund();
	}
		
	class ProjOnRefreshListener2 implements OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL
					);
			// Only the header (start) loading layout gets the time label.
			refreshView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(label);
			
			isPullDownRefresh = true ;
			// Must be saved before pageNum is forced to 1, or a failed refresh could not restore
			// it.
			copyPageNum = pageNum;
			pageNum = 1;
			// 下拉刷新操作
			getOrderList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载操作
			ILoadingLayout loadLabels = refreshView.getLoadingLayoutProxy(false,
					true);
			loadLabels.setPullLabel("");// 刚上拉时，显示的提示
			loadLabels.setRefreshingLabel("正在载入中...");// 刷新时
			loadLabels.setReleaseLabel("");// 上拉达到一定距离时，显示的提示
			// Advanced before the request; both failure callbacks decrement it again.
			pageNum++;
			getOrderList();
		}
	}
}
