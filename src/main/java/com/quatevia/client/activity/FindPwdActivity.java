/*
 * Drives a password recovery screen where the user enters a phone number, requests an SMS code and
 * then submits the phone number and code. getVcode checks the number, sends a getSMSCode request
 * and starts a one-second countdown on mHandler that keeps the code link disabled. submitVcode
 * checks both fields and sends findPassword behind a progress dialog. Both requests answer through
 * onResCallback or onResError, keyed by request name, and those callbacks stop the countdown or
 * move on to login; onDestroy clears the handler so no tick runs afterwards.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatevia.client.R;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

public class FindPwdActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener {
	private EditText mEdtPhone, mEdtCode;
	private Button mBtnSubmit;
	private TextView mTxtGetVcode;
	
	/**
	 * Created in onCreate before initView, since every countdown tick is posted through it.
	 */
	private Handler mHandler;
	/**
	 * The running countdown, or null when none is pending; the callbacks pass it to
	 * removeCallbacks to stop the ticks early.
	 */
	private GetVerifycodeCounter mCounter;
	private View mDelPhone, mDelCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		initView();
	}

	
	private void initView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.find_password, null);
		setActivityContent(contentView);
		mEdtPhone = (EditText) contentView.findViewById(R.id.user_phone);
		mEdtCode = (EditText) contentView.findViewById(R.id.vcode);
		mTxtGetVcode = (TextView) contentView.findViewById(R.id.txt_get_vcode);
		mDelPhone = contentView.findViewById(R.id.clear_phone);
		mDelCode = contentView.findViewById(R.id.clear_vcode);
		mBtnSubmit = (Button) contentView.findViewById(R.id.btn_submit);
		
		mTxtLoading.setVisibility(View.GONE);
		mTxtTitle.setText("找回密码");
		mBackView.setVisibility(View.VISIBLE);
		
		mDelPhone.setOnClickListener(this);
		mDelCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mTxtGetVcode.setOnClickListener(this);
		
		mEdtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					mDelPhone.setVisibility(View.VISIBLE);
					String str = s.toString();
					// Writing the text back fires this watcher again, but the second pass finds no
					// space and stops; typing "138 00" becomes "13800" with the cursor after the
					// last digit.
					if(str.indexOf(" ")!=-1){
						String withoutSpaces = str.replace(" ", "");
						mEdtPhone.setText(withoutSpaces);
						mEdtPhone.setSelection(withoutSpaces.length());
					}
				} else {
					mDelPhone.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEdtCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					mDelCode.setVisibility(View.VISIBLE);
				} else {
					mDelCode.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_phone:
			mEdtPhone.setText("");
			break;
		case R.id.txt_get_vcode:
			getVcode();
			break;
		case R.id.clear_vcode:
			mEdtCode.setText("");
			break;
		case R.id.btn_submit:
			submitVcode();
			break;
		}
	}

	private void getVcode() {
		String phone = mEdtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("手机号不能为空!", Toast.LENGTH_SHORT);
			return;
		}
		if (!CommonUtil.checkPhoneNum(phone)) {
			showToast("您输入的手机号无效!", Toast.LENGTH_SHORT);
			return;
		}

		// Disabled before the request, so further taps do nothing until the countdown ends or a
		// callback enables it again.
		mTxtGetVcode.setEnabled(false);
		ParserBase parser = new ParserBase(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "3");
		params.put("phone", phone);
		RequestParamsUtils.setRequestParams(this, params, "getSMSCode", false, parser, this, new ResErrorListener(this, "getSMSCode",this));
		
		// Posted with no delay, so the first tick shows the full count at once.
		mCounter = new GetVerifycodeCounter();
		addSimpleTimer(mCounter, 0);
	}

	private void submitVcode() {
		String phone = mEdtPhone.getText().toString().trim();
		String vcode = mEdtCode.getText().toString().trim();
		// Only the first failing check shows a toast, in this order: empty phone, empty code,
		// phone format, code format.
		if (TextUtils.isEmpty(phone)) {
			showToast("手机号不能为空!", Toast.LENGTH_SHORT);
		}else if (TextUtils.isEmpty(vcode)) {
			showToast("验证码不能为空!", Toast.LENGTH_SHORT);
		} else if (!CommonUtil.checkPhoneNum(phone)) {
			showToast("您输入的手机号无效!", Toast.LENGTH_SHORT);
		} else if (!CommonUtil.checkVcode(vcode)) {
			showToast("您输入验证码无效!", Toast.LENGTH_SHORT);
		} else {
			showProgressDialog("正在处理···");
			ParserBase parser = new ParserBase(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("code", vcode);
			RequestParamsUtils.setRequestParams(this, params, "findPassword", true, parser, this, new ResErrorListener(this, "findPassword",this));
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		dismissProgressDialog();
		// For a result of 0, getSMSCode stops the countdown and restores the link, and either key
		// shows the server message. Any other result sends findPassword on to the login screen and
		// closes this one, while getSMSCode is only logged.
		if(response.getResult()==0){
			if(key.equals("getSMSCode")){
				//手动清除计时器回调
				mHandler.removeCallbacks(mCounter);
				mTxtGetVcode.setText("获取验证码");
				mTxtGetVcode.setEnabled(true);
				mCounter = null;
			}
			showToast(response.getMsg(), Toast.LENGTH_SHORT);
		}else{
			if(key.equals("findPassword")){
				IntentUtil.gotoLoginActivity(this);
				finish();
			}else if(key.equals("getSMSCode")){
				LogUtil.i("request of getting vcode send success!");
			}
		}
	}
	
	/**
	 * 添加一个定时器
	 */
	private boolean addSimpleTimer(Runnable runnable, long postTime) {
		boolean ret = mHandler.postDelayed(runnable, postTime);
		LogUtil.d("add timer "+ runnable.getClass().getSimpleName()+ " return "+ret);
		return ret;
	}

	/**
	 * 获取验证码的倒计时
	 */
	private class GetVerifycodeCounter implements Runnable{
		
		/**
		 * Decremented after each tick, so a start of 60 shows 60s down to 1s one second apart, and
		 * the 61st run restores the link 60 seconds after the first.
		 */
		int m_leftSeconds = 60;

		@Override
		public void run() {
			if (m_leftSeconds > 0) {
				mTxtGetVcode.setText(m_leftSeconds + "s");
				addSimpleTimer(this, 1000);
			} else {
				mTxtGetVcode.setText("获取验证码");
				mTxtGetVcode.setEnabled(true);
				mCounter = null;
			}
			m_leftSeconds--;
		}
		
	}


	@Override
	public void onResError(String key, VolleyError error) {
		super.onResError(key, error);
		// Only the code request owns a countdown, so only its error restores the link.
		if(key.equals("getSMSCode")){
			//手动清除计时器回调
			mHandler.removeCallbacks(mCounter);
			mTxtGetVcode.setText("获取验证码");
			mTxtGetVcode.setEnabled(true);
			mCounter = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so none updates the views of a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
