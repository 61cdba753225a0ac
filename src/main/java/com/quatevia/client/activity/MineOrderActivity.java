/*
 * Shows the user's orders on four ViewPager pages (bidding, delivery, accepted, other) under a tab
 * indicator, loading each page only the first time it is selected. A Handler posts message 21006
 * every second to refresh the countdowns on the bidding and delivery pages. A broadcast receiver
 * refreshes pages on screen-on, kick, win-bid and push-message actions. Push messages are handled
 * only while this screen is in the foreground: their order id is recorded in PushMsgManager and
 * the matching list refreshed if it is showing. onDestroy unregisters the receiver and removes the
 * pending tick.
 */
package com.quatevia.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.quatevia.client.R;
import com.quatevia.client.adapter.OrderPagerAdapter;
import com.quatevia.client.fragment.order.AcceptedView;
import com.quatevia.client.fragment.order.BiddingView;
import com.quatevia.client.fragment.order.DeliveryView;
import com.quatevia.client.fragment.order.OrderBaseView;
import com.quatevia.client.fragment.order.OtherView;
import com.quatevia.client.util.PushMsgManager;
import com.quatevia.client.view.TabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的订单
 *
 */
public class MineOrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	/**
	 * True only between onResume and onPause. The receiver uses it to ignore push messages while
	 * the screen is hidden.
	 */
	public static boolean isForeground = false;
	
	private ViewPager mViewPager;
	private TabPageIndicator mTabIndicator;
	private OrderBaseView mBiddingView;   //竞标中
	private OrderBaseView mDeliveryView;  //待交货
	private OrderBaseView mAcceptedView;  //待验收
	private OrderBaseView mOtherView;  //其他
	private OrderPagerAdapter mPagerAdapter;
	private String[] mTitles;
	/**
	 * Index 0 to 3, following the order views are added in initView and the entries of mTitles.
	 */
	private int mCurPage = 0;   //当前页
	private KickReceiver mKickReceiver;
	private MyHandler mHandler;
	
	/**
	 * Read from the "orderDelivery" extra. When true, onCreate moves straight to the delivery
	 * page.
	 */
	private boolean isDeliver; // 是否跳转到待交货
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
		isDeliver = getIntent().getBooleanExtra("orderDelivery", false);
		initView();
		initViewPager();
		// Runs after initViewPager, so the bidding page has already started loading before the
		// pager moves to page 1.
		if(isDeliver){// 跳转到待交货
			updateCurPage();
		}
	}
	
	private void registerReceiver(){
		mKickReceiver = new KickReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON); //屏幕点亮
		filter.addAction("com.quatevia.client.action.KICK_ENGINEER_SUC"); 
		filter.addAction("com.quatevia.client.action.WINBID_ENGINEER_SUC"); 
		filter.addAction("com.quatevia.client.action.PUSH_MSG"); 
		registerReceiver(mKickReceiver, filter);
	}
	
	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.fragment_order_layout, null);
		setActivityContent(view);
		
		mBackView.setVisibility(View.VISIBLE);
		showHideLoadingView(View.VISIBLE);
		mTabIndicator = (TabPageIndicator) view.findViewById(R.id.tab_indicator);
		mViewPager = (ViewPager) view.findViewById(R.id.order_viewpager);
		mBiddingView = new BiddingView(this,R.layout.base_view_layout);
		mDeliveryView = new DeliveryView(this,R.layout.base_view_layout);
		mAcceptedView = new AcceptedView(this,R.layout.base_view_layout);
		mOtherView = new OtherView(this,R.layout.base_view_layout);
		// This order sets the page indexes: 0 bidding, 1 delivery, 2 accepted, 3 other.
		// onPageSelected, the refresh methods and updateCurPage all depend on it.
		List<View> mViewList = new ArrayList<View>();
		mViewList.add(mBiddingView.getView());
		mViewList.add(mDeliveryView.getView());
		mViewList.add(mAcceptedView.getView());
		mViewList.add(mOtherView.getView());
		// The array must hold at least four titles, since it is indexed by mCurPage.
		mTitles = getResources().getStringArray(R.array.tab_order_type);
		mPagerAdapter = new OrderPagerAdapter(mTitles, mViewList);
		mViewPager.setAdapter(mPagerAdapter);
		mTabIndicator.setViewPager(mViewPager,0);
		mTabIndicator.setOnPageChangeListener(this);
		mHandler = new MyHandler(this);
		// Starts the one-second countdown loop. Each tick in updateBiddingAndDeliveryCountdown
		// posts the next one, so only one 21006 message is pending at a time.
		mHandler.sendEmptyMessageDelayed(21006, 1000);
		
		mTxtTitle.setText(mTitles[mCurPage]);
	}
	
	private void initViewPager(){
		// Marks every page as not loaded and loads only the bidding page. The others load when
		// onPageSelected first reaches them.
		mCurPage = 0;
		mBiddingView.setLoadSucess(false);
		mDeliveryView.setLoadSucess(false);
		mAcceptedView.setLoadSucess(false);
		mOtherView.setLoadSucess(false);
		mBiddingView.onCreate();
	}

	@Override
	public void onPageScrollStateChanged(int event) {
	}

	@Override
	public void onPageScrolled(int pos, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		// A page loads only while isLoadSuccess is false, so returning to a loaded page does not
		// fetch it again.
		mCurPage = pos;
		mTxtTitle.setText(mTitles[mCurPage]);
		switch (pos) {
		case 0:
			if(!mBiddingView.isLoadSuccess()){
				mBiddingView.onCreate();
			}
			break;
		case 1:
			if(!mDeliveryView.isLoadSuccess()){
				mDeliveryView.onCreate();
			}
			break;
		case 2:
			if(!mAcceptedView.isLoadSuccess()){
				mAcceptedView.onCreate();
			}
			break;
		case 3:
			if(!mOtherView.isLoadSuccess()){
				mOtherView.onCreate();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		mTxtTitle.setText(mTitles[mCurPage]);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mKickReceiver != null){
			unregisterReceiver(mKickReceiver);
		}
		// Removing the pending tick ends the countdown loop, because only the handled message
		// posts the next one.
		mHandler.removeMessages(21006);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10012 comes back when an order in bidding was cancelled. The returned
		// orderId is passed to the bidding page.
		if(resultCode == RESULT_OK){  
			switch (requestCode) {
			case 10012:// 竞标中取消订单
				if(mBiddingView!=null&&data!=null){
					String orderId = data.getStringExtra("orderId");
					((BiddingView)mBiddingView).refreshAfterCanceled(orderId);
				}
				break;
			}
		}
	}
	
	
	public int getCurPage() {
		return mCurPage;
	}
	
	/**
	 *  刷新待竞标和待交货的时间
	 */
	public void refreshCountdownAfterScreenOn(){
		if(mBiddingView != null){
			mBiddingView.refreshCountdownAfterScreenOn();
		}
		if(mDeliveryView != null){
			mDeliveryView.refreshCountdownAfterScreenOn();
		}
	}
	
	/**
	 * One countdown tick: refreshes both timed pages, then schedules the next tick one second
	 * later.
	 */
	public void updateBiddingAndDeliveryCountdown(){
		if(mBiddingView != null){
			mBiddingView.refreshCountdown();
		}
		if(mDeliveryView != null){
			mDeliveryView.refreshCountdown();
		}
		mHandler.sendEmptyMessageDelayed(21006, 1000);
	}
		
		public void refreshListView(String orderId){
			// Refreshes the bidding list only while it is the visible page; otherwise nothing
			// happens.
			if(mCurPage == 0){
				((BiddingView)mBiddingView).refreshListView(orderId);
			}
		}
		
		public void refreshDeliveryListView(String orderId){
			if(mCurPage == 1){
				((DeliveryView)mDeliveryView).refreshListView(orderId);
			}
		}
		
		/**
		 * Takes the order and engineer ids from the broadcast extras and hands them to the bidding
		 * page.
		 */
		private void refreshAfterKicked(Intent intent){
			String orderId = intent.getStringExtra("orderId");
			String engineerId = intent.getStringExtra("engineerId");
				if(mBiddingView != null){ 
					((BiddingView)mBiddingView).refreshAfterKicked(orderId,engineerId);
				}
			
		}
		
		public void refreshAfterWinBind(){
				if(mBiddingView != null){
					((BiddingView)mBiddingView).refreshAfterWinBind();
				}
		}

	/**
	 *  广播接收器
	 *
	 */
	private class KickReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			// Push messages are dropped unless the screen is in the foreground. The kick, win-bid
			// and screen-on actions are handled either way.
			if(actionName.equals("com.quatevia.client.action.PUSH_MSG") && isForeground){
				MineOrderActivity.this.processPushMsg(intent.getExtras());
			}else if(actionName.equals("com.quatevia.client.action.KICK_ENGINEER_SUC")){  //踢出成功
				MineOrderActivity.this.refreshAfterKicked(intent);
			}else if(actionName.equals("com.quatevia.client.action.WINBID_ENGINEER_SUC")){ //中标成功
				MineOrderActivity.this.refreshAfterWinBind();
			}else if(actionName.equals(Intent.ACTION_SCREEN_ON)){ //屏幕点亮
				MineOrderActivity.this.refreshCountdownAfterScreenOn();
			}
		}
		
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity
	 * reachable. Once the activity is collected, a tick is dropped and the loop ends.
	 */
	private static class MyHandler extends Handler{

		WeakReference<MineOrderActivity> mActivityReference;  
	       MyHandler(MineOrderActivity activity) { 
	    	   mActivityReference= new WeakReference<MineOrderActivity>(activity);  
		    }
	    	
	       @Override
	       public void handleMessage(Message msg) { 
				final MineOrderActivity activity=mActivityReference.get();  
				if(activity!=null){ 
					switch (msg.what) {
					case 21006: 
						activity.updateBiddingAndDeliveryCountdown();
						break;
					}
				} 
	       } 
				
	}
	 
	/**
	 * Returns an empty string when the extra JSON fails to parse or its orderId is missing or
	 * null.
	 */
	private String parsePushJson(String extra){
		String orderId = "";
		try {
			JSONObject json = new JSONObject(extra);
			if(!json.isNull("orderId")){
				orderId = json.getString("orderId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderId;
	}
	
	private void processPushMsg(Bundle bundle){
		String pushMsgType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		String orderId = parsePushJson(bundle.getString(JPushInterface.EXTRA_EXTRA));
		// A push without an order id is ignored entirely. A "quote" message is only recorded, with
		// no list refreshed.
		if(!TextUtils.isEmpty(orderId)){
			if(pushMsgType.equals("bidding")){
				PushMsgManager.getInstance().savePushMsg(orderId, "bidding");
				if(mCurPage == 0)
				((BiddingView)mBiddingView).refreshListView(orderId);
			}else if(pushMsgType.equals("quote")){
				PushMsgManager.getInstance().savePushMsg(orderId, "quote");
			}else if((pushMsgType.equals("finishdelivery"))){
				PushMsgManager.getInstance().savePushMsg(orderId, "finishdelivery");
				if(mCurPage == 1)
					((DeliveryView)mDeliveryView).refreshListView(orderId);
			}
		}
	}
	
	// 跳转到待交货
	public void updateCurPage(){
		// Page 1 is the delivery list, following the order built in initView.
		mViewPager.setCurrentItem(1);
	}
}
