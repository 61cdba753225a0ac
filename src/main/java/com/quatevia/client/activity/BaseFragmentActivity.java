/*
 * Base tab-host screen that binds a shared header: back area, title, two tab labels, a right
 * button and a search icon. Taps on the back area, tabs and search icon are forwarded to listeners
 * registered from outside. Before each call the tapped view is tagged ("type", "recommend",
 * "follow", "search"), so one listener can tell the controls apart. Foreground state is tracked in
 * onResume and onPause so toasts appear only while the screen is visible, and requests added
 * through executeRequest are cancelled in onDestroy. The views are bound in onCreate, so
 * setHeaderTitle and setTabSelected work only after it has run.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatevia.client.R;
import com.quatevia.client.listener.OnResErrorListener;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.RequestManager;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener, OnResErrorListener {
	protected FragmentTabHost mTabHost;
	protected View mLayBack;
	protected ImageView mImageBack;
	protected TextView mTxtTitle;
	protected View mLayTitle;
	protected Button mBtnRight;
	protected ImageView mImgSearch;// 搜索

	protected Handler mHandler;

	protected View mHeadView;
	protected TextView mTabRecommend;
	protected TextView mTabFollow;
	protected View.OnClickListener mTabClickListener;
	protected View.OnClickListener mSearchClickListener;
	protected View.OnClickListener mTypeClickListener;
	/**
	 * True between onResume and onPause; showToast checks it and drops the toast while the screen
	 * is in the background.
	 */
	private boolean activityFront;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		initView();
	}

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mLayBack = findViewById(R.id.lay_back);
		mImageBack = (ImageView) findViewById(R.id.img_back);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mLayTitle = findViewById(R.id.lay_title);
		mTabRecommend = (TextView) findViewById(R.id.txt_tab_recommend);
		mTabFollow = (TextView) findViewById(R.id.txt_tab_follow);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		mImgSearch = (ImageView) findViewById(R.id.image_search);
		mHeadView = findViewById(R.id.layout_head);
		mLayBack.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mImgSearch.setOnClickListener(this);
		mTabRecommend.setOnClickListener(this);
		mTabFollow.setOnClickListener(this);
	}

	public void setHeaderTitle(String title) {
		mTxtTitle.setText(title);
	}
	
	/**
	 * 点击切换标签 修改
	 * @param listener
	 */
	public void setTabClickListener(View.OnClickListener listener){
		mTabClickListener=listener;
	}
	/**
	 * 设置选中标签
	 * @param which
	 */
	public void setTabSelected(int which){
		// Values other than 0 and 1 leave both tab states unchanged.
		if (which==0) {
			mTabRecommend.setSelected(true);
			mTabFollow.setSelected(false);
		}else if (which==1) {
			mTabRecommend.setSelected(false);
			mTabFollow.setSelected(true);
		}
	}
	/**
	 * 搜索 返回
	 * @param listener
	 */
	public void setSearchClickListener(View.OnClickListener listener){
		mSearchClickListener=listener;
	}
	
	/**
	 * 点击分类 修改
	 * 
	 * @param listener
	 */
	public void setBackClickListener(View.OnClickListener listener) {
		// Stores the listener for taps on the back area lay_back; onClick tags the view "type"
		// before calling it.
		mTypeClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			// Without a registered listener, tapping the back area does nothing here; it does not
			// finish the activity.
			if (mTypeClickListener != null) {
				v.setTag("type");
				mTypeClickListener.onClick(v);
			}
			break;
		case R.id.txt_tab_recommend:
			if (mTabClickListener != null) {
				v.setTag("recommend");
				mTabClickListener.onClick(v);
			}
			break;
		case R.id.txt_tab_follow:
			if (mTabClickListener != null) {
				v.setTag("follow");
				mTabClickListener.onClick(v);
			}
			break;
		case R.id.btn_right:
			// The right button is not delegated to a listener; it always opens the helper screen.
			IntentUtil.gotoHelperActivity(this);
			break;
		case R.id.image_search:
			if (mSearchClickListener != null) {
				v.setTag("search");
				mSearchClickListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}

	public void logoutToLogin() {
		// Finishes this screen before opening login, so leaving login does not return here.
		finish();
		IntentUtil.gotoLoginActivity(this);
	}

	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the MobclickAgent analytics library alongside the foreground
		// flag.
		MobclickAgent.onResume(this);
		activityFront = true;
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		activityFront = false;
	}

	public void showToast(String msg, int time) {
		if (activityFront) {
			// A time of 0 gives a short toast and any other value a long one.
			if (time == 0) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests that executeRequest registered under this activity, so their
		// responses are not delivered to a destroyed screen.
		RequestManager.cancelAll(this);
	}

	/**
	 * 添加请求
	 * 
	 * @param req
	 */
	protected void executeRequest(Request<?> req) {
		RequestManager.addRequest(req, this);
	}

	@Override
	public void onResError(String type, VolleyError error) {
	}

}
