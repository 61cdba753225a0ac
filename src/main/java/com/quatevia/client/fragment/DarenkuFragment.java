/*
 * Shows a paged list of offers below a header with a need slot, four hotspot slots, a two-line
 * rotating text ticker and a recommendation image, all filled from the same "strollShow" reply.
 * onActivityCreated may open a one-time guide, builds the header and list once, and requests page
 * 1 unless a load already succeeded. Pull-down and pull-up (the latter also started by scrolling
 * to the end) set pageNum and call getServicesList. Replies reach onResCallback or onResError,
 * which either render the page and rebuild the header or roll pageNum back. The ticker is a chain
 * of delayed Handler messages that nextText keeps re-posting; onPause, startLeadPage and
 * setHeaderData remove it, and onResume and setHeaderData start it again.
 */
package com.quatevia.client.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.quatevia.client.R;
import com.quatevia.client.activity.DarenKuActivity;
import com.quatevia.client.activity.LeadPageActivity;
import com.quatevia.client.adapter.StrollAdapter;
import com.quatevia.client.bean.HotSpotBean;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.parser.StrollParser;
import com.quatevia.client.response.GetStrollResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.util.SpUtils;
import com.quatevia.client.view.AutoTextView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, item-click and response listener, so all four callbacks share the paging
 * and ticker fields below.
 */
