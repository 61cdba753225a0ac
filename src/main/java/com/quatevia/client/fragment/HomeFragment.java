/*
 * Shows a home feed with two tabs, recommended works (mCurType 0) and followed works (mCurType 1),
 * in one pull-to-refresh list that swaps between two adapters, with a banner carousel header on
 * the recommended tab. Each tab keeps its own page number, total size and loaded flag. getWorkList
 * sends an "index" request for the current tab's page, and onResCallback or onResError routes the
 * reply by mCurType into the set, fail or error handlers. Those handlers fill the adapter, set the
 * list's pull mode and undo page changes when a request fails. A broadcast receiver patches the
 * row last opened from the list when its counts change elsewhere.
 */
package com.quatevia.client.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.quatevia.client.R;
import com.quatevia.client.activity.AttentionActivity;
import com.quatevia.client.activity.LeadPageActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.adapter.HomeAdapter;
import com.quatevia.client.bean.BannerBean;
import com.quatevia.client.bean.RecomWorkBean;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.IndexDataParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.parser.ProvinceListParser;
import com.quatevia.client.response.GetIndexDataRes;
import com.quatevia.client.response.ProvinceListRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.Advertisement;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.util.SpUtils;
import com.quatevia.client.view.banner.CircleViewPager;
import com.quatevia.client.view.banner.ViewFactory;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页界面
 */
public class HomeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, Advertisement.ImgClickListener, ResCallbackListener {


	private HomeAdapter mRecommendAdapter; // 推荐
	private HomeAdapter mFollowAdapter;		//关注
	/**
	 * Guards one-time setup in init(), because onActivityCreated can run again when the fragment's
	 * view is recreated.
	 */
	private boolean init = false;
	private int recomSize = 0; // 推荐总条数
	private int recomPageNum = 1; // 推荐当前页
	private int followSize = 0; // 关注总条数
	private int followPageNum = 1; // 关注当前页
	private int mCurType = 0; // 当前页显示的tab
	private int copyRecomPageNum; // 保存推荐页数，用于下拉刷新失败时恢复
	private int copyFollowPageNum; // 保存关注页数，用于下拉刷新失败时恢复
	/**
	 * Set true by the first good index reply for a tab and reset only by a failed first load, so a
	 * tab switch or init() fetches again only while the tab has never loaded.
	 */
	private boolean loadRecomSuc = false;
	private boolean loadFollowSuc = false;
	private View mHeaderView;
	private boolean isPullDownRefresh;
	private Advertisement advertisement; // 广告页
	/**
	 * Latest successful index reply; banner visibility, the ad link and the versions saved with
	 * the address list all read from it.
	 */
	private GetIndexDataRes mIndexDataRes;
	private CircleViewPager cycleViewPager;
	private WorksInfoChangedReceiver mWorksChangeReceiver;
	/**
	 * Position and bean of the last tapped row, kept so WorksInfoChangedReceiver can update that
	 * row in place.
	 */
	private int itemPos;
	private RecomWorkBean mRecomBean;
	/**
	 * Pixel heights read from dimension resources in initView(), used to size the adapters' empty
	 * views.
	 */
	private int barHeight = 0;
	private int bannerHeight = 0;


	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return super.onCreateView(inflater, container, savedInstanceState);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// Views, adapters and the receiver are built once; the search listener and the first-load
		// check below run on every call.
		if (!init) {
			startLeadPage();
			initView();
			registerChangeReceiver();
			
			init = true;
		}
		
