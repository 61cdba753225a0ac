/*
 * Shows the paged list of orders requested with type 2 and lets the user rate one of them.
 * Construction wires the adapter, the scroll listener and the refresh listener; onCreate resets
 * paging and asks for page 1, and replies come back through onResCallback or onResError under the
 * keys "getOrderList" and "evaluationSubmit". Paging state is shared by pageNum, copyPageNum,
 * isPullDownRefresh and dataSize: a pull-down saves the page and jumps to 1, a pull-up or reaching
 * the bottom advances it, and failures roll it back. Rating runs from onComment to the dialog,
 * then submitEvaluation, then refreshAfterEvaluate on success.
 */
package com.quatevia.client.fragment.order;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;
import com.quatevia.client.adapter.AcceptedAdapter;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.FourOrderListParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetFourOrderListRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.RequestParamsUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:已接单视图
 */
public class AcceptedView extends OrderBaseView implements ResCallbackListener, AcceptedAdapter.OnCommentListener{
	private AcceptedAdapter acceptedAdapter;
	/**
	 * Total order count reported by the server. setListviewData and the scroll listener compare
	 * the adapter's row count with it to decide whether another page exists; for example, 10 rows
	 * against 25 still allows loading more.
	 */
	private int dataSize = 0;
	// 当前页数
	private int pageNum = 1;
	// 是否下拉刷新
	private boolean isPullDownRefresh = false;
	// 临时存储页数
	private int copyPageNum;
	/**
	 * The order being rated. onComment sets it, and the dialog and the submit request read it, so
	 * it must stay non-null until refreshAfterEvaluate clears it.
	 */
	private FourOrderBean mCurOrder;
	private Dialog dialog;
	private EditText edtComment;
	//评论状态 1-好评，2-一般，3-差评
	private int commentState = 0;
	private View viewGood;
	private View viewGeneral;
	private View viewBad;
	
	public AcceptedView(Context context, int id) {
		super(context, id);
		initListView();
	}
	
