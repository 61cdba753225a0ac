package com.quatevia.client.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatevia.client.R;
import com.quatevia.client.adapter.OrderPagerAdapter;
import com.quatevia.client.fragment.order.AcceptedView;
import com.quatevia.client.fragment.order.BiddingView;
import com.quatevia.client.fragment.order.DeliveryView;
import com.quatevia.client.fragment.order.OrderBaseView;
import com.quatevia.client.fragment.order.OtherView;
import com.quatevia.client.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds four order list pages in a ViewPager. Each page loads its data the first time it is
 * selected.
 */
public class OrderFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

	private static final String TAG = "OrderFragment";
	
	private KickReceiver mKickReceiver;
	private int mCurPage = 0;
	
	private TabPageIndicator mTabIndicator;
	private ViewPager mViewPager;
	
	private OrderPagerAdapter mPagerAdapter;
	private OrderBaseView mBiddingView;
	private OrderBaseView mDeliveryView;
	private OrderBaseView mAcceptedView;
	private OrderBaseView mOtherView;
	
	private String[] mTitles;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered in onCreate and unregistered in onDestroy. It therefore keeps
		// receiving kick and win-bid broadcasts while the fragment is stopped, and the two calls
		// must stay paired.
		registerReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	private void init(){
		// This runs again only after onDestroy resets loadSuccess to false.
		if(!loadSuccess){
			initView();
			initViewPager();
		}
	}
	
	//注册工程师被踢和中标的广播接收者
	private void registerReceiver(){
		mKickReceiver = new KickReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.quatevia.client.action.KICK_ENGINEER_SUC");
        filter.addAction("com.quatevia.client.action.WINBID_ENGINEER_SUC");
        mActivity.registerReceiver(mKickReceiver, filter);
	}
	
	private void initView(){
		View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_order_layout, null);
		setContentView(view);
		showHideLoadingView(View.VISIBLE);
		
		mTabIndicator = (TabPageIndicator) view.findViewById(R.id.tab_indicator);
		mViewPager = (ViewPager) view.findViewById(R.id.order_viewpager);
		mBiddingView = new BiddingView(mActivity, R.layout.base_view_layout);
		mDeliveryView = new DeliveryView(mActivity, R.layout.base_view_layout);
		mAcceptedView = new AcceptedView(mActivity, R.layout.base_view_layout);
		mOtherView = new OtherView(mActivity, R.layout.base_view_layout);
		
		List<View> mViewList = new ArrayList<View>();
		// The order of this list sets the page indexes: 0 bidding, 1 delivery, 2 accepted, 3
		// other. It must match tab_order_type, the switch in onPageSelected, and the mCurPage
		// checks below.
		mViewList.add(mBiddingView.getView());
		mViewList.add(mDeliveryView.getView());
		mViewList.add(mAcceptedView.getView());
		mViewList.add(mOtherView.getView());
		
		mTitles = getResources().getStringArray(R.array.tab_order_type);
		
		mPagerAdapter = new OrderPagerAdapter(mTitles, mViewList);
		mViewPager.setAdapter(mPagerAdapter);
		mTabIndicator.setViewPager(mViewPager,0);
		mTabIndicator.setOnPageChangeListener(this);
	}
	
	//初始化viewPager
	private void initViewPager(){
		// All load flags are cleared so each page loads on its first selection. Page 0 is shown
		// first, so its data is loaded here at once.
		mCurPage = 0;
		mBiddingView.setLoadSucess(false);
		mDeliveryView.setLoadSucess(false);
		mAcceptedView.setLoadSucess(false);
		mOtherView.setLoadSucess(false);
		mBiddingView.onCreate();	
		loadSuccess = true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		// mCurPage also indexes mTitles in onResume and decides whether the refresh methods act.
		mCurPage = pos;
		mActivity.setHeaderTitle(mTitles[mCurPage]);
		switch(pos){
		case 0:
			//投标中的页面
			if(!mBiddingView.isLoadSuccess()){
				mBiddingView.onCreate();
			}
			break;
		case 1:
			//待发货的页面
			if(!mDeliveryView.isLoadSuccess()){
				mDeliveryView.onCreate();
			}
			break;
		case 2:
			//接单中的页面
			if(!mAcceptedView.isLoadSuccess()){
				mAcceptedView.onCreate();
			}
			break;
		case 3:
			//其他订单的页面
			if(!mOtherView.isLoadSuccess()){
				mOtherView.onCreate();
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mActivity.setHeaderTitle(mTitles[mCurPage]);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//注销广播接受者
		if(mKickReceiver != null){
			mActivity.unregisterReceiver(mKickReceiver);
		}
		loadSuccess = false;
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 10012){
				// The orderId extra names the order that was cancelled.
				if(mBiddingView != null && data != null){
					String orderId = data.getStringExtra("orderId");
					((BiddingView)mBiddingView).refreshAfterCanceled(orderId);
				}
			}
			
		}
	}
	
	
	public int getCurPage(){
		return mCurPage;
	}
	
	// 更新投标中和待发货页面中条目的倒计时
	@Override
	public void updateCountdown() {
		// Only the bidding and delivery pages show countdowns.
		if (mBiddingView != null) {
			mBiddingView.refreshCountdown();
		}
		if (mDeliveryView != null) {
			mDeliveryView.refreshCountdown();
		}
	}

	@Override
	public void refreshCountdownAfterScreenOn() {
		if (mBiddingView != null) {
			mBiddingView.refreshCountdownAfterScreenOn();
		}
		if (mDeliveryView != null) {
			mDeliveryView.refreshCountdownAfterScreenOn();
		}
	}
	
	/**
	 * 当前为投标中页面时刷新其列表
	 * @param orderID
	 */
	public void refreshListView(String orderID) {

		// A refresh is applied only while the bidding page is the current one. Otherwise the call
		// has no effect.
		if(mCurPage == 0){
			((BiddingView)mBiddingView).refreshListView(orderID);
		}
	}
	
	//当前为待发货页面时刷新其列表
	public void refreshDeliveryListView(String orderID){
		if(mCurPage == 1){
			((DeliveryView)mDeliveryView).refreshListView(orderID);
		}
	}
	
	//当用户被踢的时候刷新界面
	private void refreshAfterKicked(Intent intent){
		String orderId =  intent.getStringExtra("orderId");
		String engineerId = intent.getStringExtra("engineerId");
		
		if(mBiddingView != null){
			((BiddingView)mBiddingView).refreshAfterKicked(orderId, engineerId);
		}
	}
	
	//当工程师中标后刷新界面
	public void refreshAfterWinBind(){
		if(mBiddingView != null){
			((BiddingView)mBiddingView).refreshAfterWinBind();
		}
	}
	
	/*********************************下面是广播接受者*********************************/
	
	private class KickReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//用户被踢
			if(action.equals("com.quatevia.client.action.KICK_ENGINEER_SUC")){
				refreshAfterKicked(intent);
			}else if(action.equals("com.quatevia.client.action.WINBID_ENGINEER_SUC")){//工程师中标
				refreshAfterWinBind();
			}
		}
		
	}

	/**
	 * 切换到第二页（待发货）
	 */
	public void updateCurPage() {
		// Index 1 is the delivery page in the list order built in initView.
		mViewPager.setCurrentItem(1);
	}
	
	
}
