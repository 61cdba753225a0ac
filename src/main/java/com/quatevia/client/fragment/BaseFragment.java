/*
 * Base class for fragments that share one layout, made of a content area, a pull-to-refresh list
 * and a loading label, and that send Volley requests through RequestManager. The view is inflated
 * once and reused whenever the fragment's view is recreated. Subclasses put their own view into
 * the content area, show or hide the loading text, and end refresh or load-more gestures after a
 * failed response. Requests are added with this fragment and cancelled together in onStop. The
 * progress dialog is dismissed on destroy and on any response error.
 */
package com.quatevia.client.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.activity.BaseFragmentActivity;
import com.quatevia.client.listener.OnResErrorListener;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.RequestManager;

public class BaseFragment extends Fragment implements OnResErrorListener {

	private View mView;
	protected LinearLayout mLayContent;
	protected PullToRefreshListView mListView;
	protected TextView mTxtLoading;
	private ProgressDialog mProgressDialog;
	protected LayoutInflater mInflater;
	protected BaseFragmentActivity mActivity;

	protected boolean loadSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a BaseFragmentActivity, or this cast throws
		// ClassCastException.
		mActivity = (BaseFragmentActivity) getActivity();
		mInflater = mActivity.getLayoutInflater();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing mView keeps child views and their state. When the view is requested again, the
		// cached view is first detached from its old parent, because a view that already has a
		// parent cannot be added to another.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_base, null);
			mLayContent = (LinearLayout) mView.findViewById(R.id.lay_content);
			mListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
			mTxtLoading = (TextView) mView.findViewById(R.id.txt_loading);
			mTxtLoading.setOnClickListener(null);
			// Pull gestures start disabled; loadMoreDataFail later switches them to Mode.BOTH.
			mListView.setMode(Mode.DISABLED);
		} else {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}

	public BaseFragmentActivity getBaseFragmentActivity() {
		return mActivity;
	}

	protected void setHeaderTitle(String title) {
		mActivity.setHeaderTitle(title);
	}

	public void setContentView(View view) {
		// Clears earlier content so only the new view fills the area.
		mLayContent.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mLayContent.addView(view, lp);
	}

	/**
	 * msg is a string resource id; 0 hides the label instead.
	 */
	protected void showHideLoadingView(int msg) {
		if (msg != 0) {
			mTxtLoading.setText(msg);
			mTxtLoading.setVisibility(View.VISIBLE);
		} else {
			mTxtLoading.setVisibility(View.GONE);
		}
	}

	public void showProgressDialog(String message) {
		// Closes any earlier dialog so only one is shown at a time; the back key can cancel it,
		// but a touch outside cannot.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void pullToRefreshFail(ResponseBase response) {
		// -10001: finish the refresh animation after a short delay
		if (response.getCode() == -10001) {
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.onRefreshComplete();
				}
			}, 1000);
		} else {
			// Any other code ends the refresh at once.
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Works like pullToRefreshFail, but once the refresh ends it also re-enables pulling at both
	 * ends of the list.
	 */
	protected void loadMoreDataFail(ResponseBase response) {
		if (response.getCode() == -10001) {
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.onRefreshComplete();
					mListView.setMode(Mode.BOTH);
				}
			}, 1000);
		} else {
			mListView.onRefreshComplete();
			mListView.setMode(Mode.BOTH);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Passes this fragment, the same object executeRequest hands to RequestManager, so
		// requests still pending when the fragment stops are cancelled.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}

	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}

	@Override
	public void onResError(String key, VolleyError error) {
		dismissProgressDialog();
	}

	/**
	 * Empty hooks that subclasses may override.
	 */
	public void refreshCountdownAfterScreenOn() {
	}

	public void updateCountdown() {
	}
}