		mActivity.setSearchClickListener(clickListener);		//搜索框点击事件
		// Fetches only if the visible tab has not loaded yet, so recreating the view does not
		// refetch a tab that already has data.
		if (mCurType == 0 && !loadRecomSuc) {
			getWorkList();
		} else if(mCurType == 1 && !loadFollowSuc) {
			getWorkList();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		barHeight = getResources().getDimensionPixelSize(R.dimen.main_header_height);
		bannerHeight = getResources().getDimensionPixelSize(R.dimen.home_banner_height);
		// The banner is added as a list header, so list positions passed to onItemClick include
		// it.
		mHeaderView = View.inflate(mActivity, R.layout.home_fragment_banner, null);
		cycleViewPager = (CircleViewPager) mHeaderView.findViewById(R.id.cycle_viewpager);
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		
		mRecommendAdapter = new HomeAdapter(mActivity, new ArrayList<RecomWorkBean>());
		mFollowAdapter = new HomeAdapter(mActivity,  new ArrayList<RecomWorkBean>());
		setEmptyViewHeightOfFollow();
		
		mListView.setAdapter(mRecommendAdapter);
		
		MyOnRefreshListener2 listener = new MyOnRefreshListener2();
		mListView.setOnRefreshListener(listener);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// When scrolling stops with the last row visible, more data is loaded only while
				// the adapter holds fewer items than the server total; setRefreshing() in
				// PULL_FROM_END mode triggers onPullUpToRefresh. Example: recomSize 25 with 20
				// rows loaded starts a load; at 25 rows only pull-down stays enabled.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getAdapter()
							.getCount() - 1)) {
						if (mCurType == 0) {
							int size = recomSize;
							if(mRecommendAdapter.getCount()<size){
								mListView.setMode(Mode.PULL_FROM_END);
	                            mListView.setRefreshing();
							}else{
								mListView.setMode(Mode.PULL_FROM_START);
							}
							
						} else {
							int size = followSize;
							if (mFollowAdapter.getCount() < size) {
								mListView.setMode(Mode.PULL_FROM_END);
	                            mListView.setRefreshing();
							}else{
								mListView.setMode(Mode.PULL_FROM_START);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mListView.setOnItemClickListener(this);
		mActivity.setBackClickListener(clickListener);
		mActivity.setTabClickListener(clickListener);
		advertisement = new Advertisement(mActivity, this);
	}
	
	private void setEmptyViewHeightOfFollow() {
		int[] wh = CommonUtil.getScreenWH(mActivity);
		// The empty view fills the screen minus twice the bar height; e.g. screen 1920, bar 150
		// gives 1620 px.
		mFollowAdapter.setEmptyViewHeight(wh[1] - barHeight * 2);
		mFollowAdapter.notifyDataSetChanged();
	}
	
	
	private void setEmptyViewHeightOfRecom(boolean isShowBanner) {
		int[] wh = CommonUtil.getScreenWH(mActivity);
		// With a banner its height is also taken off: screen 1920, banner 400, bar 150 gives 1920
		// - 400 - 300 = 1220 px.
		if (isShowBanner) {
			mRecommendAdapter.setEmptyViewHeight(wh[1] - bannerHeight - barHeight * 2);
		} else {
			mRecommendAdapter.setEmptyViewHeight(wh[1] - barHeight * 2);
		}
		mRecommendAdapter.notifyDataSetChanged();
	}

	/**
	 * 注册作品信息(点赞、评论数等)改变广播
	 */
	private void registerChangeReceiver() {
		mWorksChangeReceiver = new WorksInfoChangedReceiver();
		IntentFilter filter = new IntentFilter();
		// This action string must match the one checked in WorksInfoChangedReceiver.onReceive.
		filter.addAction("com.quatevia.client.action.WORKS_INFO_CHANGED");
		mActivity.registerReceiver(mWorksChangeReceiver, filter);
	}

	/**
	 * 网络请求作品列表
	 */
	private void getWorkList() {
		ParserBase parser = new IndexDataParser(mActivity);
		// The tab branch below picks the page and loaded flag; both are read before the request so
		// the loading check uses this tab's state.
		int pageNum = recomPageNum;
		boolean loadSuc = loadRecomSuc;
		if (mCurType == 0) {
			pageNum = recomPageNum;
			loadSuc = loadRecomSuc;

		} else {
			pageNum = followPageNum;
			loadSuc = loadFollowSuc;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressVersion",
				AddressSelector.getInstace(mActivity).getAddressVersion() + "");
		map.put("tagVersion",	AddressSelector.getInstace(mActivity).getTagVersion() + "");
		// Ten items per page; recomSize and followSize come from the reply's data size, not from
		// this value.
		map.put("pageSize", "10");
		map.put("pageNum", pageNum + "");
		map.put("type", mCurType + "");
		map.put("adsVersion",
				AddressSelector.getInstace(mActivity).getAdsVersion() + "");
		// The full-screen loading view is shown only for the first load of a tab. Pull-down and
		// load-more rely on the list's own indicators. Shown before the request, whose
		// no-network reply comes at once.
		if (pageNum == 1 && !loadSuc) {
			showHideLoadingView(R.string.loading);
		}
		// The session is sent only when one is alive, so the recommended feed still loads for a
		// logged-out user.
		boolean isNeedSession = CommonUtil.isSessionAlive(mActivity);
		RequestParamsUtils.setRequestParams(mActivity, map, "index",
				isNeedSession, parser, this, new ResErrorListener(mActivity, "index", this));
	}

	private void setBannerView(List<BannerBean> banners) {
		if (banners != null && banners.size() > 0) {
			setEmptyViewHeightOfRecom(true);
			// The carousel list holds banners.size() + 2 views: the last banner first, then all
			// banners, then the first again, so 3 banners b0, b1, b2 give b2, b0, b1, b2, b0 for
			// seamless wrapping.
			List<ImageView> views = new ArrayList<ImageView>();
			// 将最后一个ImageView添加进来
			views.add(ViewFactory.getImageView(mActivity,
					banners.get(banners.size() - 1)));
			for (int i = 0; i < banners.size(); i++) {
				views.add(ViewFactory.getImageView(mActivity, banners.get(i) ));
			}
			// 将第一个ImageView添加进来
			views.add(ViewFactory.getImageView(mActivity, banners.get(0) ));
			// 设置循环，在调用setData方法前调用
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, banners, mAdCycleViewListener);

			// 设置轮播间隔
			cycleViewPager.setTime(5000);
			// 多于一张时才自动轮播
			if (banners.size() > 1) {
				cycleViewPager.setWheel(true);
			}
			cycleViewPager.setIndicatorCenter();
			cycleViewPager.setVisibility(View.VISIBLE);
		} else {
			setEmptyViewHeightOfRecom(false);
			cycleViewPager.setVisibility(View.GONE);
		}
	}

	/**
	 * ImageCycleView点击事件
	 */
	private CircleViewPager.ImageCycleViewListener mAdCycleViewListener = new CircleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(BannerBean info, int postion, View imageView) {
			// Banners without a URL are not clickable; others open in the in-app browser using the
			// banner title.
			if (!TextUtils.isEmpty(info.getUrl())) {
				IntentUtil.gotoWebBrowserActivity(mActivity, info.getUrl(), info.getTitle());
			}
		}
	};

	/**
	 * 为上拉加载更多和下拉刷新的View添加数据
	 */
	private void setPullListViewData(List<RecomWorkBean> list) {
		if (mCurType == 0) {
			// Page 1 replaces the list, which covers both the first load and pull-down refresh;
			// later pages append.
			if (recomPageNum == 1) {
				mRecommendAdapter.resetList(list);
			} else {
				mRecommendAdapter.addMore(list);
			}
			mRecommendAdapter.notifyDataSetChanged();
			// Pull-up stays enabled only while more items exist on the server. Example: followSize
			// 12 with 10 rows gives BOTH; after page 2 brings 2 more, 12 >= 12 gives
			// PULL_FROM_START.
			if (mRecommendAdapter.getCount() >= recomSize) {
				mListView.setMode(Mode.PULL_FROM_START);
			} else {
				mListView.setMode(Mode.BOTH);
			}
		} else if (mCurType == 1) {
			if (followPageNum == 1) {
				mFollowAdapter.resetList(list);
			} else {
				mFollowAdapter.addMore(list);
			}
			mFollowAdapter.notifyDataSetChanged();
			if (mFollowAdapter.getCount() >= followSize) {
				mListView.setMode(Mode.PULL_FROM_START);
			} else {
				mListView.setMode(Mode.BOTH);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Carousel autoplay runs only while the fragment is visible, paired with stopWheel() in
		// onStop().
		cycleViewPager.startWheel();
	}

	private void startLeadPage() {
		// A stored flag shows the lead page once: it is cleared right after LeadPageActivity
		// starts, so later launches skip it.
		boolean isFirstLead = SpUtils.isFirstLeadPageOne(mActivity,
				"lead_page_one");
		if (isFirstLead) {
			Intent intent = new Intent(mActivity,
					LeadPageActivity.class);
			intent.putExtra("leadPageNum",0);
			startActivity(intent);
			SpUtils.setisFirstLeadPageOne(mActivity,
					"lead_page_one", false);
			return;
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		cycleViewPager.stopWheel();
	}

	private void setBannerVisible() {
		// Only restores visibility from the last index reply, without refetching; before any reply
		// the pager is left as it is.
		if (mIndexDataRes != null) {
			List<BannerBean> carouselList = mIndexDataRes.getCarouselList();
			if(carouselList != null && carouselList.size() > 0) {
				cycleViewPager.setVisibility(View.VISIBLE);
			} else {
				cycleViewPager.setVisibility(View.GONE);
			}
		}
	}

	private void recommendTabClick() {
		mCurType = 0;
		mActivity.setTabSelected(0);
		// Swapping the adapter back keeps the recommended rows already loaded, so no request is
		// needed unless the tab never loaded.
		mListView.setAdapter(mRecommendAdapter);
		setBannerVisible();
		if (!loadRecomSuc) {
			getWorkList();
		} else {
			// An already-loaded but empty tab shows the no-data message; 0 hides the loading view.
			if (mRecommendAdapter.getCount() == 0) {
				showHideLoadingView(R.string.loading_no_data);
			} else {
				showHideLoadingView(0);
			}
		}
	}
	
	private void gotoSelectIndustryType() {
		if (!CommonUtil.isSessionAlive(mActivity)) {
			mActivity.logoutToLogin();
		} else {
			Intent intent = new Intent(mActivity, AttentionActivity.class);
			// Request code 10015 is matched in onActivityResult, which reloads the recommended tab
			// when the chosen types are saved.
			startActivityForResult(intent, 10015);
		}
	}

	private void followTabClick() {
		// The follow tab needs a session; without one the activity logs out to the login screen
		// and the tab does not change.
		if (!CommonUtil.isSessionAlive(mActivity)) {
			mActivity.logoutToLogin();
		} else {
			mCurType = 1;
			mActivity.setTabSelected(1);
			mListView.setAdapter(mFollowAdapter);
			// The banner belongs only to the recommended tab, so it is hidden here and in
			// setFollowData.
			cycleViewPager.setVisibility(View.GONE);
			if (!loadFollowSuc) {
				getWorkList();
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the search, back and tab controls of the host activity, told
			// apart by their string tags.
			String tag = (String) v.getTag();
			if (tag.equals("recommend")) {
				recommendTabClick();
			} else if (tag.equals("follow")) {
				followTabClick();
			} else if (tag.equals("search")) {
				if (!CommonUtil.isSessionAlive(mActivity)) {
					IntentUtil.gotoLoginActivity(mActivity);
					return;
				}
				IntentUtil.gotoSearchResultActivity(mActivity, 0);
			} else if (tag.equals("type")) {
				gotoSelectIndustryType();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.e("HomeFragment","---onItemClick()---");
		RecomWorkBean recomItem = (RecomWorkBean) parent.getAdapter()
				.getItem(position);
		// The tapped bean and position are saved after opening the detail screen so a later change
		// broadcast can find the row.
		IntentUtil.gotoWorksDetailActivity(mActivity, recomItem.getWorksId());
		mRecomBean = recomItem;
		itemPos = position;
	}

	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			// Pull-down shows the current date and time as the last-updated label before reloading
			// page 1.
			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// 显示最后更新的时间
			refreshView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(label);
			isPullDownRefresh = true;
			if (mCurType == 0) {
				// The old page number is saved so a failed refresh can restore it while the
				// existing rows stay on screen.
				copyRecomPageNum = recomPageNum;
				recomPageNum = 1;
				getWorkList();
			} else {
				copyFollowPageNum = followPageNum;
				followPageNum = 1;
				getWorkList();
			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false,
					true);
			endLabels.setPullLabel("");
			endLabels.setRefreshingLabel("正在载入中...");
			endLabels.setReleaseLabel("");

			if (mCurType == 0) {
				// The page number is advanced before the request; fail and error handlers step it
				// back if the page does not arrive.
				recomPageNum++;
				getWorkList();
			} else {
				followPageNum++;
				getWorkList();
			}
		}
	}

	@Override
	public void gotoWebActivity() {
		// Called by Advertisement when its image is tapped; it reads the ad URL from the last
		// index reply.
		if (!TextUtils.isEmpty(mIndexDataRes.getAdsUrl())) {
			IntentUtil.gotoWebBrowserActivity(mActivity, mIndexDataRes.getAdsUrl(), "广告详情");
		}
	}
	
	private void setRecomData(GetIndexDataRes response) {
		recomSize = response.getDataSize();
		// Banner data arrives with every recommended reply, so the carousel and the empty-view
		// height are rebuilt each time.
		setBannerView(response.getCarouselList());
		List<RecomWorkBean> recomList = response.getRecomList();
		loadRecomSuc = true;
		// Page 1 covers first load and pull-down, so the loading view, refresh indicator and
		// pull-down flag are all cleared here.
		if (recomPageNum == 1) {
			showHideLoadingView(0);
			mListView.onRefreshComplete();
			setPullListViewData(recomList);
			isPullDownRefresh = false;
		} else {
			// A later page with no items is treated as a failed load-more: the page number steps
			// back so the same page is asked for next time.
			if (recomList.size() > 0) {
				mListView.onRefreshComplete();
				setPullListViewData(recomList);
			} else {
				--recomPageNum;
				loadMoreDataFail(response);
			}
		}
	}
	
	private void setFollowData(GetIndexDataRes response) {
		// The follow total comes from the same data-size field as the recommended total, read per
		// tab.
		followSize = response.getDataSize();
		cycleViewPager.setVisibility(View.GONE);
		List<RecomWorkBean> recomList = response.getRecomList();
		loadFollowSuc = true;
		if (followPageNum == 1) {
			showHideLoadingView(0);
			mListView.onRefreshComplete();
			setPullListViewData(recomList);
			isPullDownRefresh = false;
		} else {
			if (recomList.size() > 0) {
				mListView.onRefreshComplete();
				setPullListViewData(recomList);
			} else {
				--followPageNum;
				loadMoreDataFail(response);
			}
		}
	}
	
	private String loadRecomDataFail(ResponseBase response) {
		String errMsg = response.getMsg();
		// Page 1 here means either a first load or a pull-down, told apart by isPullDownRefresh.
		if (recomPageNum == 1) {
			if (isPullDownRefresh) {
				// On a failed pull-down the saved page number comes back, since the rows from
				// earlier pages are still shown.
				recomPageNum = copyRecomPageNum;
				pullToRefreshFail(response);
				errMsg = "下拉刷新失败";
				isPullDownRefresh = false;
			} else {
				// A failed first load clears the loaded flag so the next tab switch or init()
				// retries; code -10001 picks the loading_fail_net message, other codes
				// loading_data_fail.
				loadRecomSuc = false;
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
		} else {
			// A failed load-more steps back the page that onPullUpToRefresh advanced; the returned
			// text replaces the server message in the toast.
			--recomPageNum;
			loadMoreDataFail(response);
			errMsg = "加载更多失败";
		}
		return errMsg;
	}
	
	private String loadFollowDataFail(ResponseBase response) {
		String errMsg = response.getMsg();
		if (followPageNum == 1) {
			if (isPullDownRefresh) {
				followPageNum = copyFollowPageNum;
				pullToRefreshFail(response);
				errMsg = "下拉刷新失败";
				isPullDownRefresh = false;
			} else {
				loadFollowSuc = false;
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
		} else {
			--followPageNum;
			loadMoreDataFail(response);
			errMsg = "加载更多失败";
		}
		return errMsg;
	}

	/**
	 * 处理网络请求错误
	 */
	private void loadRecomDataError() {
		// Handles transport errors, which bypass onResCallback. A failed load-more steps back and
		// keeps both pull directions enabled.
		if (recomPageNum > 1) {
			recomPageNum--;
			mListView.setMode(Mode.BOTH);
			mListView.onRefreshComplete();
		}
		// This also runs after stepping back from page 2 to 1; since isPullDownRefresh is then
		// false, it only ends the refresh indicator again.
		if (recomPageNum == 1) {
			if (isPullDownRefresh) {
				recomPageNum = copyRecomPageNum;
				isPullDownRefresh = false;
			}
			mListView.onRefreshComplete();
		}
	}
	
	/**
	 * 处理网络请求错误
	 */
	private void loadFollowDataError() {
		if (followPageNum > 1) {
			followPageNum--;
			mListView.setMode(Mode.BOTH);
			mListView.onRefreshComplete();
		}
		if (followPageNum == 1) {
			if (isPullDownRefresh) {
				followPageNum = copyFollowPageNum;
				isPullDownRefresh = false;
			}
			mListView.onRefreshComplete();
		}
	}

	private void checkAddressUpdate() {
		// The index reply says when the saved address list is out of date; the new list arrives
		// later as "getAddressList" in onResCallback.
		if (mIndexDataRes.isAddress()) {
			ParserBase parser = new ProvinceListParser(mActivity);
			RequestParamsUtils.setRequestParams(mActivity, null,
					"getAddressList", false, parser, this, new ResErrorListener(mActivity, "getAddressList", this));
		}
		String imageUrl = mIndexDataRes.getAdsImage();
		if (!TextUtils.isEmpty(imageUrl)) {
			// The ad is scheduled only when its image is already in the image loader's disk cache,
			// with arguments 1, 3000 ms, the URL and the reply's ad flag.
			File adsImg = EImageLoader.getImageLoader(mActivity).getDiskCache().get(imageUrl);
			if (adsImg != null && adsImg.exists()) {
				LogUtil.e("----广告图存在---");
				advertisement.setAdvertiseTimes(1, 3000L, imageUrl, mIndexDataRes.isAds());
			} 
			
			// When ads are on, the image is requested; completion only writes a log line.
			if (mIndexDataRes.isAds()) {
				EImageLoader.getImageLoader(mActivity).loadImage(imageUrl, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						LogUtil.e("----广告图片下载成功");
					}
				});
			}
		}
	}

	private void saveAddressList(ProvinceListRes response) {
		List<ProvinceBean> provinceList = response.getProvinceList();
		// An empty or missing province list is not saved, so the stored versions stay old and the
		// next index request still reports them.
		if (provinceList != null && provinceList.size() > 0) {
			// Versions come from the last index reply, so the next getWorkList sends them as
			// addressVersion, tagVersion and adsVersion.
			AddressSelector.getInstace(mActivity).saveStringToXml(provinceList,
					mIndexDataRes.getAddressVersion(),
					mIndexDataRes.getTagVersion(), mIndexDataRes.getAdsVersion());
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		
		String errMsg = response.getMsg();
		
		// Result 0 marks a failed reply. Index failures go to the current tab's fail handler,
		// which may change the toast text; other keys toast the server message.
		if (response.getResult() == 0) {
			
			if (key.equals("index")) {
				if (mCurType == 0) {
					errMsg = loadRecomDataFail(response);
				} else if (mCurType == 1) {
					errMsg = loadFollowDataFail(response);
				}
			}
			mActivity.showToast(errMsg, Toast.LENGTH_SHORT);
		} else {
			if (key.equals("index")) {
				GetIndexDataRes indexData = (GetIndexDataRes) response;
				// The reply is saved before the tab handlers run, because setBannerVisible,
				// gotoWebActivity and saveAddressList read it later.
				mIndexDataRes = indexData;
				setHomePageReddot();
				checkAddressUpdate();
				// The reply is routed by mCurType at the time it arrives.
				if (mCurType == 0) {
					setRecomData(indexData);
				} else if (mCurType == 1) {
					setFollowData(indexData);
				}
			} else if (key.equals("getAddressList")) {
				ProvinceListRes provinceListRes = (ProvinceListRes) response;
				saveAddressList(provinceListRes);
			}
		}
	}

	private void setHomePageReddot() {
		// The new-message mark is only turned on here, and only when the host is
		// MainFragmentActivity.
		if (mIndexDataRes.getIsNewMsg() == 1 && mActivity instanceof MainFragmentActivity) {
			((MainFragmentActivity) mActivity).showNewMsgFlag(true);
		}
	}

	@Override
	public void onResError(String key, VolleyError error) {
		// The base class handles the error first; only "index" errors undo this fragment's paging
		// state.
		super.onResError(key, error);
		if (key.equals("index")) {
			if (mCurType == 0) {
				loadRecomDataError();
			} else if (mCurType == 1) {
				loadFollowDataError();
			}
		}
	}
	
	/**
	 * 作品信息改变时更新列表中对应的条目
	 */
	private class WorksInfoChangedReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quatevia.client.action.WORKS_INFO_CHANGED")) {
				// Only the last row opened through onItemClick can be updated; broadcasts for
				// other works are ignored.
				if (mRecomBean != null) {
					WorkBean workBean = (WorkBean) intent.getSerializableExtra("worksBean");
					if (workBean.getWorksId().equals(mRecomBean.getWorksId())) {
						// The broadcast bean's message and praise counts become the row's comment
						// and like counts, and only the visible tab's adapter redraws the row at
						// the saved position.
						mRecomBean.setCommentCount(workBean.getWorksMessage());
						mRecomBean.setLikeCount(workBean.getWorksPraise());
						if (mCurType == 0) {
							mRecommendAdapter.updateView(mListView, itemPos, mRecomBean);
						} else if (mCurType == 1) {
							mFollowAdapter.updateView(mListView, itemPos, mRecomBean);
						}
					}
				}
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is registered in init(); the null check covers a fragment destroyed before
		// init() ran.
		if (mWorksChangeReceiver != null) {
			mActivity.unregisterReceiver(mWorksChangeReceiver);
		}
		if (cycleViewPager != null) {
			cycleViewPager.stopWheel();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After AttentionActivity returns OK, the recommended tab reloads from page 1 so the feed
		// reflects the new choices.
		if (resultCode == Activity.RESULT_OK && requestCode == 10015) {
			mCurType = 0;
			recomPageNum = 1;
			mActivity.setTabSelected(0);
			mListView.setAdapter(mRecommendAdapter);
			setBannerVisible();
			getWorkList();
		}
	}
}
