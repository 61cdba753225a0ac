/*
 * Lets the user change which categories they follow. On create it requests the category list with
 * type "getAttentionList". When the list arrives it fills the adapter and records each item's
 * starting state in mOldList. Tapping the right button sends the type ids whose selection differs
 * from that starting state as one comma-joined string, using type "changeAttention". Both requests
 * come back through onResCallback, which branches on the type string.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quatevia.client.R;
import com.quatevia.client.adapter.AttentionAdapter;
import com.quatevia.client.bean.IndustryBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.AttentionTypeParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetAttentionTypeRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionActivity extends BaseActivity implements View.OnClickListener, ResCallbackListener {
	private final String TAG="AttentionActivity";
	private ListView mTypeListView; // 选择类型
	/**
	 * Starting selection for each list position, true where the server status was 1;
	 * submitAttention compares the adapter's current selections against it to find changes.
	 */
	private List<Boolean> mOldList;
	private AttentionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getAttentionTypeList();
	}
	private void initView() {
		View view=LayoutInflater.from(this).inflate(R.layout.attention_layout, null);
		setActivityContent(view);
		mTypeListView=(ListView)view.findViewById(R.id.attention_listview);
		mTxtTitle.setText("选分类");
		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("确定");
		mBtnRight.setOnClickListener(this);
		mAdapter=new AttentionAdapter(this, new ArrayList<IndustryBean>());
		mTypeListView.setAdapter(mAdapter);
	}
	
	
	/**
	 * 获取关注类别列表
	 */
	private void getAttentionTypeList() {
		ParserBase parserBase = new AttentionTypeParser(this);
		RequestParamsUtils.setRequestParams(this, null, "getAttentionList", true, parserBase, this, new ResErrorListener(this, "getAttentionList", this));
	}
	
	/**
	 * 提交选择修改
	 */
	private void submitAttention() {
		StringBuffer sb=new StringBuffer();
		List<Boolean> list=mAdapter.getSelectList();
		// Only positions whose selection changed are sent; e.g. if positions 0 and 2 flipped and
		// their type ids are 3 and 7, typeIds becomes "3,7,".
		for (int i = 0; i < list.size(); i++) {
			if(mOldList.get(i)!=list.get(i)){
				IndustryBean bean=(IndustryBean) mAdapter.getItem(i);
				sb.append(bean.getTypeId()).append(",");
			}
		}
		String typeIds=sb.toString();
		typeIds=typeIds.substring(0, typeIds.length());
		LogUtil.e(TAG, "---typeIds = " + typeIds);
		// No selection changed, so the screen closes without sending a request.
		if(TextUtils.isEmpty(typeIds)){
			finish();
		}else{
			showProgressDialog("正在处理···");
			ParserBase base=new ParserBase(this);
			Map<String, String> map=new HashMap<String, String>();
			map.put("typeIds", typeIds);
			RequestParamsUtils.setRequestParams(this, map, "changeAttention", true, base, this, new ResErrorListener(this, "changeAttention", this));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right: // 提交修改
			submitAttention();
			break;
		default:
			break;
		}

	}
	/**
	 * 适配数据
	 */
	private void setListViewData(GetAttentionTypeRes result) {
		// Rebuilt on each load so its positions line up with the list passed to resetList below.
		mOldList=new ArrayList<Boolean>();
		List<IndustryBean> list=result.getUserAttentionList();
		for (int i = 0; i < list.size(); i++) {
			IndustryBean bean=list.get(i);
			if(bean.getStatus()==1){
				mOldList.add(true);
			}else{
				mOldList.add(false);
			}
		}
		mAdapter.resetList(list);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onResCallback(String type, ResponseBase result) {
		// A result of 0 is handled as a failure: for the list load, code -10001 shows the
		// network-failure view and any other code the data-failure view; the server message is
		// then toasted.
		if(result.getResult()==0){
			if (type.equals("changeAttention")) {
				dismissProgressDialog();
			}else if (type.equals("getAttentionList")) {
				if (result.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				}else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			showToast(result.getMsg(), 0);
			return;
		}
		if (type.equals("getAttentionList")) {
			// This cast depends on AttentionTypeParser building a GetAttentionTypeRes for this
			// request type.
			GetAttentionTypeRes res=(GetAttentionTypeRes) result;
			showHideLoadingView(0);
			setListViewData(res);
		}else if (type.equals("changeAttention")) {
			dismissProgressDialog();
			showToast("已修改兴趣范围", 0);
			// RESULT_OK tells the calling screen that the followed categories were changed.
			setResult(RESULT_OK);
			finish();
		}
	}

}
