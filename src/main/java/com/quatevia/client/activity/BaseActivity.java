/*
 * Builds the shared frame that each screen inherits. onCreate inflates the base layout, looks up
 * the header, content and loading views, turns pull-to-refresh off, and makes the back area finish
 * the screen. Subclasses replace the content with setActivityContent, send requests through
 * executeRequest, and call the two refresh-fail helpers to stop the list's refresh animation.
 * onDestroy marks the screen destroyed, closes any progress dialog and cancels the requests queued
 * under this activity; after that, showToast shows nothing.
 */
package com.quatevia.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.listener.OnResErrorListener;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.RequestManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Frame of the single screens: header (back, title, right button), a content area that holds a
 * pull-to-refresh list until setActivityContent replaces it, and a loading text over the content.
 */
public class BaseActivity extends Activity implements OnResErrorListener {
	protected View mHeadView;
	protected View mBackView;
	protected TextView mTxtTitle;
	protected Button mBtnRight;
	protected TextView mTxtLoading;
	protected PullToRefreshListView mListView;
	private FrameLayout mLayContent;
	/**
	 * At most one dialog is held, because showProgressDialog dismisses the previous one before it
	 * creates a new one.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Set only in onDestroy; showToast checks it so that no toast is made for a finished screen.
	 */
	private boolean activityDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		mHeadView = findViewById(R.id.layout_head);
		mBackView = findViewById(R.id.lay_back);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		mLayContent = (FrameLayout) findViewById(R.id.content);
		mListView = (PullToRefreshListView) findViewById(R.id.base_listview);
		mTxtLoading = (TextView) findViewById(R.id.loading);
		// Taps on the loading text must not reach the views below it.
		mTxtLoading.setOnClickListener(null);
		// Pulling stays off until a subclass enables it; loadMoreDataFail switches it to both
		// directions.
		mListView.setMode(Mode.DISABLED);
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setActivityContent(View view) {
		// Clearing first means the first call also drops the pull-to-refresh list from the base
		// layout, and the new view fills the whole frame.
		mLayContent.removeAllViews();
		mLayContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * msg is a string resource id; 0, View.GONE and View.INVISIBLE hide the loading text.
	 */
	public void showHideLoadingView(int msg) {
		if (msg != 0 && msg != View.GONE && msg != View.INVISIBLE) {
			mTxtLoading.setText(msg);
			mTxtLoading.setVisibility(View.VISIBLE);
		} else {
			mTxtLoading.setVisibility(View.GONE);
		}
	}

	public void showToast(String msg, int time) {
		if (!activityDestroyed) {
			// A time of 0 gives a short toast, and any other value, such as 1 or -1, gives a long
			// one.
			Toast.makeText(this, msg, time == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
		}
	}

	public void showProgressDialog(String message) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		// The back key cancels the dialog, but a touch outside it does not.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a second call, for example from onDestroy after onResError,
			// do nothing.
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
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Works like pullToRefreshFail, with the same 1000 ms delay for code -10001, and also
	 * re-enables pulling at both ends after the load fails.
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityDestroyed = true;
		dismissProgressDialog();
		// Requests are tagged with the activity (RequestParamsUtils), so late replies do not reach
		// a destroyed screen.
		RequestManager.cancelAll(this);
	}

	protected void executeRequest(Request<?> req) {
		// The request is queued under this activity, so the cancelAll in onDestroy can find it.
		RequestManager.addRequest(req, this);
	}

	@Override
	public void onResError(String key, VolleyError error) {
		// A failed request only closes the progress dialog here.
		dismissProgressDialog();
	}
}
