/*
 * Shows a paged, pull-to-refresh list of orders (fetched with type "1") and lets the user accept
 * an order, rate it afterwards, or apply for a refund. Every server call goes through
 * RequestParamsUtils with this object as callback, and onResCallback and onResError branch on the
 * request key. Paging state is shared through pageNum, dataSize, isPullDownRefresh and
 * isOpenScreen; the flags record why page 1 is being fetched, so a failure can restore the page
 * that was showing before. onChecked and onApplyRefund store the tapped order in mCurOrder before
 * any dialog or request reads it. A refund success or closing the rating dialog removes that order
 * from the list.
 */
package com.quatevia.client.fragment.order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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
import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.adapter.DeliveryAdapter;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.FourOrderListParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetFourOrderListRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.DateTimeUtils;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.PushMsgManager;
import com.quatevia.client.util.RequestParamsUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 等待验收的类
 */

public class DeliveryView extends OrderBaseView implements
        ResCallbackListener, DeliveryAdapter.OnDeliveListener {

	private DeliveryAdapter deliveryAdapter;
	/**
	 * Total order count reported by the server; comparing it with the adapter count decides
	 * whether more pages can still be pulled up.
	 */
	private int dataSize = 0;
	/**
	 * Starts at 1 and is sent as the page to fetch, so it is moved before a request and rolled
	 * back when that request fails.
	 */
	private int pageNum = 1;// 当前的页码
	private boolean isPullDownRefresh = false; // 是否下拉刷新
	/** 保存下拉刷新或亮屏拉取数据前的页码，拉取失败后恢复 **/
	private int copyPageNum;
	/**
	 * True while page 1 is being reloaded after the screen turns on, so a failure can put back
	 * copyPageNum.
	 */
	private boolean isOpenScreen = false;
	/**申请退款对话框**/
	private Dialog refundDialog;
	private EditText edtComment;
	/**
	 * Rating markers in the evaluation dialog; only one is selected at a time.
	 */
	private View viewGood, viewGeneral, viewBad;
	/** 评价：0 未评，1 好评，2 一般，3 差评 **/
	private int commentState = 0;
	/** 当前订单的信息 **/
	private FourOrderBean mCurOrder;
	/**验收后的评价对话框**/
	private Dialog evaluationDialog;
	

	public DeliveryView(Context context, int id) {
		// The base constructor inflates the layout and finds mPullListView, so the list can only
		// be set up after it.
		super(context, id);
		initListView();

	}

	private void initListView() {
		deliveryAdapter = new DeliveryAdapter(mContext, new ArrayList<FourOrderBean>(), this);
		// 给listview设置数据源adapter
		mPullListView.setAdapter(deliveryAdapter);
		ProjOnRefreshListener2 pullListener = new ProjOnRefreshListener2();
		mPullListView.setOnScrollListener(new PauseOnScrollListener(
				EImageLoader.getImageLoader(mContext), true, true,
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// Fires only when scrolling stops with the last adapter item visible.
							// If fewer items are loaded than dataSize, the list switches to
							// pull-from-end and starts refreshing itself, which loads the next
							// page without a manual pull.
							if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
								if (deliveryAdapter.getCount() < dataSize) {
									mPullListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
									mPullListView.setRefreshing();
								} else {
									mPullListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}

						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				}));

		// 设置加载监听
		mPullListView.setOnRefreshListener(pullListener);
		
	}
	
	@Override
	public void onCreate(){
		// Counters are reset and the loading text is shown before the first page is requested.
		dataSize = 0;
		pageNum = 1;
		showHideLoadingView(R.string.loading);
		getOrderList();
	}
	
	/**
	 * 拉取订单列表
	 */
	private void getOrderList(){
		ParserBase parser = new FourOrderListParser(mContext);
		Map<String, String> map = new HashMap<String, String>();
		// Fixed query of 10 orders per page; the reply comes back to onResCallback or onResError
		// under the key "getOrderList".
		map.put("type", "1");
		map.put("pageSize", "10");
		map.put("pageNum", pageNum + "");
		RequestParamsUtils.setRequestParams(mContext, map,
				"getOrderList", true, parser, this,
				new ResErrorListener(mContext,
						"getOrderList", this));
	}
	
	private void requestToRefund(String reason){
		// The reason is already trimmed, so "  ab  " becomes "ab", and its length of 2 fails the
		// five-character check.
		if(TextUtils.isEmpty(reason)){
			Toast.makeText(mContext, "退款理由不能为空", Toast.LENGTH_SHORT).show();
		}else if(reason.length()<5){
			Toast.makeText(mContext, "退款理由少于5个字", Toast.LENGTH_SHORT).show();
		}else{
			((BaseActivity)mContext).showProgressDialog("正在处理···");
			ParserBase parser = new ParserBase(mContext);
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", mCurOrder.getOrderId());
			map.put("refundReason", reason);
			RequestParamsUtils.setRequestParams(mContext, map,
					"applyRefundSubmit", true, parser, this,
					new ResErrorListener(mContext,
							"applyRefundSubmit", this));
		}
		
	}
	
	/**
	 * 请求验收订单
	 */
	private void requestToCheck(){
		ParserBase parser = new ParserBase(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", mCurOrder.getOrderId());
		RequestParamsUtils.setRequestParams(mContext, map,
				"check", true, parser, this,
				new ResErrorListener(mContext,
						"check", this));
	}
	
	private void submitEvaluation(){
		// No request is sent until one rating is chosen; the comment text is trimmed and may be
		// empty.
		if(commentState == 0){
			Toast.makeText(mContext, "请对工程师评分", Toast.LENGTH_SHORT).show();
		}else{
			((BaseActivity)mContext).showProgressDialog("正在处理···");
			ParserBase parser = new ParserBase(mContext);
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", mCurOrder.getOrderId());
			map.put("evaluation", commentState +"");
			map.put("comment", edtComment.getText().toString().trim());
			RequestParamsUtils.setRequestParams(mContext, map,
					"evaluationSubmit", true, parser, this,
					new ResErrorListener(mContext,
							"evaluationSubmit", this));
		}
	}
	
	/**
	 * 填充列表数据
	 * 
	 * @param list
	 */
	private void setListviewData(List<FourOrderBean> list) {
		if (deliveryAdapter != null) {
			// Page 1 replaces the whole list (first load, pull-down or screen-on reload); any
			// later page is appended.
			if(pageNum == 1){
				deliveryAdapter.resetList(list);
			}else{
				deliveryAdapter.addMore(list);
			}
			deliveryAdapter.notifyDataSetChanged();
			// 设置刷新模式
			if (deliveryAdapter.getCount() >= dataSize) {
				mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}
	
	private void refreshAfterRefundOrChecked(){
		// Removes the current order from the list returned by the adapter and lowers dataSize by
		// one, so the count-versus-total check still compares like with like.
		List<FourOrderBean> list = deliveryAdapter.getDataList();
		list.remove(mCurOrder);
		mCurOrder = null;
		deliveryAdapter.notifyDataSetChanged();
		dataSize--;
	}
	
	@Override
	public void onResCallback(String key, ResponseBase response) {
		((BaseActivity)mContext).dismissProgressDialog();
		// A result of 0 is handled as failure. The load-more and pull-down cases return early,
		// without the server message toast; the screen-on case restores the old page and then
		// falls through to that toast.
		if (response.getResult() == 0) {
			if (key.equals("getOrderList")) {
				// A page other than 1 means a load-more request, so the page number goes back to
				// the last page that loaded.
				if (pageNum != 1) {
					pageNum--;
					loadMoreDataFail(response);
					Toast.makeText(mContext, "加载更多失败", Toast.LENGTH_SHORT).show();
					return;
				} else if (isPullDownRefresh) {// 下拉刷新
					pageNum = copyPageNum;
					pullToRefreshFail(response);
					Toast.makeText(mContext, "下拉刷新失败", Toast.LENGTH_SHORT).show();
					isPullDownRefresh = false;
					return;
				} else if (isOpenScreen) {
					pageNum = copyPageNum;
					isOpenScreen = false;
				} else {
					isLoadSucess = false;
					if (response.getCode() == -10001) {// 无网络
						showHideLoadingView(R.string.net_connected_fail);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				}
			}
			Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (key.equals("getOrderList")) { // 获取订单列表
				GetFourOrderListRes res = (GetFourOrderListRes) response;
				dataSize = res.getDataSize();
				List<FourOrderBean> list = res.getOrderList();
				// An empty page 1 shows the no-data text instead of the list. An empty later page
				// is treated like a failed load-more and the page number is rolled back.
				if(pageNum == 1){
					if(list.size()>0){
						isLoadSucess = true;
						showHideLoadingView(0);
						mPullListView.onRefreshComplete();
						setListviewData(list);
						isPullDownRefresh = false;
						isOpenScreen = false;
					}else{
						if(isPullDownRefresh){
							isLoadSucess = false;
							mPullListView.onRefreshComplete();
							showHideLoadingView(R.string.loading_no_data);
							isPullDownRefresh = false;
						}else{
							isLoadSucess = false;
							isOpenScreen = false;
							showHideLoadingView(R.string.loading_no_data);
						}
					}
				}else{
					if(list.size()>0){
						mPullListView.onRefreshComplete();
						setListviewData(list);
					}else{
						pageNum--;
						loadMoreDataFail(response);
						Toast.makeText(mContext, "加载更多失败！", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (key.equals("applyRefundSubmit")) { // 申请退款成功
				// Closing the refund dialog first keeps it from outliving the order removed on the
				// next line.
				refundDialog.cancel();
				refreshAfterRefundOrChecked();
			} else if (key.equals("check")) { // 验收成功
				//验收成功后提示用户
				Toast.makeText(mContext, "验收成功！", Toast.LENGTH_SHORT).show();
				// The evaluation dialog reads mCurOrder, which is still set here because only a
				// refund success or closing this dialog clears it.
				showEvaluationDialog();
			} else if (key.equals("evaluationSubmit")) {
				Toast.makeText(mContext, "评价成功！", Toast.LENGTH_SHORT).show();
				// cancel() triggers the dialog's cancel listener, which removes the order from the
				// list, so a rated order disappears like a refunded one.
				evaluationDialog.cancel();
				commentState = 0;
			}
			
		}
	}

	@Override
	public void onResError(String key, VolleyError error) {
		// The base call dismisses the progress dialog shown by the refund and evaluation requests.
		super.onResError(key, error);
		if (key.equals("getOrderList")) {
			// A failed load of page 2 drops pageNum to 1, so the page-1 block below also runs.
			// With no reload flag set and a page already loaded, it only ends the refresh
			// animation.
			if (pageNum > 1) {
				pageNum--;
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
				mPullListView.onRefreshComplete();
			}
			if (pageNum == 1) { // 第1页
				if (isPullDownRefresh) { // 下拉刷新
					pageNum = copyPageNum;
					isPullDownRefresh = false;
				} else if (isOpenScreen) {
					pageNum = copyPageNum;
					isOpenScreen = false;
				} else if (!isLoadSucess) { // 首次加载失败
					showHideLoadingView(R.string.loading_fail_net);
				}
				mPullListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 已验收点击事件
	 */
	@Override
	public void onChecked(FourOrderBean bean) {
		mCurOrder = bean;
		// The pending push message for this order is dropped from the shared map before the
		// request goes out.
		PushMsgManager.getInstance().getMsgMap().remove(bean.getOrderId());
		requestToCheck();//请求验收，提交服务器
	}

	/**
	 * 申请退款点击事件
	 */
	@Override
	public void onApplyRefund(FourOrderBean bean) {
		mCurOrder = bean;
		PushMsgManager.getInstance().getMsgMap().remove(bean.getOrderId());
		showRefundDialog();
	}
	
	/**
	 * 显示申请退款弹出框
	 */
	private void showRefundDialog(){
		// The dialog is rebuilt on every tap, so its fields always show the order just stored in
		// mCurOrder.
		refundDialog = new Dialog(mContext, R.style.client_NoFullScreenDialog);
		View lay = initRefundDialog(refundDialog);
		refundDialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(mContext);
		WindowManager.LayoutParams p = refundDialog.getWindow().getAttributes();
		p.width = (int) (wh[0] * 0.8);
		// The view is set again with window attributes whose width is 80% of the first value from
		// getScreenWH; a value of 1080 gives 864.
		refundDialog.setContentView(lay, p);
		refundDialog.show();
	}
	
	
	/**
	 * 初始化申请退款对话框
	 * @param dialog
	 * @return
	 */
	private View initRefundDialog(Dialog dialog){
		View lay = LayoutInflater.from(mContext).inflate(
				R.layout.request_refund_dialog, null);
		TextView des = (TextView) lay.findViewById(R.id.dialog_des);
		des.setText(mCurOrder.getDescription());
		TextView nick = (TextView) lay.findViewById(R.id.dialog_nick);
		nick.setText(mCurOrder.getNickname());
		TextView phone = (TextView) lay.findViewById(R.id.dialog_phone);
		phone.setText(mCurOrder.getPhone());
		// Declared final because the button listener reads it when tapped.
		final EditText reason = (EditText) lay.findViewById(R.id.dialog_refund_reason);
		Button btnOk = (Button) lay.findViewById(R.id.btn_refund_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestToRefund(reason.getText().toString().trim());
			}
		});
		return lay;
	}
	
	private void showEvaluationDialog(){
		// A new dialog shows no rating, so none is held from a dialog closed without submitting.
		commentState = 0;
		evaluationDialog = new Dialog(mContext, R.style.client_NoFullScreenDialog);
		View lay = initEvaluationDialog(evaluationDialog);
		evaluationDialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(mContext);
		WindowManager.LayoutParams p = evaluationDialog.getWindow().getAttributes();
		p.width = (int) (wh[0] * 0.8);
		evaluationDialog.setContentView(lay, p);
		evaluationDialog.show();
	}
	
	/**
	 * 初始化验收对话框
	 * @param dialog
	 * @return
	 */
	private View initEvaluationDialog(Dialog dialog){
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
		// The cancel listener runs both when the user dismisses the dialog and when a successful
		// submit calls cancel().
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				refreshAfterRefundOrChecked();
			}
		});
		return lay;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each of the three layouts sets commentState to its rating and selects only its own
			// marker.
			int id = v.getId();
			if(id == R.id.lay_good){//点击了好评布局
				commentState = 1;
				viewGood.setSelected(true);
				viewGeneral.setSelected(false);
				viewBad.setSelected(false);
			}else if(id == R.id.lay_general){//点击了一般布局
				commentState = 2;
				viewGood.setSelected(false);
				viewGeneral.setSelected(true);
				viewBad.setSelected(false);
			}else if(id == R.id.lay_bad){//点击了差评布局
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
			// The pull-down header shows the current date and time as the last update.
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
			isPullDownRefresh = true;
			// The current page is kept in copyPageNum so a failed refresh can return to it. A
			// successful refresh leaves pageNum at 1.
			copyPageNum = pageNum;
			pageNum = 1;
			getOrderList();
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false, true);
			// Only the refreshing label has text; the pull and release labels are blank.
			endLabels.setPullLabel("");// 刚上拉时，显示的提示
			endLabels.setRefreshingLabel("正在载入中...");// 刷新时
			endLabels.setReleaseLabel("");// 上拉达到一定距离时，显示的提示
			// The page is advanced before the request; each failure path in the callbacks steps it
			// back.
			pageNum++;
			getOrderList();
		}
		
	}

	@Override
	public void refreshCountdown() {
		if(deliveryAdapter == null){
			return;
		}
		List<FourOrderBean> list = deliveryAdapter.getDataList();
		if (list == null || list.size() == 0) {
			return;
		}
		for (FourOrderBean fourOrderBean : list) {
			//更新待验收倒计时
			if(fourOrderBean.getStatus() == 3){
				// Only status 3 orders count down, by one second per call. 3000 ms becomes 2000,
				// but 1500 ms would leave 500, so it is set to 0.
				long time = fourOrderBean.getWaitCheckCountdown() - DateUtils.SECOND_IN_MILLIS;
				if(time >= DateUtils.SECOND_IN_MILLIS){
					fourOrderBean.setWaitCheckCountdown(time);
				}else{
					fourOrderBean.setWaitCheckCountdown(0);
				}
			}
		}
		// mContext must be a MineOrderActivity. Visible rows are redrawn only when its current
		// page is 1, while the stored countdowns are lowered every call.
		int curPage = ((MineOrderActivity) mContext).getCurPage();
		if(curPage == 1){
			deliveryAdapter.updateItemCountdown(mPullListView);
		}
	}

	@Override
	public void refreshCountdownAfterScreenOn() {
		if(deliveryAdapter == null){
			return;
		}
		List<FourOrderBean> list = deliveryAdapter.getDataList();
		// An empty list is not reloaded. Otherwise page 1 is fetched, and copyPageNum lets a
		// failure restore the earlier page.
		if (list != null && list.size() > 0) {
			copyPageNum = pageNum;
			isOpenScreen = true;
			pageNum = 1;
			getOrderList();
		}
	}
	
	public void refreshListView(String orderId){
		if(deliveryAdapter == null){
			return;
		}
		List<FourOrderBean> list = deliveryAdapter.getDataList();
		if (list == null || list.size() < 1) {
			return;
		}
		FourOrderBean bean = null;
		// Only the first order with a matching id is changed; an id not in the list changes
		// nothing.
		for (FourOrderBean fourOrderBean : list) {
			if(fourOrderBean.getOrderId().equals(orderId)){
				bean = fourOrderBean;
				break;
			}
		}
		// 订单不在当前列表中
		if(bean == null){
			return;
		}
		// Status 3 is the state refreshCountdown counts down. The wait-check time is set to the
		// current time.
		bean.setStatus(3);
		bean.setWaitCheckTime(DateTimeUtils.getFormatTime(System.currentTimeMillis(), DateTimeUtils.FORMAT_LONG));
		deliveryAdapter.notifyDataSetChanged();
	}

}
