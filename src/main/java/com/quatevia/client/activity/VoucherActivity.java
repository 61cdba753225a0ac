/*
 * Shows the user's vouchers in a list. On creation it sets up the title bar and a list bound to an
 * empty adapter, then sends one "getVoucherList" request whose parsed reply comes back through
 * onResCallback. A zero result shows a failure state and the server message. Otherwise a non-empty
 * list replaces the adapter's contents and an empty list shows the no-data state.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quatevia.client.R;
import com.quatevia.client.adapter.VoucherAdapter;
import com.quatevia.client.bean.VoucherBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.parser.VoucherParser;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.response.VoucherResponse;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.List;

public class VoucherActivity extends BaseActivity implements ResCallbackListener{
	
	private VoucherAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before the request is sent, because the callback fills it.
		initView();
		getVoucherData();
	}
	
	private void getVoucherData(){
		ParserBase parser = new VoucherParser(this);
		RequestParamsUtils.setRequestParams(this, null, "getVoucherList", true,
				parser, this, new ResErrorListener(this, "getVoucherList",this));
	}
	
	
	private void initView(){
		mTxtTitle.setText("代金券");
		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.GONE);
		// Pull-to-refresh is turned off, so the list loads once per creation of the activity.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new VoucherAdapter(VoucherActivity.this,new ArrayList<VoucherBean>());
		mListView.setAdapter(mAdapter);
	}


	@Override
	public void onResCallback(String methName, ResponseBase response) {
		// A result of 0 means the call failed, and any other value means it succeeded.
		if (response.getResult() == 0) {
			if(methName.equals("getVoucherList")){
				// -10001: no network connection
				if(response.getCode()==-10001){
					showHideLoadingView(R.string.loading_fail_net);
				}else{
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			showToast(response.getMsg(),Toast.LENGTH_SHORT);
		} else {
			if(methName.equals("getVoucherList")){
				// Passing 0 hides the loading view before either the list or the no-data view
				// appears.
				showHideLoadingView(0);
				VoucherResponse res = (VoucherResponse)response;
				List<VoucherBean> list = res.getVoucherList();
				if(list.size()>0){
					setViewData(list);
				}else{
					showHideLoadingView(R.string.loading_no_data);
				}
			}
		}
		
	}
	
	private void setViewData(List<VoucherBean> list){
		mAdapter.resetList(list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's line bitmaps are cleared only once the activity is being torn down.
		mAdapter.clearLineBitmap();
	}
	
	
	
	
}
