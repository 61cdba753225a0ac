/*
 * Lets the user pick which server environment the app talks to from four fixed entries, then saves
 * the choice and logs out. The initial selection comes from the env stored in LoginInfo. Taps
 * update curEnv and the adapter highlight, and the right-hand save button writes curEnv through
 * PackageUtil.updateEvn and into LoginInfo before logout. Logout clears the local profile, signs
 * out of the Easemob session, whose success returns to MainFragmentActivity, and clears the JPush
 * alias and tags.
 */
package com.quatevia.client.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.adapter.EnvAdapter;
import com.quatevia.client.bean.EnvBean;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectEnvActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private EnvAdapter mAdapter;
	private ListView mEnvListView;
	/**
	 * Selected env code; starts at 0 but initSelectPosition overwrites it with the stored value
	 * during initView.
	 */
	private int curEnv = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		View view = LayoutInflater.from(this)
				.inflate(R.layout.select_env_layout, null);
		setActivityContent(view);
		mEnvListView = (ListView) view.findViewById(R.id.env_listview);
		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("保存");
		mTxtTitle.setText("选择环境");
		mAdapter = new EnvAdapter(this, getEnvList());
		mAdapter.setSelectPos(initSelectPosition());
		mEnvListView.setAdapter(mAdapter);
		mEnvListView.setOnItemClickListener(this);
		mBtnRight.setOnClickListener(this);
		showHideLoadingView(View.GONE);
	}

	/**
	 * The env codes 0 to 3 equal their list positions, which is what lets onItemClick and
	 * initSelectPosition use a position and an env code interchangeably; adding or reordering
	 * entries must keep that match.
	 */
	private List<EnvBean> getEnvList() {
		List<EnvBean> list = new ArrayList<EnvBean>();
		EnvBean envBean = new EnvBean();
		envBean.setEnv(0);
		envBean.setUrl("http://prod.example/edw-v3/UserServer");
		envBean.setUserName("正式环境");
		list.add(envBean);
		
		EnvBean envBean2 = new EnvBean();
		envBean2.setEnv(1);
		envBean2.setUrl("http://test.example/edw-v3/UserServer");
		envBean2.setUserName("外网测试环境");
		list.add(envBean2);

		EnvBean envBean3 = new EnvBean();
		envBean3.setEnv(2);
		envBean3.setUrl("http://10.9.8.211:8080/edw-v3/UserServer");
		envBean3.setUserName("开发者甲本地测试环境");
		list.add(envBean3);

		EnvBean envBean4 = new EnvBean();
		envBean4.setEnv(3);
		envBean4.setUrl("http://10.9.8.71:8080/edw-v3/UserServer");
		envBean4.setUserName("开发者乙本地测试环境");
		list.add(envBean4);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.setSelectPos(position);
		curEnv = position;
	}
	
	/**
	 * The env is stored through PackageUtil and LoginInfo first, and only then does logout run.
	 */
	private void saveEnv(){
		PackageUtil.updateEvn(curEnv);
		LoginInfo loginInfo = LoginProfile.getLoginInfo(this);
		loginInfo.setEnv(curEnv);
		LoginProfile.setLoginInfo(this, loginInfo);
		logout();
	}
	
	/**注销登录环信，注销推送*/
	private void logout(){
		showProgressDialog("正在注销···");
		LoginProfile.logout(this);
		// The callbacks use runOnUiThread before touching the dialog or starting an activity,
		// since they may arrive off the UI thread.
		DemoHXSDKHelper.getInstance().logout(true,new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						Intent intent = new Intent(SelectEnvActivity.this,
								MainFragmentActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP with the "main" extra returns to an existing
						// MainFragmentActivity and clears screens above it in the task.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("main", true);
						startActivity(intent);
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {}
			
			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						showToast("unbind devicetokens failed", Toast.LENGTH_SHORT);
					}
				});
			}
		});
		/** 推送注销 */
		JPushInterface.setAliasAndTags(getApplicationContext(), "", null, new TagAliasCallback() {
			// The JPush call runs right after the Easemob logout starts, without waiting for its
			// callback; an empty alias with null tags is sent, and the result code is only logged,
			// 0 as success and 6002 as a timeout.
			public void gotResult(int code, String alias, Set<String> tag) {
				String logs;
				switch (code) {
				case 0:
					logs = "Set tag and alias success";
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					break;
				default:
					logs = "Failed with errorCode = " + code;
					break;
				}
				LogUtil.e("SettingActivity", logs);
			}
		});
	}
	
	/**
	 * Mirrors the stored env into curEnv, so pressing save without tapping a row keeps the current
	 * env.
	 */
	private int initSelectPosition(){
		LoginInfo loginInfo = LoginProfile.getLoginInfo(this);
		int pos = loginInfo.getEnv();
		curEnv = pos; 
		return pos;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			saveEnv();
			break;
		default:
			break;
		}
	}
}