public class DarenkuFragment extends BaseFragment implements OnClickListener,
		ResCallbackListener, OnItemClickListener {
	private StrollAdapter mAdapter;
	private boolean isResume = false;
	/**
	 * Total number of offers reported by the last successful reply; the adapter count is compared
	 * with it to decide whether pull-up may load another page, and zero makes item clicks do
	 * nothing.
	 */
	private int dataSize = 0;
	/**
	 * One-based page requested next; pull-up raises it before the request, pull-down resets it to
	 * 1, and failures move it back.
	 */
	private int pageNum = 1;
	/**
	 * True between the start of a pull-down and its reply, so a failed pull-down restores
	 * copyPageNum instead of being handled as a failed first load.
	 */
	private boolean isPullDownRefresh = false;

	/**
	 * Guards initView so the header is inflated and added to the list only once.
	 */
	private boolean init = false;
	private View header;
	private View mlayNeed; // 需求点
	private ImageView needImg; // 需求图片
	private TextView needname; // 需求名字

	private View mlayhotspot1;
	private View mlayhotspot2;
	private View mlayhotspot3;
	private View mlayhotspot4;

	private ImageView hotspot1Img;
	private ImageView hotspot2Img;
	private ImageView hotspot3Img;
	private ImageView hotspot4Img;

	private TextView hotspotName1;
	private TextView hotspotName2;
	private TextView hotspotName3;
	private TextView hotspotName4;

	private View mCommitOrder; // 提交需求
	private ImageView recommendImg;		//达人推荐
	private View mlayAutoView;

	private List<String> contentlist; // 自动内容数组
	private AutoTextView autoText; // 自动文本视图

	/**
	 * mcount is the index of the second ticker line and sCount the index of the first.
	 */
	private int mcount;
	/**
	 * Message code for one ticker step; removeMessages with it cancels the pending step.
	 */
	private final int CODE = 10086;
	private int sCount = 0;
	/**
	 * Page saved when a pull-down resets pageNum to 1, restored if that pull-down fails.
	 */
	private int copyPageNum;
	/**
	 * Set when the ticker has just wrapped from the last entry back to index 0, so the next step
	 * does not advance sCount.
	 */
	private boolean maxSize = false; // 是否到集合的最后一个位置的值

	/**
	 * Pixel height read from the main header dimension; the empty-row height subtracts it twice.
	 */
	private int barHeight = 0;
	private List<HotSpotBean> hotSpotList; // 提交需求美工集合

	/** 装文字handler **/
	private Handler mhandler = new Handler() {
		// Each CODE message advances the ticker once, and nextText posts the next message itself,
		// so the loop runs every 2 seconds until its messages are removed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE:
				nextText();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The guide check runs before init, so its flag is already written when the first reply
		// reaches setHeaderData.
		startLeadPage();
		init();
	}

	/** 界面跳转开启引导页 **/
	private void startLeadPage() {
		// The guide opens only while the flag under this key is still set; it is cleared right
		// after, so the guide opens once.
		if (SpUtils.isFirstLeadPageOne(mActivity, "lead_page_two")) {
			Intent intent = new Intent(mActivity, LeadPageActivity.class);
			intent.putExtra("leadPageNum", 1);
			startActivity(intent);
			SpUtils.setisFirstLeadPageOne(mActivity, "lead_page_two", false);
			// 如果还有消息没有执行那么删除
			mhandler.removeMessages(CODE);
		}
	}

	/*** 装文字 **/
	private void nextText() {
		// With three entries the pairs shown go (0,1), (1,2), then the last index wraps to (2,0)
		// and sets maxSize, and the next call shows (0,1) again. Every branch posts the next step
		// after 2000 ms.
		if (contentlist != null) {
			if (mcount == contentlist.size() - 1) {
				autoText.next();
				sCount = 0;
				autoText.setViewData(contentlist.get(mcount),
						contentlist.get(sCount));
				mhandler.sendEmptyMessageDelayed(CODE, 2000);
				mcount = sCount + 1;
				maxSize = true;
			} else {
				if (maxSize) {
					autoText.next();
					maxSize = false;
				} else {
					sCount += 1;
					mcount = sCount + 1;
					autoText.next();
				}
				autoText.setViewData(contentlist.get(sCount),
						contentlist.get(mcount));
				mhandler.sendEmptyMessageDelayed(CODE, 2000);
			}
		}
	}

	private void init() {
		// The search listener is set and the list requested on every call, unless an earlier load
		// succeeded.
		if (!init) {
			initView();
			init = true;
		}
		// 设置点击事件
		mActivity.setSearchClickListener(searchClickListener);
		// onResCallback sets loadSuccess to true on a successful reply and to false on a failed
		// first load.
		if (!loadSuccess) {
			getServicesList();
		}
	}

	private void getHeaderViewHeight() {
		// The header height is known only after layout, so the empty-row height is computed on the
		// first global layout. For a 1920 px screen, a 600 px header and a 100 px bar it is 1920 -
		// 600 - 200 = 1120.
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						int[] size = CommonUtil.getScreenWH(mActivity);
						LogUtil.e("---header->height = " + header.getHeight()
								+ " barHeight = " + barHeight);
						mAdapter.setEmptyViewHeight(size[1]
								- header.getHeight() - barHeight * 2);
						mAdapter.notifyDataSetChanged();
						// The listener removes itself after one run; below API 16 the older
						// removeGlobalOnLayoutListener name is used, because the newer method does
						// not exist there.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							header.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							header.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});
	}

	private void initView() {
		barHeight = getResources().getDimensionPixelSize(
				R.dimen.main_header_height);
		header = View.inflate(mActivity, R.layout.stroll_header, null);
		getHeaderViewHeight();
		mlayNeed = header.findViewById(R.id.lay_need);
		mCommitOrder = header.findViewById(R.id.lay_commit_order);
		mlayAutoView = header.findViewById(R.id.lay_header_autoText);

		mlayhotspot1 = header.findViewById(R.id.lay_hotspot1);
		mlayhotspot2 = header.findViewById(R.id.lay_hotspot2);
		mlayhotspot3 = header.findViewById(R.id.lay_hotspot3);
		mlayhotspot4 = header.findViewById(R.id.lay_hotspot4);

		needname = (TextView) header.findViewById(R.id.text_need);
		hotspotName1 = (TextView) header.findViewById(R.id.text_hotspot1);
		hotspotName2 = (TextView) header.findViewById(R.id.text_hotspot2);
		hotspotName3 = (TextView) header.findViewById(R.id.text_hotspot3);
		hotspotName4 = (TextView) header.findViewById(R.id.text_hotspot4);

		needImg = (ImageView) header.findViewById(R.id.need_image);
		hotspot1Img = (ImageView) header.findViewById(R.id.hotspot1_image);
		hotspot2Img = (ImageView) header.findViewById(R.id.hotspot2_image);
		hotspot3Img = (ImageView) header.findViewById(R.id.hotspot3_image);
		hotspot4Img = (ImageView) header.findViewById(R.id.hotspot4_image);
		setImageViewParam();

		autoText = (AutoTextView) header.findViewById(R.id.autoText);
		//达人秀推荐
		recommendImg = (ImageView) header.findViewById(R.id.recommend_img);
		
		// The header becomes row 0, so the list's own adapter counts it in positions and in
		// getCount.
		mListView.getRefreshableView().addHeaderView(header);
		mAdapter = new StrollAdapter(mActivity, new ArrayList<OfferBean>());
		mListView.setAdapter(mAdapter);
		ProjOnRefreshListener2 listener = new ProjOnRefreshListener2();
		// Image loading pauses while the list scrolls or flings; the wrapped listener handles
		// paging.
		mListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader
				.getImageLoader(mActivity), true, true,
				new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// On reaching the last row while idle, pulling from the end is enabled and
						// a refresh is started, which calls onPullUpToRefresh, as long as fewer
						// rows are loaded than dataSize; otherwise only pull-down remains.
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
							if (view.getLastVisiblePosition() == view
									.getAdapter().getCount() - 1) {
								if (mAdapter.getCount() < dataSize) {
									mListView.setMode(Mode.PULL_FROM_END);
									mListView.setRefreshing();
								} else {
									mListView.setMode(Mode.PULL_FROM_START);
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				}));
		mListView.setOnRefreshListener(listener);
		mListView.setOnItemClickListener(this);
		mlayNeed.setOnClickListener(this);
		mlayhotspot1.setOnClickListener(this);
		mlayhotspot2.setOnClickListener(this);
		mlayhotspot3.setOnClickListener(this);
		mlayhotspot4.setOnClickListener(this);
		recommendImg.setOnClickListener(this);
		mActivity.setSearchClickListener(searchClickListener);
	}
	
	private void setImageViewParam(){
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.guangguang_padding);
		// Five square images share a row with six padding gaps; with a 1080 px screen and 20 px
		// padding each side is (1080 - 120) / 5 = 192 px.
		int width = (CommonUtil.getScreenWH(mActivity)[0] - (paddingLeft * 6)) / 5;//计算宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		needImg.setLayoutParams(params);
		hotspot1Img.setLayoutParams(params);
		hotspot2Img.setLayoutParams(params);
		hotspot3Img.setLayoutParams(params);
		hotspot4Img.setLayoutParams(params);
	}


	private void getServicesList() {
		ParserBase parser = new StrollParser(mActivity);
		Map<String, String> map = new HashMap<String, String>();
		// Pages hold ten items; the key strollShow routes the reply to onResCallback or
		// onResError.
		map.put("pageSize", "10");
		map.put("pageNum", String.valueOf(pageNum));
		RequestParamsUtils.setRequestParams(mActivity, map, "strollShow", true,
				parser, this, new ResErrorListener(mActivity, "strollShow",
						this));
	}

	@Override
	public void onResError(String key, VolleyError error) {
		super.onResError(key, error);
		if (key.equals("strollShow")) {
			loadDataError();
		}
	}

	private void loadDataError() {
		// Undoes the pageNum++ of a failed pull-up and re-enables both pull directions. Coming
		// from page 2 this drops to 1, so the block below also runs.
		if (pageNum > 1) {
			pageNum--;
			mListView.setMode(Mode.BOTH);
			mListView.onRefreshComplete();
		}
		if (pageNum == 1) {
			// A failed pull-down returns to the page it replaced, such as copyPageNum 3 after
			// pageNum was reset to 1.
			if (isPullDownRefresh) {
				pageNum = copyPageNum;
				isPullDownRefresh = false;
			}
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setHeaderTitle("达人cool");
		// Resuming restarts the ticker only after an onPause, and only when there are at least two
		// lines to rotate.
		if (isResume) {
			if (contentlist != null && contentlist.size() > 1) {
				autoText.setVisibility(View.VISIBLE);
				mhandler.sendEmptyMessageDelayed(CODE, 2000);
				isResume = false;
			} else {
				autoText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticker chain while the fragment is paused; isResume tells onResume to start it
		// again.
		mhandler.removeMessages(CODE);
		isResume = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.recommend_img:		//达人秀
			Intent intent = new Intent(mActivity, DarenKuActivity.class);
			startActivity(intent);
			
			break; 
		case R.id.lay_need: // 提交需求
			IntentUtil.gotoCommitNeedActivity(mActivity, null);
			break;
		case R.id.lay_hotspot1: // 美工需求点击
			// Hotspot slots map to list indices 1 to 4 because index 0 fills the need slot.
			IntentUtil.gotoCommitNeedActivity(mActivity, hotSpotList.get(1)
					.getHotSpotId());
			break;
		case R.id.lay_hotspot2: // 美工需求点击
			IntentUtil.gotoCommitNeedActivity(mActivity, hotSpotList.get(2)
					.getHotSpotId());
			break;
		case R.id.lay_hotspot3: // 美工需求点击
			IntentUtil.gotoCommitNeedActivity(mActivity, hotSpotList.get(3)
					.getHotSpotId());
			break;
		case R.id.lay_hotspot4: // 美工需求点击
			IntentUtil.gotoCommitNeedActivity(mActivity, hotSpotList.get(4)
					.getHotSpotId());
			break;
		default:
			break;
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// A result of 0 marks a failed reply.
		if (response.getResult() == 0) {
			if (key.equals("strollShow")) {
				// A page above 1 means the failure came from a pull-up, so its increment is
				// undone.
				if (pageNum != 1) {
					pageNum--;
					loadMoreDataFail(response); // 执行加载更多失败的方法
					mActivity.showToast("加载更多失败", Toast.LENGTH_SHORT);
					return;
				}

				if (isPullDownRefresh) {
					pageNum = copyPageNum;
					pullToRefreshFail(response); // 执行下拉刷新失败的方法
					mActivity.showToast("下拉刷新失败", Toast.LENGTH_SHORT);
					isPullDownRefresh = false;
					return;
				}
				// Only a failed first load reaches here; code -10001 selects the loading_fail_net
				// text, and any other code selects loading_data_fail.
				loadSuccess = false; // 加载数据失败
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			// The server message is also shown for a failed first load, alongside its loading
			// view.
			mActivity.showToast(response.getMsg(), Toast.LENGTH_SHORT);
		} else {
			if (key.equals("strollShow")) {
				GetStrollResponse res = (GetStrollResponse) response;

				// The header is rebuilt from every successful page, load-more pages included.
				setHeaderData(res);
				List<OfferBean> offerList = res.getOfferList();
				dataSize = res.getDataSize();
				loadSuccess = true;
				// Page 1 replaces the list, whether it came from the first load or a pull-down; a
				// successful pull-down leaves pageNum at 1 and drops copyPageNum.
				if (pageNum == 1) {
					showHideLoadingView(0);
					mListView.onRefreshComplete();
					setListViewData(offerList);
					isPullDownRefresh = false;
				} else {
					if (offerList.size() > 0) {
						mListView.onRefreshComplete();
						setListViewData(offerList);
					} else {
						// An empty later page is handled like a failed pull-up, with the page
						// number rolled back.
						pageNum--;
						loadMoreDataFail(response); // 执行加载更多失败的方法
						mActivity.showToast("加载更多失败", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	private void setListViewData(List<OfferBean> list) {
		if (pageNum == 1) {
			mAdapter.resetList(list);
		} else {
			mAdapter.addMore(list);
		}
		mAdapter.notifyDataSetChanged();
		// With dataSize 25 the mode stays BOTH after pages 1 and 2 (10 and 20 rows) and becomes
		// pull-down only once page 3 brings the count to 25.
		if (mAdapter.getCount() >= dataSize) {
			mListView.setMode(Mode.PULL_FROM_START);
		} else {
			mListView.setMode(Mode.BOTH);
		}
	}

	private void setHeaderData(GetStrollResponse res) {
		// Cancels any pending ticker step so that re-rendering never leaves two message chains
		// running.
		mhandler.removeMessages(CODE);
		// When all four parts are empty, the no-data view is shown and the header keeps its
		// earlier contents.
		if (res.getHotSpotList().size() == 0
				&& res.getScrollMessage().size() == 0
				&& TextUtils.isEmpty(res.getMasterPic())
				&& res.getOfferList().size() == 0) {
			showHideLoadingView(R.string.loading_no_data);
			return;
		} else {
			showHideLoadingView(0);
		}

		hotSpotList = res.getHotSpotList();
		// A non-empty list is read at indices 0 to 4; a shorter one is filled up with empty
		// entries, whose slots are hidden. Index 0 fills the need slot, and indices 1 to 4 fill the
		// four hotspot slots that onClick maps back to the same indices.
		if (hotSpotList != null && hotSpotList.size() > 0) {
			while (hotSpotList.size() < 5) {
				hotSpotList.add(new HotSpotBean());
			}
			mCommitOrder.setVisibility(View.VISIBLE);
			setHotSpotNeed(hotSpotList.get(0).getName(), hotSpotList.get(0)
					.getImage(), needname, needImg, mlayNeed);
			setHotSpotNeed(hotSpotList.get(1).getName(), hotSpotList.get(1)
					.getImage(), hotspotName1, hotspot1Img, mlayhotspot1);
			setHotSpotNeed(hotSpotList.get(2).getName(), hotSpotList.get(2)
					.getImage(), hotspotName2, hotspot2Img, mlayhotspot2);
			setHotSpotNeed(hotSpotList.get(3).getName(), hotSpotList.get(3)
					.getImage(), hotspotName3, hotspot3Img, mlayhotspot3);
			setHotSpotNeed(hotSpotList.get(4).getName(), hotSpotList.get(4)
					.getImage(), hotspotName4, hotspot4Img, mlayhotspot4);
		} else {
			mCommitOrder.setVisibility(View.GONE);
		}

		contentlist = res.getScrollMessage();
		if (contentlist != null && contentlist.size() > 1) {
			mlayAutoView.setVisibility(View.VISIBLE);
			// A new list may be shorter than the one the ticker was walking.
			if (sCount + 1 >= contentlist.size()) {
				sCount = 0;
			}
			mcount = sCount + 1;
			autoText.setViewData(contentlist.get(sCount),
					contentlist.get(mcount));
			// The guide flag (written in startLeadPage, before any reply) says the guide was shown,
			// so the ticker starts here; while the guide covers the tab, onPause/onResume stop and
			// restart it.
			if (!SpUtils.isFirstLeadPageOne(mActivity, "lead_page_two")) {
				mhandler.sendEmptyMessageDelayed(CODE, 2000);
				isResume = false;
			}
		} else {
			mlayAutoView.setVisibility(View.GONE);
		}
		//达人秀推荐图
		recommendImg.setImageResource(0);
		if(!TextUtils.isEmpty(res.getMasterPic())){
			EImageLoader.getImageLoader(mActivity).displayImage(res.getMasterPic(), recommendImg);
		}
	}

	/**
	 * 需求点
	 * 
	 * @param name
	 *            名称
	 * @param Url
	 *            图片连接
	 * @param text
	 * @param view
	 *            是否显示
	 */
	private void setHotSpotNeed(String name, String Url, TextView text,
			ImageView img, View view) {
		// The text is cleared before it is set so a slot never keeps an earlier name; a missing
		// URL shows the default logo, and the slot is hidden only when name and URL are both
		// empty.
		text.setText("");
		if (!TextUtils.isEmpty(name)) {
			text.setText(name);
		}
		if (!TextUtils.isEmpty(Url)) {
			EImageLoader.getImageLoader(mActivity).displayImage(Url, img);
		} else {
			img.setImageResource(R.drawable.client_default_logo);
		}

		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(Url)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}

	}

	class ProjOnRefreshListener2 implements OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the top loading layout with the current date and time, then saves the current
			// page and reloads page 1.
			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(label);
			isPullDownRefresh = true;
			copyPageNum = pageNum;
			pageNum = 1;
			getServicesList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Sets labels on the bottom loading layout only, then asks for the next page; a failed
			// reply undoes the increment.
			ILoadingLayout endLabels = refreshView
					.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("");// 刚下拉时，显示的提示
			endLabels.setRefreshingLabel("正在载入中...");// 刷新时
			endLabels.setReleaseLabel("");
			pageNum++;
			getServicesList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no data there are no offers to open.
		if (dataSize == 0) { // 空白
			return;
		}
		// Positions include the header row, whose item is null, so a click on it stops at the null
		// check.
		OfferBean bean = (OfferBean) parent.getAdapter()
				.getItem(position);
		if (bean == null) {
			return;
		}
		IntentUtil.gotoEngineerInfoActivity(mActivity, bean.getEngineerId());
	}

	/** 搜索按钮点击，跳转搜索结果页 **/
	private OnClickListener searchClickListener = new OnClickListener() {
		// Opens the search results page with the argument 1.
		@Override
		public void onClick(View v) {
			IntentUtil.gotoSearchResultActivity(mActivity, 1);
		}
	};
}
