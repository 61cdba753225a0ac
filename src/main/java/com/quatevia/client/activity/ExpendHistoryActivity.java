/*
 * Lists the user's consumption records ten per page, loading the first page on start and each
 * further page on pull-up from the end. pageNum is raised before each extra request and lowered
 * again when that request fails. The total in each reply decides whether pull-up stays enabled.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quatevia.client.R;
import com.quatevia.client.adapter.ExpendHistoryAdapter;
import com.quatevia.client.bean.ExpendHistoryBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.ConsumeRecordParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetConsumeRecordRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpendHistoryActivity extends BaseActivity implements ResCallbackListener{
    private ExpendHistoryAdapter adapter;
    /**
     * pageNum is the page requested last; dataSize is the total record count the server reports.
     */
    private int pageNum = 1,dataSize=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getExpendHistoryInfo();
	}
	private void getExpendHistoryInfo(){
		ParserBase parser = new ConsumeRecordParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize","10");
		map.put("pageNum",pageNum+"");
		RequestParamsUtils.setRequestParams(this, map,"consumeRecordList",
				true,parser,this,new ResErrorListener(this, "consumeRecordList", this));
	}
	private void init(){
		mTxtTitle.setText("消费记录");
		mBackView.setVisibility(View.VISIBLE);
		// Pull-up stays off until a reply shows that more records exist than are loaded.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new ExpendHistoryAdapter(this, new ArrayList<ExpendHistoryBean>());
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				getExpendHistoryInfo();
			}
		});
	}
	@Override
	public void onResCallback(String method, ResponseBase response) {
		// A failed first page shows a full-screen message: network failure for code -10001, a
		// generic one otherwise. A failed later page rolls pageNum back, so the next pull-up asks
		// for it again.
		if(response.getResult() == 0){
			if(method.equals("consumeRecordList")){
				if(pageNum == 1){
					if(response.getCode()==-10001){
						showHideLoadingView(R.string.loading_fail_net);
					}else{
						showHideLoadingView(R.string.loading_data_fail);
					}
				}else{
					pageNum--;
					mListView.onRefreshComplete();
				}
			}
			showToast(response.getMsg(), Toast.LENGTH_SHORT);
		}else{
			if(method.equals("consumeRecordList")){
				GetConsumeRecordRes res = (GetConsumeRecordRes) response;
				if(pageNum == 1){
					showHideLoadingView(0);
					setListViewData(res);
				}else{
					mListView.onRefreshComplete();
					setListViewData(res);
				}
			}
		}
	}
	/**
	 * The first page replaces the list, or shows the no-data view when empty; later pages are
	 * appended. Pull-up stays on while fewer records are shown than dataSize. For example, with 23
	 * records the pages show 10, 20 and 23, and the third page turns it off.
	 */
	private void setListViewData(GetConsumeRecordRes res){
		dataSize = res.getDataSize();
		List<ExpendHistoryBean> consumeRecordList = res.getConsumeRecordList();
		if (pageNum == 1) {
			if(consumeRecordList.size()>0){
				showHideLoadingView(0);
				adapter.resetList(consumeRecordList);
			}else{
				showHideLoadingView(R.string.loading_no_data);
			}
        } else {
            adapter.addMore(res.getConsumeRecordList());
        }
		adapter.notifyDataSetChanged();
		if (adapter.getCount() >= dataSize) {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}
	/**
	 * A network error on a later page rolls the page number back and stops the pull-up spinner.
	 */
	@Override
	public void onResError(String method, VolleyError error) {
        super.onResError(method, error);
		if(method.equals("consumeRecordList")){
			if(pageNum >1){
				pageNum--;
				mListView.onRefreshComplete();
			}
		}
	}

}
