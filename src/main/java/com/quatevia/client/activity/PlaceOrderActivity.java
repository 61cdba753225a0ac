/*
 * Displays a static layout inside BaseActivity's frame: setActivityContent swaps out the default
 * list, showHideLoadingView(0) hides the loading text because no request is made, and the header
 * shows the back button and title.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quatevia.client.R;

/**
 * 下单：只显示place_order_layout的说明（IntentUtil.gotoPlaceOrderActivity是唯一入口，代码中无人调用）
 */
public class PlaceOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.place_order_layout, null);
		setActivityContent(view);
		showHideLoadingView(0);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("下单");
	}
}
