/*
 * Lists the comments for the work whose id arrives in the "worksId" extra, loading 10 per page
 * with the "getWorkMessageList" request and appending a page on each pull-up. pageNum is advanced
 * before each pull-up request. It is stepped back when that request fails or returns an empty
 * page, so a later pull-up asks for the same page again. Tapping the edit bar opens the review
 * screen when the session is alive and otherwise returns to the main screen. A comment posted
 * there (request 10014) is inserted locally and counted in increaseNum, which goes back to the
 * caller as "commentCount" when leaving through back or the back view.
 */
package com.quatevia.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.adapter.CommentsAdapter;
import com.quatevia.client.bean.CommentsBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.CommentsListParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.CommentsListResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表
 * 
 * 
 */
public class CommentListActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener {

	private PullToRefreshListView mCommentListView;
	private CommentsAdapter mAdapter;
	private View mLayEdit;
	private String worksId;
	/**
	 * Total comment count reported by the server; once the adapter holds this many items, pull-up
	 * is disabled.
	 */
	private int dataSize = 0;
	private int pageNum = 1;
	/**
	 * Number of comments added from this screen, returned to the caller as "commentCount".
	 */
	private int increaseNum = 0;
	private TextView noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		worksId = getIntent().getStringExtra("worksId");
		initView();
		getCommentsList();
	}

	private void initView() {
		// Hides the loading view at once; an empty first page shows the noData text instead.
		showHideLoadingView(0);
		mTxtTitle.setText("评论列表");
		mBackView.setVisibility(View.VISIBLE);
		View view = LayoutInflater.from(this).inflate(
				R.layout.commentlist_layout, null);
		setActivityContent(view);
		mCommentListView = (PullToRefreshListView) view
				.findViewById(R.id.comment_listview);
		mLayEdit = view.findViewById(R.id.layout_edit);
		noData = (TextView) view.findViewById(R.id.text_commentList_nodata);
		mAdapter = new CommentsAdapter(this, new ArrayList<CommentsBean>());
		mCommentListView.setAdapter(mAdapter);
		mCommentListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					  // ignore
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down does nothing, so pull-up is the only way to trigger a reload
						// here, and it always asks for the next page.
						pageNum++;
						getCommentsList();
					}
				});
		mLayEdit.setOnClickListener(this);
		mBackView.setOnClickListener(this);
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentsList() {
		// Without a work id no request is sent, and pageNum is not stepped back.
		if (TextUtils.isEmpty(worksId)) {
			showToast("请求参数错误！", 0);
			return;
		}
		ParserBase base = new CommentsListParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("worksId", worksId);
		map.put("pageSize", "10");
		// pageNum is 1 on the first load and was already incremented by pull-up for later pages.
		map.put("pageNum", pageNum + "");
		RequestParamsUtils.setRequestParams(this, map,
				"getWorkMessageList",
				CommonUtil.isSessionAlive(this), base, this,
				new ResErrorListener(this, "getWorkMessageList",
						this));
	}

	private void setListViewData(List<CommentsBean> list) {
		if (pageNum == 1) {
			mAdapter.resetList(list);
		} else {
			mAdapter.addMore(list);
		}
		mAdapter.notifyDataSetChanged();
		// Example: with dataSize 25, after two pages the adapter holds 20 items and keeps
		// PULL_FROM_END; the third page brings the count to 25 and sets DISABLED.
		if (mAdapter.getCount() >= dataSize) {
			mCommentListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			mCommentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	@Override
	public void onResCallback(String type, ResponseBase result) {
		if (result.getResult() == 0) {
			if (type.equals("getWorkMessageList")) {
				// A failed first page replaces the content with an error view; on a later page
				// only the counter is stepped back and the refresh spinner stopped.
				if (pageNum == 1) {
					if (result.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				} else {
					pageNum--;
					mCommentListView.onRefreshComplete();
				}
			}
			showToast(result.getMsg(), 0);
			return;
		}
		if (type.equals("getWorkMessageList")) {
			CommentsListResponse res = (CommentsListResponse) result;
			List<CommentsBean> list = res.getWorkMessageList();
			dataSize = res.getDataSize();
			if (pageNum == 1) {
				// An empty first page shows the no-data text and skips setListViewData, so the
				// pull mode is not updated.
				if (list.size() > 0) {
					setListViewData(list);
					noData.setVisibility(View.GONE);
				}else{
					noData.setVisibility(View.VISIBLE);
				}
			} else {
				mCommentListView.onRefreshComplete();
				if (list.size() > 0) {
					setListViewData(list);
				} else {
					// Empty later page: step back so the next pull-up requests the same page
					// again.
					pageNum--;
					showToast("加载更多失败！", 0);
				}
			}
		}
	}

	@Override
	public void onResError(String type, VolleyError error) {
		super.onResError(type, error);
		if (type.equals("getWorkMessageList")) {
			// Only later pages are stepped back; a first-page error gets no handling here beyond
			// the superclass call.
			if (pageNum > 1) {
				pageNum--;
				mCommentListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 未登录 点击 返回到主界面
	 */
	private void logoutToLogin() {
		Intent intent = new Intent(this, MainFragmentActivity.class);
		// CLEAR_TOP brings an existing MainFragmentActivity to the front and closes the screens
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("main", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == mLayEdit) {
			if (!CommonUtil.isSessionAlive(this)) { // 未登录返回主界面
				logoutToLogin();
			} else {
				IntentUtil.gotoReviewWorkActivity(this, worksId);
			}
		} else if (v == mBackView) {
			setReturnBack();
		}
	}

	/**
	 * 设置返回数据
	 */
	private void setReturnBack() {
		Intent intent = new Intent();
		intent.putExtra("commentCount", increaseNum);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		setReturnBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A posted comment comes back as extras and is inserted without refetching the list; a
			// missing time extra defaults to 0.
			if (requestCode == 10014) {
				CommentsBean bean = new CommentsBean();
				bean.setComment(data.getStringExtra("conmmentContent"));
				bean.setHeaderImg(data.getStringExtra("imgUrl"));
				bean.setNickName(data.getStringExtra("nickname"));
				bean.setTime(data.getLongExtra("conmmentTime", 0));
				mAdapter.insertItem(bean);
				mAdapter.notifyDataSetChanged();
				noData.setVisibility(View.GONE);
				increaseNum++;
			}
		}
	}

}
