/*
 * Runs the app's settings screen, where each row is wired to onClick and opens another screen,
 * checks for a new version, clears the cache or logs out. Cache sizing and clearing run on worker
 * threads, which report back through LocalHandler using message codes 21001 and 21002. The version
 * check sends a "checkNewVersion" request, and its answer arrives in onResCallback. That method
 * stores the reply in mCheckResponse, which the upgrade dialog and the APK download then read.
 * Logout clears the local login profile, logs out of the chat SDK helper and sends JPush an empty
 * alias with null tags.
 */
package com.quatevia.client.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.parser.CheckVersionParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.CheckVersionResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.service.UpdateApkService;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.FileUtil;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener {

	private View mViewEditPwd;
	private View mViewFeedback;
	private TextView mTxtVersion;
	private View mViewCheckVersion;
	private View mViewAbout;
	private TextView mTxtSize;
	private View mViewClear;
	private View mViewLogout;

	/**
	 * Assigned only in onResCallback for the "checkNewVersion" key, so the upgrade dialog and
	 * startDownload depend on a completed check.
	 */
	private CheckVersionResponse mCheckResponse;
	/**
	 * Filled by checkVersion and shown in the upgrade dialog; setCurrentVersion uses a local
	 * variable of the same name, so this field stays "" until a check runs.
	 */
	private String versionName = "";

	private View mViewEnvironment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before initView, because getCacheSize at the end of initView
		// starts a thread that posts to mHandler.
		mHandler = new LocalHandler(this);
		initView();
	}

	/**
	 * Built on the main thread in onCreate, so handleMessage runs on the UI thread, where the
	 * worker threads' results can safely touch views.
	 */
	private Handler mHandler;

	// 21001: cache size computed; 21002: cache cleared
	static class LocalHandler extends Handler {
		/**
		 * Holding the activity weakly lets it be collected while a message is still queued.
		 */
		WeakReference<SettingActivity> mActivityReference;

		LocalHandler(SettingActivity activity) {
			mActivityReference = new WeakReference<SettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingActivity activity = mActivityReference.get();
			long size;
			switch (msg.what) {
			case 21001:
				// obj is the boxed long set in getCacheSize; a size of 0 leaves the label as it
				// was, and 12 would show as "12M".
				size = (Long) msg.obj;
				if (size > 0) {
					activity.mTxtSize.setText(new StringBuilder(String
							.valueOf(size)).append("M").toString());
				}
				break;
			case 21002:
				// Closes the progress dialog opened by clearCache and blanks the size label.
				activity.dismissProgressDialog();
				activity.mTxtSize.setText("");
				Toast.makeText(activity, "清除缓存成功！", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.setting_layout,
				null);
		setActivityContent(view);
		mViewEditPwd = view.findViewById(R.id.lay_modify_pwd);
		mViewFeedback = view.findViewById(R.id.lay_feedback);
		mTxtVersion = (TextView) view.findViewById(R.id.txt_version);
		mViewCheckVersion = view.findViewById(R.id.lay_check_version);
		mViewAbout = view.findViewById(R.id.lay_about);
		mTxtSize = (TextView) view.findViewById(R.id.txt_cache_size);
		mViewClear = view.findViewById(R.id.lay_clear);
		mViewLogout = view.findViewById(R.id.lay_logout);
		mViewEnvironment = view.findViewById(R.id.lay_environment);
		setCurrentVersion();
		showHideLoadingView(View.VISIBLE);
		mTxtTitle.setText("设置");
		mBackView.setVisibility(View.VISIBLE);

		mViewEditPwd.setOnClickListener(this);
		mViewFeedback.setOnClickListener(this);
		mViewCheckVersion.setOnClickListener(this);
		mViewAbout.setOnClickListener(this);
		mViewClear.setOnClickListener(this);
		mViewLogout.setOnClickListener(this);
		mViewEnvironment.setOnClickListener(this);

		// Started only after mTxtSize is bound, because the 21001 handler writes to that label.
		getCacheSize();
	}

	private void setCurrentVersion() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String versionName = packInfo.versionName;
			// If the package lookup fails, the label keeps whatever text the layout gives it.
			mTxtVersion.setText("当前版本：V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Measures the cache off the main thread and hands the result to the handler as message 21001.
	 */
	private void getCacheSize() {
		new Thread() {
			@Override
			public void run() {
				Message msg;
				long size = FileUtil.getCacheSize(SettingActivity.this);
				msg = mHandler.obtainMessage(21001);
				msg.obj = size;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void clearCache() {
		// This dialog stays up until the worker thread sends 21002 and the handler dismisses it.
		showProgressDialog("正在清理···");
		new Thread() {
			@Override
			public void run() {
				FileUtil.clearCache(SettingActivity.this);
				mHandler.sendEmptyMessage(21002);
			}
		}.start();
	}

	private void showClearDialog() {
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.client_NoFullScreenDialog);
		View lay = initClearDialog(dialog);
		dialog.setContentView(lay);
		// Index 0 is used as the screen width, so a width of 1080 gives a dialog 864 wide; the
		// second setContentView call applies these adjusted params.
		int[] wh = CommonUtil.getScreenWH(SettingActivity.this);
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (wh[0] * 0.8); // 宽度设置为屏幕的0.8
		dialog.setContentView(lay, p); // 设置生效
		dialog.show();
	}

	private View initClearDialog(final Dialog dialog) {
		View lay = LayoutInflater.from(this).inflate(
				R.layout.clear_cache_dialog, null);
		View okView = lay.findViewById(R.id.clear_ok);
		View cancelView = lay.findViewById(R.id.clear_cancel);
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog is cancelled first so that clearCache's progress dialog takes
				// its place.
				dialog.cancel();
				clearCache();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return lay;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked row's id; any id not listed does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.lay_feedback:
			IntentUtil.gotoFeedbackActivity(this);
			break;
		case R.id.lay_modify_pwd:
			IntentUtil.gotoChangePassword(this);
			break;
		case R.id.lay_check_version:
			checkVersion();
			break;
		case R.id.lay_clear:
			showClearDialog();
			break;
		case R.id.lay_about:
			IntentUtil.gotoAboutActivity(this);
			break;
		case R.id.lay_environment:
			gotoSelectEnv();
			break;
		case R.id.lay_logout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	private void gotoSelectEnv() {
		Intent intent = new Intent(SettingActivity.this, SelectEnvActivity.class);
		startActivity(intent);

	}

	private void showLogoutDialog() {
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.client_NoFullScreenDialog);
		View lay = initLogoutDialog(dialog);
		dialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(SettingActivity.this);
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (wh[0] * 0.8); // 宽度设置为屏幕的0.8
		dialog.setContentView(lay, p); // 设置生效
		dialog.show();
	}

	private View initLogoutDialog(final Dialog dialog) {
		View lay = LayoutInflater.from(this).inflate(R.layout.logout_dialog,
				null);
		View okView = lay.findViewById(R.id.quit_ok);
		View cancelView = lay.findViewById(R.id.quit_cancel);
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// logout opens its own progress dialog before this confirm dialog is cancelled.
				logout();
				dialog.cancel();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return lay;
	}

	private void checkVersion() {
		showProgressDialog("正在处理···");
		// If the package lookup fails, these stay empty and the request is still sent with empty
		// values.
		String versionNum = "";
		String packageName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// The integer versionCode is sent as text, so 37 becomes "37".
			versionNum = String.valueOf(packInfo.versionCode);
			packageName = packInfo.packageName;
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ParserBase parser = new CheckVersionParser(this);
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("packageName", packageName);
		requestMap.put("versionNum", versionNum);
		// The key "checkNewVersion" is the same one onResCallback matches. The reply is parsed by
		// CheckVersionParser and delivered back to this activity as the callback listener. Errors
		// go to ResErrorListener under the same key.
		RequestParamsUtils.setRequestParams(this, requestMap,
				"checkNewVersion", true, parser, this,
				new ResErrorListener(this, "checkNewVersion", this));
	}

	private void logout() {
		// The progress dialog is closed in both the success and the error branch of the chat
		// logout callback.
		showProgressDialog("正在注销···");
		 // The local login profile is cleared before, and regardless of, the outcome of the chat
		 // SDK logout.
		 LoginProfile.logout(this);
		DemoHXSDKHelper.getInstance().logout(true,new EMCallBack() {
			
			@Override
			public void onSuccess() {
			// Dialog and activity work is posted to the UI thread through runOnUiThread instead of
			// being done directly inside the callback.
			SettingActivity.this.runOnUiThread(new Runnable() {
		           public void run() {
		        	   dismissProgressDialog();
						Intent intent = new Intent(SettingActivity.this,MainFragmentActivity.class);
						// With CLEAR_TOP, an existing MainFragmentActivity in the task is brought
						// forward and the activities above it are finished; the "main" extra is
						// passed along to it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("main", true);
						startActivity(intent);
		           }
		       });
				
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				  
					
		 		  SettingActivity.this.runOnUiThread(new Runnable() {
		           public void run() {
		        	   dismissProgressDialog();
		        	   showToast("unbind devicetokens failed",Toast.LENGTH_SHORT);
		           }
		       });
			}
		});
	
		 // An empty alias with null tags is sent to the push service. The result is only logged:
		 // code 0 is success, 6002 is a timeout, and any other code is logged with its number.
		 JPushInterface.setAliasAndTags(getApplicationContext(),
	                "",
	                null,
	                new TagAliasCallback() {
	        @Override
	        public void gotResult(int code, String alias, Set<String> tags) {
	            String logs ;
	            switch (code) {
	            case 0:
	                logs = "Set tag and alias success";
	            
	                break;
	                
	            case 6002:
	                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
	                
	                break;
	            default:
	                logs = "Failed with errorCode = " + code;
	            }
	           LogUtil.e("SettingActivity", logs);
	          
	        }
	    });
		 
	}
	
	private void showUpgradeDialog() {
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.client_NoFullScreenDialog);
		View lay=initDialogView(dialog);
		dialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(SettingActivity.this);
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (wh[0] * 0.8); // 宽度设置为屏幕的0.8
		dialog.setContentView(lay, p); // 设置生效
		dialog.show();
	}

	private View initDialogView(final Dialog dialog) {
		View lay = LayoutInflater.from(this).inflate(R.layout.upgrade_dialog,
				null);
		TextView newVersion = (TextView) lay.findViewById(R.id.new_version);
		TextView oldVersion = (TextView) lay.findViewById(R.id.current_version);
		TextView updateContent = (TextView) lay
				.findViewById(R.id.update_content);
		Button btnUpgrade = (Button) lay.findViewById(R.id.btn_upgrade);
		Button btnCancel = (Button) lay.findViewById(R.id.cancel_upgrade);
		// Reads mCheckResponse, so this dialog is only built from onResCallback after the response
		// has been stored.
		newVersion.setText("最新版本：" + mCheckResponse.getServerVersionShow());
		oldVersion.setText("当前版本：" + versionName);
		updateContent.setText(mCheckResponse.getDes());
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDownload();
				dialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return lay;
	}

	private void startDownload() {
		Intent intent = new Intent(this, UpdateApkService.class);
		// The download URL from the version response is handed to UpdateApkService under the
		// "apk_url" extra.
		intent.putExtra("apk_url", mCheckResponse.getUrl());
		startService(intent);
	}

	@Override
    public void onResCallback(String key, ResponseBase response) {
       dismissProgressDialog();
		// A result of 0 is treated as a failure, and the server's message is shown as a toast. Any
		// other result goes on to the update decision below.
		if (response.getResult() == 0) {
			showToast(response.getMsg(), Toast.LENGTH_SHORT);
		} else {
			if(key.equals("checkNewVersion")){
				  mCheckResponse= (CheckVersionResponse) response;
			}
			 // An updateStatus of 1 opens the upgrade dialog. Any other value shows a centred
			 // toast with the server's version text.
			 if (mCheckResponse.getUpdateStatus() == 1) {//需要升级
				 showUpgradeDialog();
			 } else {
				 String msg = "已是最新版本\n" + mCheckResponse.getServerVersionShow();
				 Toast toast = Toast.makeText(this,msg, Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
			 }
		}
		
	}

}
