/*
 * Shows one engineer's profile above a single pull-to-refresh list that switches between three
 * paged tabs: service offers, works and trade records. Every "seeEngineerDetail" request sends the
 * active tab and that tab's page number, and every successful reply both redraws the profile
 * header and fills or extends that tab's adapter. A second copy of the tab bar floats over the
 * list once the in-list headers have scrolled away, and both copies are kept highlighted in step
 * with curType. The follow toggle, private messages and quick orders go through the same request
 * helper and come back to onResCallback, which dispatches on the request key. Page counters are
 * advanced before a load-more request and rolled back when it fails.
 */
package com.quatevia.client.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.adapter.ServiceAdapter;
import com.quatevia.client.adapter.TradeRecordAdapter;
import com.quatevia.client.adapter.WorksAdapter;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.EngineerParser;
import com.quatevia.client.parser.FastSubmitOrderParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetEngineerDetailRes;
import com.quatevia.client.response.GetFastSubmitOrderRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for both tab bars and the buttons, as the network callback for all
 * four request keys, as ServiceAdapter's talk listener and as the list's item click listener.
 */
public class EngineerInfoActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener, ServiceAdapter.TalkListener,
		AdapterView.OnItemClickListener {
	/**
	 * Read once from the launching intent; when it is null or empty, getEngineerDetail shows a
	 * toast and sends nothing.
	 */
	private String engineerId;
	/**
	 * headerView1 holds the profile and headerView2 the in-list tab bar; layAttention's height is
	 * also subtracted when the empty-view height is computed.
	 */
	private View headerView1, headerView2, layAttention;
	private PullToRefreshListView listView;
	/**
	 * mlayenginner is the floating tab bar, shown only while the list is scrolled past its first
	 * two positions; mlaySelect always gets the same background as mll_project_select.
	 */
	private View mlaySelect, mlayenginner;
	/**
	 * The mView* tabs sit inside headerView2 and the select* tabs are their copies in the floating
	 * bar.
	 */
	private TextView mViewService, mViewWorks, mViewRecord, selectService,
			selectWorks, selectTrade;
	private TextView mTxtNick, mTxtTradeNum, mTxtExperienceNum,
			mTxtAttentionNum, mTxtIntroduce;
	private ImageView mImageHeader;
	private ServiceAdapter mServiceAdapter;
	private TradeRecordAdapter mTradeAdapter;
	private WorksAdapter mWorksAdapter;
	private int curType = 2; // 0,作品;1,交易；2,服务
	/**
	 * Server-reported totals per tab; a value of 0 means no non-empty page has arrived yet, so
	 * switching to that tab sends a new request instead of reusing its adapter.
	 */
	private int serviceDataSize = 0, tradeDataSize = 0, worksDataSize = 0;
	/**
	 * One-based page counters, one per tab, so each tab keeps its own paging when the user
	 * switches away and back.
	 */
	private int worksPageNum = 1, servicePageNum = 1, tradePageNum = 1;
	/**
	 * top holds headerView2's offset from the list's top, captured when scrolling stops or when an
	 * in-list tab is tapped, and is used to put the list back at the same place after an adapter
	 * swap.
	 */
	private int top, barHeight = 0;
	private EngineerBean engineerBean;
	private TextView btnAttention, btnMsg;
	/**
	 * attention is 1 while the user follows the engineer; attentionNum is the shown follower
	 * count, changed locally by one on each toggle.
	 */
	private int attention, attentionNum;
	/**
	 * Kept so doAfterAttention can read and flip the follow flag without another detail request.
	 */
	private GetEngineerDetailRes mEngineerDetailRes;
	private LinearLayout mll_project_select;
	private boolean islayenginnerShow = false;// true表示lay_enginner在屏幕上显示，false反之

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engineerId = this.getIntent().getStringExtra("engineerId");
		// initView must run first because it creates the adapters that the reply to this request
		// fills.
		initView();
		getEngineerDetail();
	}

	private void initView() {
		showHideLoadingView(View.VISIBLE);
		barHeight = getResources().getDimensionPixelSize(
				R.dimen.main_header_height);
		View view = View.inflate(this, R.layout.engineer_info_layout, null);
		headerView1 = View.inflate(this, R.layout.engineer_info_header, null);
		headerView2 = View.inflate(this, R.layout.engineer_info_header2, null);

		setActivityContent(view);
		// Only registers a listener; the adapters it uses are created a few lines later in
		// initPullRefreshListView, which is in time because the listener runs after the first
		// layout pass.
		setEmptyViewHeightOnLayout();

		listView = (PullToRefreshListView) view
				.findViewById(R.id.enginner_listview);
		mlaySelect = view.findViewById(R.id.lay_enginner_select);
		mlayenginner = view.findViewById(R.id.lay_enginner);
		selectService = (TextView) view.findViewById(R.id.select_service);
		selectWorks = (TextView) view.findViewById(R.id.select_works);
		selectTrade = (TextView) view.findViewById(R.id.select_trade_record);

		btnAttention = (TextView) view.findViewById(R.id.btn_attention);
		btnMsg = (TextView) view.findViewById(R.id.btn_msg);
		layAttention = view.findViewById(R.id.lay_attention);
		mImageHeader = (ImageView) headerView1
				.findViewById(R.id.engineer_head_pic);
		mTxtNick = (TextView) headerView1.findViewById(R.id.txt_nick);
		mTxtTradeNum = (TextView) headerView1.findViewById(R.id.txt_trade_num);
		mTxtExperienceNum = (TextView) headerView1
				.findViewById(R.id.txt_experience_num);
		mTxtAttentionNum = (TextView) headerView1
				.findViewById(R.id.txt_attention_num);

		mTxtIntroduce = (TextView) headerView1
				.findViewById(R.id.txt_engineer_intro);
		mViewService = (TextView) headerView2.findViewById(R.id.txt_service);
		mViewWorks = (TextView) headerView2.findViewById(R.id.txt_works);
		mViewRecord = (TextView) headerView2
				.findViewById(R.id.txt_trade_record);
		mll_project_select = (LinearLayout) headerView2
				.findViewById(R.id.ll_project_select);

		mTxtTitle.setText("工程师展示");
		mBackView.setVisibility(View.VISIBLE);
		initPullRefreshListView();

		mViewService.setOnClickListener(this);
		mViewRecord.setOnClickListener(this);
		mViewWorks.setOnClickListener(this);
		selectService.setOnClickListener(this);
		selectWorks.setOnClickListener(this);
		selectTrade.setOnClickListener(this);
		btnAttention.setOnClickListener(this);
		btnMsg.setOnClickListener(this);
		// Matches the starting curType of 2, the service tab.
		mViewService.setSelected(true);
		mViewRecord.setSelected(false);
		mViewWorks.setSelected(false);
	}

	private void setEmptyViewHeightOnLayout() {
		headerView1.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						int[] size = CommonUtil
								.getScreenWH(EngineerInfoActivity.this);
						LogUtil.e("---header->height = "
								+ headerView1.getHeight() + " barHeight = "
								+ barHeight);
						// The empty view fills whatever the screen leaves below the fixed parts,
						// e.g. a 1920 px screen minus a 600 px profile header, a 120 px tab bar, a
						// 150 px bottom bar and a 130 px title bar gives 920 px.
						int height = size[1] - headerView1.getHeight()
								- headerView2.getHeight()
								- layAttention.getHeight() - barHeight;
						// Only the service adapter, the tab selected at start, is notified here.
						mServiceAdapter.setEmptyViewHeight(height);
						mServiceAdapter.notifyDataSetChanged();
						mWorksAdapter.setEmptyViewHeight(height);
						mTradeAdapter.setEmptyViewHeight(height);
						// Removing the listener makes the measurement run once; the removal method
						// was renamed at API 16, hence the version check.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							headerView1.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							headerView1.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});
	}

	private void initPullRefreshListView() {
		// Headers are added before any adapter is set, which older ListView versions require.
		listView.getRefreshableView().addHeaderView(headerView1);
		listView.getRefreshableView().addHeaderView(headerView2);
		mServiceAdapter = new ServiceAdapter(this, new ArrayList<OfferBean>(),
				this);
		mWorksAdapter = new WorksAdapter(this, new ArrayList<WorkBean>());
		mTradeAdapter = new TradeRecordAdapter(this, new ArrayList<>());
		// Pulling stays off until a loaded page shows the server holds more rows than the adapter.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances only the active tab's page before requesting; onResCallback and
				// onResError step it back if the load fails, so a retry asks for the same page.
				if (curType == 2) {
					servicePageNum++;
				} else if (curType == 0) {
					worksPageNum++;
				} else
					tradePageNum++;
				getEngineerDetail();
			}
		});

		listView.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// top is refreshed only when scrolling comes to rest, not on every scroll
						// event.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							top = headerView2.getTop();
						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Runs on every scroll callback; past the first two positions the floating
						// bar appears and its tabs are re-highlighted for curType, otherwise the
						// in-list tabs are.
						if (firstVisibleItem > 1) {
							mlayenginner.setVisibility(View.VISIBLE);
							laySelectisshow(true);
						} else {
							mlayenginner.setVisibility(View.GONE);
							laySelectisshow(false);
						}
					}
				});

		listView.setOnItemClickListener(this);
	}

	private void getEngineerDetail() {
		if (TextUtils.isEmpty(engineerId)) {
			Toast.makeText(this, "请求参数错误！", Toast.LENGTH_SHORT).show();
		} else {
			ParserBase parser = new EngineerParser(this);
			Map<String, String> map = new HashMap<String, String>();
			// The same request carries the profile and one page of the tab given by type, so
			// curType must already point at the wanted tab.
			map.put("type", curType + "");
			map.put("engineerId", engineerId);
			// Pages are 10 rows; the reply's data size is compared with the adapter count to
			// decide whether more pages remain.
			map.put("pageSize", "10");
			switch (curType) {
			case 0:
				map.put("pageNum", String.valueOf(worksPageNum));
				break;
			case 1:
				map.put("pageNum", String.valueOf(tradePageNum));
				break;
			case 2:
				map.put("pageNum", String.valueOf(servicePageNum));
				break;
			default:
				break;
			}
			// The reply arrives in onResCallback under the key "seeEngineerDetail"; transport
			// errors reach onResError under the same key.
			RequestParamsUtils.setRequestParams(this, map,
					"seeEngineerDetail", true, parser, this,
					new ResErrorListener(this, "seeEngineerDetail",
							this));
		}

	}

	/**
	 * 选中状态改变
	 * 
	 * @param isshow
	 */
	private void laySelectisshow(boolean isshow) {
		// isshow chooses which tab bar to highlight: the floating select* tabs when true, the
		// in-list mView* tabs when false; the other bar is left as it was.
		if (isshow) {
			switch (curType) {
			case 0: {
				selectService.setSelected(false);
				selectTrade.setSelected(false);
				selectWorks.setSelected(true);
			}
				break;

			case 1: {
				selectService.setSelected(false);
				selectTrade.setSelected(true);
				selectWorks.setSelected(false);
			}
				break;

			case 2: {
				selectService.setSelected(true);
				selectTrade.setSelected(false);
				selectWorks.setSelected(false);
			}
				break;

			default:
				break;
			}
		} else {

			switch (curType) {
			case 0: {
				mViewService.setSelected(false);
				mViewRecord.setSelected(false);
				mViewWorks.setSelected(true);
			}
				break;

			case 1: {
				mViewService.setSelected(false);
				mViewRecord.setSelected(true);
				mViewWorks.setSelected(false);
			}
				break;

			case 2: {
				mViewService.setSelected(true);
				mViewRecord.setSelected(false);
				mViewWorks.setSelected(false);
			}
				break;

			default:
				break;
			}
		}
	}

	private void setPullRefreshAdapter(int type) {
		// curType is set first so that both the request and the later reply handling act on the
		// new tab.
		curType = type;
		if (type == 2) {
			// For example, the first switch to works with worksDataSize 0 requests page
			// worksPageNum; a later switch with worksDataSize 25 just reattaches the kept adapter;
			// a tab whose only page came back empty keeps size 0 and is requested again on every
			// switch.
			if (serviceDataSize == 0) {
				getEngineerDetail();
			} else {
				setFirstItemShowposition(mServiceAdapter, serviceDataSize);
			}
		} else if (type == 0) {
			if (worksDataSize == 0) {
				getEngineerDetail();
			} else {
				setFirstItemShowposition(mWorksAdapter, worksDataSize);
			}
		} else if (type == 1) {
			if (tradeDataSize == 0) {
				getEngineerDetail();
			} else {
				setFirstItemShowposition(mTradeAdapter, tradeDataSize);
			}
		}
	}

	/**
	 * Reattaches a tab's adapter, restores the scroll position and resets the pull mode, since
	 * that mode is shared by all three tabs.
	 */
	private void setFirstItemShowposition(BaseAdapter adapter, int dataSize) {
		listView.setAdapter(adapter);
		// After a tap in the floating bar the list jumps to index 3 at the top edge; after a tap
		// in the in-list bar index 2 is put back at the saved top, skipped while top is still 0.
		if (islayenginnerShow) {
			listView.getRefreshableView().setSelectionFromTop(3, 0);
		} else {
			if (top != 0)
				listView.getRefreshableView().setSelectionFromTop(2, top);
		}

		// E.g. 10 rows loaded of 25 enables pulling from the end; 25 of 25 turns pulling off.
		if (adapter.getCount() >= dataSize) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void onClick(View v) {
		// In-list tab taps capture top and clear islayenginnerShow, floating tab taps set it;
		// every tab tap gives both bars the same background and highlights the in-list tabs, while
		// the floating tabs are re-highlighted on the next scroll callback.
		switch (v.getId()) {
		case R.id.txt_service:
			islayenginnerShow = false;
			// Captured before setPullRefreshAdapter swaps the adapter, which would otherwise move
			// headerView2.
			top = headerView2.getTop();
			mll_project_select
					.setBackgroundResource(R.drawable.home_engineershow_navselect_left);
			mlaySelect
					.setBackgroundResource(R.drawable.home_engineershow_navselect_left);
			setPullRefreshAdapter(2);
			laySelectisshow(false);
			break;

		case R.id.txt_works:
			top = headerView2.getTop();
			islayenginnerShow = false;
			mll_project_select
					.setBackgroundResource(R.drawable.home_engineershow_navselect_middle);
			mlaySelect
					.setBackgroundResource(R.drawable.home_engineershow_navselect_middle);
			setPullRefreshAdapter(0);
			laySelectisshow(false);
			break;

		case R.id.txt_trade_record:
			top = headerView2.getTop();
			islayenginnerShow = false;
			mll_project_select
					.setBackgroundResource(R.drawable.home_engineershow_navselect_right);
			mlaySelect
					.setBackgroundResource(R.drawable.home_engineershow_navselect_right);
			setPullRefreshAdapter(1);
			laySelectisshow(false);
			break;

		case R.id.select_service:
			islayenginnerShow = true;
			mll_project_select
					.setBackgroundResource(R.drawable.home_engineershow_navselect_left);
			mlaySelect
					.setBackgroundResource(R.drawable.home_engineershow_navselect_left);
			setPullRefreshAdapter(2);
			laySelectisshow(false);
			break;

		case R.id.select_works:
			islayenginnerShow = true;
			mll_project_select
					.setBackgroundResource(R.drawable.home_engineershow_navselect_middle);
			mlaySelect
					.setBackgroundResource(R.drawable.home_engineershow_navselect_middle);
			setPullRefreshAdapter(0);
			laySelectisshow(false);
			break;

		case R.id.select_trade_record:
			islayenginnerShow = true;
			mll_project_select
					.setBackgroundResource(R.drawable.home_engineershow_navselect_right);
			mlaySelect
					.setBackgroundResource(R.drawable.home_engineershow_navselect_right);
			setPullRefreshAdapter(1);
			laySelectisshow(false);
			break;

		case R.id.btn_attention:
			addOrCancelAttention();
			break;

		case R.id.btn_msg:
			// Opens the message dialog for the profile loaded by the last successful detail reply.
			showReplyDialog(engineerBean);
			break;

		default:
			break;
		}

	}

	/**
	 * 添加或取消关注
	 */
	private void addOrCancelAttention() {
		// The reply's content is not read; a successful "attentionEngineer" reply only triggers
		// doAfterAttention, which flips the locally cached state.
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("engineerId", engineerId);

		RequestParamsUtils.setRequestParams(this, map,
				"attentionEngineer", true, parser, this,
				new ResErrorListener(this, "attentionEngineer", this));
	}

	/**
	 * Runs on every successful detail reply, including later pages, so the profile header is
	 * redrawn each time a page loads.
	 */
	private void setViewData(GetEngineerDetailRes response) {
		mEngineerDetailRes = response;
		// response==null表示数据解析出来为null,可能已没有更多数据，或请求失败或解析失败
		if (response == null) {
			headerView1.setVisibility(View.GONE);
			headerView2.setVisibility(View.GONE);
			showHideLoadingView(R.string.loading_no_data);
		} else {
			engineerBean = response.getEngineer();
			// The default picture is set first so an empty URL or a slow load still shows it.
			mImageHeader.setImageResource(R.drawable.client_default_logo);
			if (!TextUtils.isEmpty(engineerBean.getHeadImage())) {
				EImageLoader.getImageLoader(this).displayImage(
						engineerBean.getHeadImage(), mImageHeader);
			}

			// Cleared first so an empty nickname shows nothing.
			mTxtNick.setText("");
			if (!TextUtils.isEmpty(engineerBean.getNickname())) {
				mTxtNick.setText(engineerBean.getNickname());
			}

			mTxtTradeNum.setText("成交  " + engineerBean.getVolume());
			mTxtExperienceNum.setText("经验  " + engineerBean.getExperience());
			mTxtAttentionNum.setText("关注  " + engineerBean.getAttention());
			// The server's count becomes the base for the local plus or minus one in
			// doAfterAttention.
			attentionNum = engineerBean.getAttention();
			if (!TextUtils.isEmpty(engineerBean.getIntroduction())) {
				mTxtIntroduce.setVisibility(View.VISIBLE);
				mTxtIntroduce.setText(engineerBean.getIntroduction());
			}
			// The button shows the unfollow label when the value is 1 and the follow label for any
			// other value.
			attention = response.getIsAttention();
			if (attention == 1) {
				btnAttention.setText("取消关注");
			} else
				btnAttention.setText("+关注TA");
		}
	}

	/**
	 * An empty page only sets the empty message and leaves the size and pull mode as they were.
	 * Page 1 replaces the rows and later pages append; only page 1 sets the adapter and the
	 * position, so the list stays at the rows a later page adds to.
	 */
	private void setListViewData(GetEngineerDetailRes response) {
		// Read from the active tab's counter before any branch, so the three branches and the
		// final positioning agree on whether this reply is page 1.
		boolean firstPage = (curType == 2 ? servicePageNum : curType == 0 ? worksPageNum : tradePageNum) == 1;
		if (curType == 2) {
			if (response.getOfferBeanList().size() == 0) {
				mServiceAdapter.setEmptycontent("该工程师还没有添加任何服务项目!");
			} else {
				// The total comes from the reply, so a later page can change it.
				serviceDataSize = response.getDataSize();
				if (servicePageNum == 1)
					mServiceAdapter.resetList(response.getOfferBeanList());
				else
					mServiceAdapter.addMore(response.getOfferBeanList());
				mServiceAdapter.notifyDataSetChanged();
				// Example: page 2 adds 10 rows to 10 already shown, and 20 against a total of 25
				// keeps pulling on; a page bringing the count to 25 turns it off.
				if (mServiceAdapter.getCount() >= serviceDataSize) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			if (firstPage)
				listView.setAdapter(mServiceAdapter);
		} else if (curType == 0) {
			if (response.getWorkBeanList().size() == 0) {
				mWorksAdapter.setEmptycontent("该工程师还没有发布任何作品!");
			} else {
				worksDataSize = response.getDataSize();
				if (worksPageNum == 1)
					mWorksAdapter.resetList(response.getWorkBeanList());
				else
					mWorksAdapter.addMore(response.getWorkBeanList());
				mWorksAdapter.notifyDataSetChanged();
				if (mWorksAdapter.getCount() >= worksDataSize) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			if (firstPage)
				listView.setAdapter(mWorksAdapter);
		} else {
			if (response.getDealList().size() == 0) {
				mTradeAdapter.setEmptycontent("该工程师还没有任何成交记录!");
			} else {
				tradeDataSize = response.getDataSize();
				if (tradePageNum == 1)
					mTradeAdapter.resetList(response.getDealList());
				else
					mTradeAdapter.addMore(response.getDealList());
				mTradeAdapter.notifyDataSetChanged();
				if (mTradeAdapter.getCount() >= tradeDataSize) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			if (firstPage)
				listView.setAdapter(mTradeAdapter);
		}

		// Later pages stop here so the list is not moved away from the rows the user just pulled
		// in.
		if (!firstPage) {
			return;
		}
		if (islayenginnerShow) {
			listView.getRefreshableView().setSelectionFromTop(3, 0);
		} else {
			if (top != 0)
				listView.getRefreshableView().setSelectionFromTop(2, top);
		}

	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// A result of 0 marks a failed reply; any other value is success and is dispatched by key.
		if (response.getResult() == 0) {
			if (key.equals("seeEngineerDetail")) {
				// A failed first service page leaves nothing to show, so the failure view replaces
				// the content; failed later pages only roll back their counter and end the
				// refresh, and a failed first works or trade page just gets the toast below.
				if (servicePageNum == 1 && curType == 2) {
					if (response.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					} else
						showHideLoadingView(R.string.loading_fail_net);
				} else if (worksPageNum > 1 && curType == 0) {
					worksPageNum--;
					listView.onRefreshComplete();
				} else if (tradePageNum > 1 && curType == 1) {
					tradePageNum--;
					listView.onRefreshComplete();
				} else if (servicePageNum > 1 && curType == 2) {
					servicePageNum--;
					listView.onRefreshComplete();
				}
			} else if (key == "replyPrivateLetter") {
				Toast.makeText(this, "私信回复失败,请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Every failure except a private reply also shows the server's message.
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (key.equals("seeEngineerDetail")) {
				// The cast relies on EngineerParser producing a GetEngineerDetailRes for this key.
				GetEngineerDetailRes res = (GetEngineerDetailRes) response;
				setViewData(res);
				// The refresh indicator is closed before setListViewData sets the new pull mode.
				listView.onRefreshComplete();
				setListViewData(res);
			} else if (key == "replyPrivateLetter") {
				Toast.makeText(this, "私信发送成功", Toast.LENGTH_SHORT).show();
			}

			else if (key == "fastSubmitOrder") {
				GetFastSubmitOrderRes res = (GetFastSubmitOrderRes) response;
				// The new order's id is passed on to open the bidding chat.
				IntentUtil.gotoBiddingChatActivity(this, res.getOrderId());
			} else if (key.equals("attentionEngineer")) {
				doAfterAttention();
			}

		}
	}

	/**
	 * 根据服务器状态 做 关注或取消的ui改变
	 */
	private void doAfterAttention() {
		// The new state is derived from the cached flag, not from the reply: with a flag of 1 and
		// 12 followers it becomes 0 and 11, otherwise 1 and 13, and the flag is stored back for
		// the next tap.
		int isAttention = mEngineerDetailRes.getIsAttention();
		if (isAttention == 1) {
			attentionNum = attentionNum - 1;
			btnAttention.setText("+关注TA");
			mEngineerDetailRes.setIsAttention(0);
			mTxtAttentionNum.setText("关注  " + attentionNum);
		} else {
			attentionNum = attentionNum + 1;
			btnAttention.setText("取消关注");
			mEngineerDetailRes.setIsAttention(1);
			mTxtAttentionNum.setText("关注  " + attentionNum);
		}
	}
	

	@Override
	public void onResError(String key, VolleyError error) {
		// Only load-more failures are undone here, by stepping the active tab's counter back; a
		// page-1 error is left to the base class handler.
		super.onResError(key, error);
		if (key.equals("seeEngineerDetail")) {
			if (worksPageNum > 1 && curType == 0) {
				worksPageNum--;
				listView.onRefreshComplete();
			} else if (tradePageNum > 1 && curType == 1) {
				tradePageNum--;
				listView.onRefreshComplete();
			} else if (servicePageNum > 1 && curType == 2) {
				servicePageNum--;
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void talk(OfferBean bean) {
		// Called by ServiceAdapter for an offer row and turned straight into a quick order.
		createOrder(bean);

	}

	/**
	 * 快速添加订单
	 * 
	 * @param bean
	 */
	private void createOrder(OfferBean bean) {
		// The reply is parsed into GetFastSubmitOrderRes, whose order id onResCallback uses to
		// open the chat.
		ParserBase parser = new FastSubmitOrderParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("offerId", bean.getOfferId());

		RequestParamsUtils.setRequestParams(this, map,
				"fastSubmitOrder", true, parser, this,
				new ResErrorListener(this, "fastSubmitOrder", this));
	}

	/**
	 * 显示回复私信的弹窗
	 */
	private void showReplyDialog(final EngineerBean bean) {
		final Dialog dialog = new Dialog(this, R.style.client_NoFullScreenDialog);
		View lay = initReplyDialog(dialog, bean);
		dialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(this);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The dialog spans 80 percent of the screen width, e.g. 864 px on a 1080 px wide screen.
		p.width = (int) (wh[0] * 0.8);
		dialog.setContentView(lay, p);
		dialog.show();
	}

	/**
	 * 初始化回复私信弹窗的内容
	 */
	private View initReplyDialog(final Dialog dialog, final EngineerBean bean) {
		View lay = LayoutInflater.from(this).inflate(
				R.layout.reply_private_msg, null);

		TextView nick = (TextView) lay.findViewById(R.id.user_nick);
		// Shows the nickname of the engineer passed in, which is the profile from the last detail
		// reply.
		nick.setText("To:" + bean.getNickname());
		final EditText msg = (EditText) lay.findViewById(R.id.edt_pri_msg);
		View submit = lay.findViewById(R.id.btn_sub_msg);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = msg.getText().toString().trim();
				// The input is trimmed first, so text made only of spaces counts as empty and
				// keeps the dialog open.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(EngineerInfoActivity.this, "内容不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog closes before the request is sent; the outcome arrives later as a
					// toast from onResCallback.
					dialog.cancel();
					replyMessage(content);
				}
			}
		});
		return lay;
	}

	/**
	 * 回复私信
	 */
	protected void replyMessage(String content) {
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "0");
		map.put("engineerId", engineerId);
		map.put("content", content);

		// Both success and failure for this key end in a toast in onResCallback.
		RequestParamsUtils.setRequestParams(this, map,
				"replyPrivateLetter", true, parser, this,
				new ResErrorListener(this, "replyPrivateLetter", this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only work rows open a detail page; a worksDataSize of 0 means the works list has no
		// loaded rows, and the null check skips header rows, which were added without data.
		if (curType == 0) {
			if (worksDataSize != 0) {
				WorkBean item = (WorkBean) parent.getAdapter().getItem(position);
				if (item != null) {
					IntentUtil.gotoWorksDetailActivity(this, item.getWorksId());
				}
			}
		}

	}
}
