/*
 * Runs a paged keyword search over works or engineers and shows the results in a pull-up list. A
 * tap on the search icon stores the trimmed keyword, and searchFirstPage resets to page 1; pulling
 * up increments pageNum and calls search. Both kinds of reply come back through onResCallback or
 * onResError under the key "search". pageNum is the shared state that decides whether a reply
 * replaces the list or is appended, and a failure undoes the increment. Switching tabs swaps the
 * adapter and repeats the search with the last keyword.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.adapter.SearchDarenAdapter;
import com.quatevia.client.adapter.SearchWorkAdapter;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.parser.SearchParser;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.response.SearchResponse;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果：extra "search_type"为0搜作品，1搜达人；关键字在标题栏的输入框里。结果每页10条，上拉加载下一页。
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResCallbackListener {
	/**
	 * Sent as pageSize, and also compared with each reply's list size to decide whether pull-up
	 * stays enabled.
	 */
	private static final int PAGE_SIZE = 10;
	private EditText mEdtKeyword;
	private TextView mTabWorks, mTabDaren;
	/**
	 * This is the search layout's own list, not BaseActivity's mListView; all paging works on this
	 * one.
	 */
	private PullToRefreshListView mResultListView;
	/**
	 * The adapters hold these lists: page 1 goes through resetList, later pages are appended here.
	 */
	private List<WorkBean> mWorkList = new ArrayList<WorkBean>();
	private List<EngineerBean> mDarenList = new ArrayList<EngineerBean>();
	/**
	 * Both adapters live for the whole screen; setSearchType only chooses which one the list
	 * shows.
	 */
	private SearchWorkAdapter mWorkAdapter;
	private SearchDarenAdapter mDarenAdapter;
	// 0 作品，1 达人
	private int mSearchType;
	// The keyword of the last search; later pages and tab switches use it.
	private String mKeyword = "";
	/**
	 * This is the 1-based page of the last request, and it is 1 during any first-page search.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type defaults to 0 (works) when the extra is missing.
		mSearchType = getIntent().getIntExtra("search_type", 0);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.search_result_layout, null);
		setActivityContent(view);
		// Nothing is searched until a keyword is entered.
		showHideLoadingView(0);
		mBackView.setVisibility(View.VISIBLE);
		// The keyword bar and its icon are looked up on the whole activity rather than in the
		// inflated view.
		findViewById(R.id.lay_search_title).setVisibility(View.VISIBLE);
		mEdtKeyword = (EditText) findViewById(R.id.edt_keyword);
		mEdtKeyword.setHint("请输入关键字");
		View imgSearch = findViewById(R.id.image_search);
		imgSearch.setVisibility(View.VISIBLE);
		imgSearch.setOnClickListener(this);

		mTabWorks = (TextView) view.findViewById(R.id.tab_works);
		mTabDaren = (TextView) view.findViewById(R.id.tab_daren);
		mTabWorks.setOnClickListener(this);
		mTabDaren.setOnClickListener(this);

		mWorkAdapter = new SearchWorkAdapter(this, mWorkList);
		mDarenAdapter = new SearchDarenAdapter(this, mDarenList);
		mResultListView = (PullToRefreshListView) view.findViewById(R.id.search_result_listview);
		// Pull-up stays off until a first page comes back full.
		mResultListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mResultListView.setOnItemClickListener(this);
		mResultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Failures step the page back, so a retry asks for the same page.
				pageNum++;
				search();
			}
		});
		// Applies the type from the intent to the tab colours and the list's adapter.
		setSearchType(mSearchType);
	}

	/**
	 * Selects the tab and shows the list of that type.
	 */
	private void setSearchType(int type) {
		mSearchType = type;
		mTabWorks.setTextColor(getResources().getColor(type == 0 ? R.color.common_top_bar_blue : R.color.client_gray));
		mTabDaren.setTextColor(getResources().getColor(type == 1 ? R.color.common_top_bar_blue : R.color.client_gray));
		if (type == 0) {
			// Swapping the adapter at once shows that type's last results; no request is made
			// here.
			mResultListView.setAdapter(mWorkAdapter);
		} else {
			mResultListView.setAdapter(mDarenAdapter);
		}
	}

	private void search() {
		ParserBase parser = new SearchParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", mKeyword);
		// A query for "phone" on the second page of engineers sends keyword=phone, type=1,
		// pageNum=2 and pageSize=10.
		map.put("type", mSearchType + "");
		map.put("pageNum", pageNum + "");
		map.put("pageSize", PAGE_SIZE + "");
		// The key "search" tags both the reply and the error so the handlers below can tell them
		// from other requests.
		RequestParamsUtils.setRequestParams(this, map, "search", true, parser, this,
				new ResErrorListener(this, "search", this));
	}

	/**
	 * Starts over at page 1 with the current keyword.
	 */
	private void searchFirstPage() {
		pageNum = 1;
		// Pull-up is switched off so no later page can be requested while page 1 loads;
		// setListViewData turns it back on.
		mResultListView.setMode(PullToRefreshBase.Mode.DISABLED);
		showHideLoadingView(R.string.loading);
		search();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_search:
			String keyword = mEdtKeyword.getText().toString().trim();
			// An empty or blank entry only shows a toast and keeps the previous keyword.
			if (TextUtils.isEmpty(keyword)) {
				showToast("请输入搜索关键字", Toast.LENGTH_SHORT);
				return;
			}
			mKeyword = keyword;
			searchFirstPage();
			break;
		case R.id.tab_works:
		case R.id.tab_daren:
			int type = v.getId() == R.id.tab_works ? 0 : 1;
			// Tapping the tab already shown does nothing; before any search, a switch only changes
			// which list is shown.
			if (type != mSearchType) {
				setSearchType(type);
				if (!TextUtils.isEmpty(mKeyword)) {
					searchFirstPage();
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's header rows give null from the wrapped adapter.
		Object item = parent.getAdapter().getItem(position);
		// The instanceof checks also skip null items, so header taps do nothing.
		if (item instanceof WorkBean) {
			IntentUtil.gotoWorksDetailActivity(this, ((WorkBean) item).getWorksId());
		} else if (item instanceof EngineerBean) {
			IntentUtil.gotoEngineerInfoActivity(this, ((EngineerBean) item).getEngineerId());
		}
	}

	@Override
	public void onResCallback(String method, ResponseBase response) {
		// Replies for any other key are ignored.
		if (!method.equals("search")) {
			return;
		}
		// Here a result of 0 marks a failed reply and any other value a success.
		if (response.getResult() == 0) {
			if (pageNum == 1) {
				// Code -10001 shows the network failure text, and any other code shows the data
				// failure text.
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			} else {
				// This undoes the pull-up's increment: if page 3 fails, pageNum goes back to 2 and
				// the next pull asks for 3 again.
				pageNum--;
				mResultListView.onRefreshComplete();
			}
			// The server's message is shown as a toast for both first-page and later-page
			// failures.
			showToast(response.getMsg(), Toast.LENGTH_SHORT);
		} else {
			SearchResponse res = (SearchResponse) response;
			mResultListView.onRefreshComplete();
			// The list is picked by the tab shown when the reply arrives.
			setListViewData(mSearchType == 0 ? res.getWorksList() : res.getEngineerList());
		}
	}

	@SuppressWarnings("unchecked")
	private void setListViewData(List<?> list) {
		// Page 1 replaces the list through resetList and shows the no-data text when it is empty;
		// later pages are appended to the backing list.
		if (pageNum == 1) {
			if (mSearchType == 0) {
				mWorkAdapter.resetList((List<WorkBean>) list);
			} else {
				mDarenAdapter.resetList((List<EngineerBean>) list);
			}
			showHideLoadingView(list.size() > 0 ? 0 : R.string.loading_no_data);
		} else if (mSearchType == 0) {
			mWorkList.addAll((List<WorkBean>) list);
		} else {
			mDarenList.addAll((List<EngineerBean>) list);
		}
		// Both adapters are refreshed, whichever list changed.
		mWorkAdapter.notifyDataSetChanged();
		mDarenAdapter.notifyDataSetChanged();
		// The reply carries no total: a full page means more may follow.
		if (list.size() >= PAGE_SIZE) {
			// For example, a reply of 10 items keeps pull-up on, while 7 items turns it off.
			mResultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			mResultListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	public void onResError(String method, VolleyError error) {
		// The base method dismisses any progress dialog.
		super.onResError(method, error);
		if (method.equals("search")) {
			// A pageNum above 1 means a pull-up failed, so the page steps back and the pull
			// animation ends; a first-page failure shows the network text instead.
			if (pageNum > 1) {
				pageNum--;
				mResultListView.onRefreshComplete();
			} else {
				showHideLoadingView(R.string.loading_fail_net);
			}
		}
	}
}
