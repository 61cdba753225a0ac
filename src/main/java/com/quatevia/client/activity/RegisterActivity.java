/*
 * Runs a two-step registration inside one container view: step one is shown at creation, and step
 * two replaces it when gotoRegisterTwoFragment is called. The back view is exposed so the
 * fragments can use it. The location service is stopped when the activity is destroyed.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.fragment.RegisterOneFragment;
import com.quatevia.client.fragment.RegisterTwoFragment;
import com.quatevia.client.util.LocationUtil;

public class RegisterActivity extends BaseFragmentActivity {
	private View content;
	private View mBackView;
	private TextView mTxtTitle;
	private RegisterOneFragment registerOne;
	/**
	 * Public, and created together with step one in initview, so the same fragment instance is
	 * used whenever step two is shown.
	 */
	public Fragment registerTwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initview();
	}

	private void initview() {
		content = findViewById(R.id.layout_register);
		mBackView = findViewById(R.id.lay_back);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mTxtTitle.setText("注册账号");
		registerOne = new RegisterOneFragment();
		registerTwo = new RegisterTwoFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager
				.beginTransaction();
		// Using replace rather than add means the container holds only one step at a time.
		beginTransaction.replace(R.id.layout_register, registerOne);
		beginTransaction.commit();
	}

	/**
	 * Swaps step two into the same container. The transaction is not added to the back stack.
	 */
	public void gotoRegisterTwoFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
		beginTransaction.replace(R.id.layout_register, registerTwo);
		beginTransaction.commit();
	}

	public View getBackView() {
		return mBackView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location service on every destroy, whether or not registration was finished.
		LocationUtil.stopLocationService();
	}
}