	private void initListView() {
		// The adapter gets this view as its comment listener, which is how a row's action reaches
		// onComment.
		acceptedAdapter = new AcceptedAdapter(mContext, new ArrayList<FourOrderBean>(), this);
		mPullListView.setAdapter(acceptedAdapter);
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
	    				// This runs only when the list is idle with its last row visible. If fewer
	    				// rows than dataSize are held, end mode plus setRefreshing starts
	    				// onPullUpToRefresh, which fetches the next page.
	    				if(acceptedAdapter.getCount() >= dataSize){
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
	 * 获取已接单列表
	 */
	private void getOrderList(){
		ParserBase parser = new FourOrderListParser(mContext);
		Map<String, String> map = new HashMap<String, String>();
		//获取订单类型：2-已接单
		map.put("type", "2");
		map.put("pageSize", "10");
		map.put("pageNum", pageNum+"");
		RequestParamsUtils.setRequestParams(mContext, map, "getOrderList", true, parser, this, new ResErrorListener(mContext, "getOrderList", this));
	}
	
	/**
	 * 提交评价
	 */
	private void submitEvaluation(){
		// A rating of 0 means no option has been tapped yet, so nothing is sent and the dialog
		// stays open.
		if(0 == commentState){
			Toast.makeText(mContext, "请对工程师评分", Toast.LENGTH_SHORT).show();
		} else {
			((BaseActivity) mContext).showProgressDialog("正在处理···");
			ParserBase parser = new ParserBase(mContext);
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", mCurOrder.getOrderId());
			map.put("evaluation", commentState+"");
			map.put("comment", edtComment.getText().toString().trim());
			RequestParamsUtils.setRequestParams(mContext, map, "evaluationSubmit", true, parser, this, new ResErrorListener(mContext, "evaluationSubmit", this));			
		}
	}
	
	/**
	 * 设置listview数据
	 */
	private void setListviewData(List<FourOrderBean> list){
		if(null != acceptedAdapter){
			// Page 1 replaces the adapter's rows and any later page is appended.
			if(pageNum == 1){
				acceptedAdapter.resetList(list);
			} else {
				acceptedAdapter.addMore(list);
			}
			acceptedAdapter.notifyDataSetChanged();
			// 获取到数据
			if(acceptedAdapter.getCount() >= dataSize){
				// 本地已经没有更多数据
				mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				// Fewer rows are loaded than dataSize, so pull-down and pull-up both stay enabled;
				// for example, 10 of 25.
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}
	
	@Override
	public void onResCallback(String key, ResponseBase baseRes) {
		((BaseActivity) mContext).dismissProgressDialog();
		// A result of 0 is handled as a failure. The branches below restore paging state according
		// to which kind of load was in flight.
		if(baseRes.getResult() == 0){
			if(key.equals("getOrderList")){
				// A failed later page steps pageNum back, so the next pull-up asks for the same
				// page again.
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
				} 
				else {
					isLoadSucess = false;
					// For a first load, code -10001 picks the connection-failure message instead
					// of the generic load failure.
					if(baseRes.getCode() == -10001){
						showHideLoadingView(R.string.net_connected_fail);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				}
			}
			// Reached for a failed first load and for a failed rating submission, whose dialog
			// stays open.
			Toast.makeText(mContext, baseRes.getMsg(), Toast.LENGTH_SHORT).show();
		} else if(key.equals("getOrderList")){
			GetFourOrderListRes res = (GetFourOrderListRes) baseRes;
			dataSize = res.getDataSize();
			List<FourOrderBean> list = res.getOrderList();
			// If page 1 is empty, the no-data view is shown and the list is not replaced; a
			// pull-down spinner is stopped first.
			if(pageNum == 1){
				if(list.size() > 0){
					isLoadSucess = true;
					showHideLoadingView(0);
					mPullListView.onRefreshComplete();
					setListviewData(list);
					isPullDownRefresh = false;
				} else {
					if(isPullDownRefresh){
						isLoadSucess = false;
						mPullListView.onRefreshComplete();
						showHideLoadingView(R.string.loading_no_data);
						isPullDownRefresh = false;
					} else {
						isLoadSucess = false;
						showHideLoadingView(R.string.loading_no_data);
					}
				}
			} else {
				if(list.size() > 0){
					mPullListView.onRefreshComplete();
					setListviewData(list);
				} else { 
					// An empty later page is treated as a failed load-more and steps pageNum back.
					pageNum--;
					loadMoreDataFail(baseRes);
					Toast.makeText(mContext, "加载更多失败！", Toast.LENGTH_SHORT).show();
				}
			}
		} else if(key.equals("evaluationSubmit")){
			Toast.makeText(mContext, "评价成功！", Toast.LENGTH_SHORT).show();
			dialog.cancel();
			refreshAfterEvaluate();
		}
	}
	
	@Override
	public void onResError(String key, VolleyError error) {
		super.onResError(key, error);
		if(key.equals("getOrderList")){
			// For example, a failed page 3 request returns pageNum to 2 and keeps both pull
			// directions. A failed page 2 request returns it to 1, so the page-1 block below also
			// runs.
			if(pageNum > 1){
				pageNum--;
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
				mPullListView.onRefreshComplete();
			}
			if(pageNum == 1){
				// A pull-down failure restores the saved page. Only a failed first load, with
				// nothing shown yet, swaps the list for the network-failure view.
				if(isPullDownRefresh){
					pageNum = copyPageNum;
					isPullDownRefresh = false;
				} else if(!isLoadSucess){// 首次加载失败
					showHideLoadingView(R.string.loading_fail_net);
				}
				mPullListView.onRefreshComplete();
			}
		}
	}

	//继承接口-评论点击处理
	@Override
	public void onComment(FourOrderBean bean) {
		mCurOrder = bean;
		showEvaluationDialog();
	}
	
	/**
	 * 评价成功后刷新列表
	 */
	private void refreshAfterEvaluate(){
		// Marks the order with status 5 locally and redraws without fetching again. commentState
		// is cleared for the next rating.
		mCurOrder.setStatus(5);
		acceptedAdapter.notifyDataSetChanged();
		mCurOrder = null;
		commentState = 0;
	}
	
	/**
	 * 显示评价dialog
	 */
	private void showEvaluationDialog(){
		// A new dialog shows no rating, so none is held from a dialog closed without submitting.
		commentState = 0;
		dialog = new Dialog(mContext, R.style.client_NoFullScreenDialog);
		View lay = initEvaluationDialog(dialog);
		dialog.setContentView(lay);
		// The dialog width is 80% of the first value from CommonUtil.getScreenWH; for example,
		// 1080 gives 864.
		int[] wh = CommonUtil.getScreenWH(mContext);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (wh[0] * 0.8);
		dialog.setContentView(lay, p);
		dialog.show();
	}
	
	/**
	 * 初始化评价dialog
	 */
	private View initEvaluationDialog(Dialog dialog){
		// Fills the dialog from mCurOrder, so onComment must set it first. The three rating rows
		// share clickListener, and the field references are replaced on each build.
		View lay = LayoutInflater.from(mContext).inflate(R.layout.checked_dialog, null);
		TextView des = (TextView) lay.findViewById(R.id.dialog_des);
		des.setText(mCurOrder.getDescription());
		TextView nick = (TextView) lay.findViewById(R.id.dialog_nick);
		nick.setText(mCurOrder.getNickname());
		TextView phone = (TextView) lay.findViewById(R.id.dialog_phone);
		phone.setText(mCurOrder.getPhone());
		lay.findViewById(R.id.lay_good).setOnClickListener(clickListener);
		lay.findViewById(R.id.lay_general).setOnClickListener(clickListener);
		lay.findViewById(R.id.lay_bad).setOnClickListener(clickListener);
		edtComment = (EditText) lay.findViewById(R.id.edt_comment);
		viewGood = lay.findViewById(R.id.radio_good);
		viewGeneral = lay.findViewById(R.id.radio_general);
		viewBad = lay.findViewById(R.id.radio_bad);
		Button btnSubmit = (Button) lay.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitEvaluation();
			}
		});
		return lay;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Each rating row sets commentState to 1, 2 or 3 and selects only its own marker.
			if(id == R.id.lay_good){
				commentState = 1;
				viewGood.setSelected(true);
				viewGeneral.setSelected(false);
				viewBad.setSelected(false);
			} else if(id == R.id.lay_general){
				commentState = 2;
				viewGood.setSelected(false);
				viewGeneral.setSelected(true);
				viewBad.setSelected(false);
			} else if(id == R.id.lay_bad){
				commentState = 3;
				viewGood.setSelected(false);
				viewGeneral.setSelected(false);
				viewBad.setSelected(true);
			}
		}
	};
	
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
			// Saves the current page so a failed refresh can restore it, then requests page 1 so
			// that success replaces the whole list.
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
			// Advanced before the request; the failure paths in onResCallback and onResError step
			// it back.
			pageNum++;
			getOrderList();
		}
	}
}
