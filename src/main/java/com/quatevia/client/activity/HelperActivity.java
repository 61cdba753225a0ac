/*
 * Shows a fixed help page in BaseActivity's frame: the inflated layout replaces the default list,
 * the loading text is hidden because nothing loads, and the header gets back and a title.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quatevia.client.R;

/**
 * 帮助：平台使用说明和客服电话，内容写在helper_layout中
 */
public class HelperActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.helper_layout, null);
		setActivityContent(view);
		showHideLoadingView(0);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("帮助");
	}
}
