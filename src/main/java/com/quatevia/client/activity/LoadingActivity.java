/*
 * Shows a start screen with the header hidden and closes itself 2500 ms later through a delayed
 * message to its own handler.
 */
package com.quatevia.client.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.quatevia.client.R;

public class LoadingActivity extends BaseActivity {

	private final int STARTING_TIME = 2500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.starting_layout, null);
		setActivityContent(contentView);
		mHeadView.setVisibility(View.GONE);
		showHideLoadingView(0);
		// 启动页停留结束后关闭
		mHandler.sendEmptyMessageDelayed(21009, STARTING_TIME);
	}

	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 21009 matches the one message posted in initView, and any other message is ignored.
			case 21009:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
