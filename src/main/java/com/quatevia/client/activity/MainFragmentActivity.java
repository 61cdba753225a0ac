package com.quatevia.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.quatevia.client.R;
import com.quatevia.client.db.DBAccesser;
import com.quatevia.client.fragment.DarenkuFragment;
import com.quatevia.client.fragment.HomeFragment;
import com.quatevia.client.fragment.MineFragment;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.local.UserInfo;
import com.quatevia.client.parser.PersonCenterParser;
import com.quatevia.client.response.GetPersonalCenterRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.Set;

/**
 * The app's start: the tab bar (home, 达人cool, mine) under the shared header. A cold start picks
 * the saved environment and shows the splash; the extras sent by StringResponse, the login and the
 * logout screens are handled in onCreate and onNewIntent.
 */
public class MainFragmentActivity extends BaseFragmentActivity implements ResCallbackListener {
	private static final Class<?>[] TAB_FRAGMENTS = { HomeFragment.class, DarenkuFragment.class,
			MineFragment.class };
	private static final String[] TAB_NAMES = { "首页", "达人cool", "我的" };
	private static final int[] TAB_ICONS = { R.drawable.tab_find_btn, R.drawable.tab_stroll_btn,
			R.drawable.tab_mine_btn };
	private View mNewMsgFlag;
	private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MineFragment mine = (MineFragment) getSupportFragmentManager().findFragmentByTag(TAB_NAMES[2]);
			if (mine != null && mine.getView() != null) {
				mine.updateUnreadLabel();
			}
			showNewMsgFlag(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (savedInstanceState == null) {
			PackageUtil.updateEvn(LoginProfile.getLoginInfo(this).getEnv());
			if (!intent.getBooleanExtra("launch_hide_loading", false)
					&& !intent.getBooleanExtra("launch_login_suc", false)) {
				startActivity(new Intent(this, LoadingActivity.class));
			}
			// A login sets the alias in handleIntent.
			if (CommonUtil.isSessionAlive(this) && !intent.getBooleanExtra("launch_login_suc", false)
					&& !getSharedPreferences("loginInfo", MODE_PRIVATE).contains("set_alias")) {
				setPushAlias();
			}
		}
		mBtnRight.setText("帮助");
		// Here the header's left button picks the category (HomeFragment.setBackClickListener).
		mImageBack.setContentDescription("分类");
		initTabs();
		handleIntent(intent);
	}

	private void initTabs() {
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			View tab = inflater.inflate(R.layout.tab_item_view, null);
			((ImageView) tab.findViewById(R.id.imageview)).setImageResource(TAB_ICONS[i]);
			((TextView) tab.findViewById(R.id.textview)).setText(TAB_NAMES[i]);
			mTabHost.addTab(mTabHost.newTabSpec(TAB_NAMES[i]).setIndicator(tab), TAB_FRAGMENTS[i], null);
			// The mark that showNewMsgFlag shows is the mine tab's, the last one.
			mNewMsgFlag = tab.findViewById(R.id.img_new_chat_msg);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				setHeader(mTabHost.getCurrentTab());
				// The mine tab's rows carry their own marks.
				if (mTabHost.getCurrentTab() == 2) {
					showNewMsgFlag(false);
				}
			}
		});
		setHeader(mTabHost.getCurrentTab());
	}

	/**
	 * Home shows the recommend/follow switch, the category button and search; 达人cool a title
	 * and search; mine a title only; each has help on the right. The fragments set the titles.
	 */
	private void setHeader(int tab) {
		mLayTitle.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		mLayBack.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		mTxtTitle.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
		mImgSearch.setVisibility(tab == 2 ? View.GONE : View.VISIBLE);
		// The right button opens the help page (BaseFragmentActivity.onClick).
		mBtnRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Browsing without a login starts on the home tab.
		if (intent.getBooleanExtra("main", false)
				|| intent.getBooleanExtra("launch_login_suc", false) && !CommonUtil.isSessionAlive(this)) {
			mTabHost.setCurrentTab(0);
		}
		// After a login or a logout the tabs are built again, so no page keeps the old account's data;
		// the new screen's onCreate reads the extras.
		if (intent.getBooleanExtra("main", false) || intent.getBooleanExtra("launch_login_suc", false)) {
			recreate();
		} else {
			handleIntent(intent);
		}
	}

	private void handleIntent(Intent intent) {
		if (intent.getBooleanExtra("conflict", false)) {
			LoginProfile.logout(this);
			DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

				@Override
				public void onSuccess() {
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});
			Toast.makeText(this, "您的账号已在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
			IntentUtil.gotoLoginActivity(this);
		} else if (intent.getBooleanExtra("toLogin", false)) {
			Toast.makeText(this, intent.getStringExtra("errorMsg"), Toast.LENGTH_SHORT).show();
			IntentUtil.gotoLoginActivity(this);
		} else if (intent.getBooleanExtra("launch_login_suc", false) && CommonUtil.isSessionAlive(this)) {
			// The local user row that the login, mine and review screens read follows a new login.
			RequestParamsUtils.setRequestParams(this, null, "centerIndex", true, new PersonCenterParser(this), this,
					new ResErrorListener(this, "centerIndex", this));
			setPushAlias();
		}
	}

	/**
	 * Tells the push service who the user is (JPUSH_ALIAS_PREFIX + the account's phone); "set_alias"
	 * is stored once it answers 0.
	 */
	private void setPushAlias() {
		final SharedPreferences prefs = getSharedPreferences("loginInfo", MODE_PRIVATE);
		String alias = PackageUtil.JPUSH_ALIAS_PREFIX + LoginProfile.getLoginInfo(this).getPhone();
		JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				if (code == 0) {
					prefs.edit().putBoolean("set_alias", true).commit();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mPushReceiver, new IntentFilter("com.quatevia.client.action.PUSH_MSG"));
		// The count reads the chat service alone, so the mine tab need not have been opened yet.
		if (new MineFragment().getUnreadMsgCountTotal() > 0) {
			showNewMsgFlag(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mPushReceiver);
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		if (response.getResult() != 0) {
			UserInfo userInfo = ((GetPersonalCenterRes) response).getUserInfo();
			userInfo.setPhone(LoginProfile.getLoginInfo(this).getPhone());
			DBAccesser.getInstance(this).saveClientInfo(userInfo);
		}
	}

	/**
	 * Shows or hides the new-message mark on the mine tab; it stays hidden while that tab shows.
	 */
	public void showNewMsgFlag(boolean show) {
		mNewMsgFlag.setVisibility(show && mTabHost.getCurrentTab() != 2 ? View.VISIBLE : View.GONE);
	}
}
