/*
 * First step of registration: the user enters a phone number, asks the server for an SMS code,
 * then submits the code for checking. Requests go through RequestParamsUtils, with this fragment
 * as both the result listener and the error listener. onResCallback branches on the request key,
 * which is getSMSCode or checkSMSCode. Asking for a code disables the code button and starts
 * GetVerifycodeCounter on mHandler, which relabels the button each second; a failed or errored
 * code request cancels the countdown early. A positive code check replaces this fragment with
 * RegisterTwoFragment, passing the phone and code as arguments.
 */
package com.quatevia.client.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatevia.client.R;
import com.quatevia.client.activity.RegisterActivity;
import com.quatevia.client.listener.OnResErrorListener;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterOneFragment extends BaseFragment implements OnClickListener, ResCallbackListener, OnResErrorListener { 

	private View view;
	private ImageView mPhonedelete,mCodedelete;
	private EditText mPhoneNum,mVcode;
	private TextView mgetvcode;
	private Button btSubmit;
	/**
	 * Countdown currently posted on mHandler, or null when none is running; it is kept so a failed
	 * request can remove it.
	 */
	private GetVerifycodeCounter mCounter;
	private Handler mHandler;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		   // Created here, before any click can reach addSimpleTimer, and bound to the thread
		   // running this lifecycle callback, so countdown ticks update the views on that thread.
		   mHandler = new Handler();
		
	}
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register_one_layout, container, false);
		initview();
		return view;
	}
	
	private void initview(){
		mPhoneNum = (EditText)view.findViewById(R.id.reg_phone_num);
		mVcode = (EditText)view.findViewById(R.id.reg_vcode);
		mPhonedelete = (ImageView)view.findViewById(R.id.img_delete1);
		mCodedelete = (ImageView)view.findViewById(R.id.img_delete2);
		mgetvcode = (TextView)view.findViewById(R.id.btn_get_vcode);
		btSubmit = (Button)view.findViewById(R.id.reg_submit);
		
		mgetvcode.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		mPhonedelete.setOnClickListener(this);
		mCodedelete.setOnClickListener(this);
		
		mPhoneNum.addTextChangedListener(new MyTextWatcher(R.id.reg_phone_num));
		mVcode.addTextChangedListener(new MyTextWatcher(R.id.reg_vcode));
		
		// Assumes the host is a RegisterActivity; from this first step, the shared top back view
		// closes the whole activity.
		View mback = ((RegisterActivity)mActivity).getBackView();
		mback.setOnClickListener(new OnClickListener() {  // 点击顶部返回按钮
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_submit:     
			submitVcode();
			break;
		case R.id.btn_get_vcode:
			getVcode();
			break;
		case R.id.img_delete1:   //手机号中的删除按钮
			mPhoneNum.setText("");
			break;
		case R.id.img_delete2:   //验证码中的删除按钮
			mVcode.setText("");
			break;
		}
	}
	

	
	/**
	 * Passes the phone and code as trimmed from the fields at the moment of a positive check; the
	 * transaction is not added to the back stack.
	 */
	private void gotoRegisterTwoFragment(){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
		RegisterTwoFragment twoFragment = new RegisterTwoFragment();
		Bundle args = new Bundle();
		args.putString("phone", mPhoneNum.getText().toString().trim());
		args.putString("code", mVcode.getText().toString().trim());
		twoFragment.setArguments(args);
		
		beginTransaction.replace(R.id.layout_register, twoFragment);
		beginTransaction.commit();
	}
	
	private void getVcode(){
		String phone = mPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mActivity.showToast("手机号不能为空!", Toast.LENGTH_SHORT);
			return;
		}
		if (!CommonUtil.checkPhoneNum(phone)) {
            mActivity.showToast("您输入的手机号无效!", Toast.LENGTH_SHORT);
			return;
		}
		// Disabled before sending so that further taps cannot start a second request and a second
		// countdown; onResCallback, onResError or the end of the counter enable it again.
		mgetvcode.setEnabled(false);
		// 发送请求，验证码
		ParserBase parser = new ParserBase(getActivity());
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("phone", phone);
		RequestParamsUtils.setRequestParams(getActivity(), map, "getSMSCode",
				false, parser, this, new ResErrorListener(getActivity(), "getSMSCode", this));	
		
		// The countdown starts with zero delay, alongside the request, not after its reply.
		mCounter = new GetVerifycodeCounter();
	    addSimpleTimer(mCounter, 0);
	}
	
	private  void submitVcode(){ // 点击下一步验证码和手机号
		String phone = mPhoneNum.getText().toString().trim();
		String vcode = mVcode.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mActivity.showToast("手机号不能为空!", Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(vcode)) {
			mActivity.showToast("验证码不能为空!", Toast.LENGTH_SHORT);
			return;
		}
		if (!CommonUtil.checkPhoneNum(phone)) {
            mActivity.showToast("您输入的手机号无效!", Toast.LENGTH_SHORT);
			return;
		}
		if (!CommonUtil.checkVcode(vcode)) {
			mActivity.showToast("您输入验证码无效!", Toast.LENGTH_SHORT);
			return;
		}
		// Only the check request shows the progress dialog; onResCallback dismisses it for either
		// key.
		showProgressDialog("正在处理···");
		ParserBase parser = new ParserBase(getActivity());
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("code", vcode);
		
		RequestParamsUtils.setRequestParams(getActivity(), map, "checkSMSCode",
				false, parser, this, new ResErrorListener(getActivity(), "checkSMSCode", this));
	}
	
	 /**
	  * Posts the runnable on mHandler and logs whether the post was accepted; postDelayed returns
	  * false when the handler's looper is exiting.
	  */
	 private boolean addSimpleTimer(Runnable runable, long delayMillis) {
	    	boolean ret = mHandler.postDelayed(runable, delayMillis);
	    	LogUtil.d("add timer " + runable.getClass().getSimpleName() + " return " + ret);
	    	return ret;
	    }

	@Override
	public void onResCallback(String key, ResponseBase response) {
		dismissProgressDialog();
		// A result of 0 is handled as failure: for a code request the countdown is cancelled and
		// the button restored, and the server message is shown in both cases.
		if (response.getResult() == 0) {
			if (key.equals("getSMSCode")) {
				  mHandler.removeCallbacks(mCounter);
	              mgetvcode.setText("获取验证码");
	              mgetvcode.setEnabled(true);
	              mCounter = null;
				mActivity.showToast(response.getMsg(), Toast.LENGTH_SHORT);
			}else if (key.equals("checkSMSCode")) {
				mActivity.showToast(response.getMsg(), Toast.LENGTH_SHORT);
			}
		}else {
			// Any non-zero result is handled as success; a code request only logs, so its
			// countdown keeps running.
			if (key.equals("checkSMSCode")) {  // 验证码验证通过
				gotoRegisterTwoFragment();
			}else if (key.equals("getSMSCode")) {  // 获取验证码成功
				LogUtil.i("request of getting vcode send success!");
				
			}
		}
	}



	public interface GetPhone{   
		
		public void getPhone(String phone);
	}
	
	 /**
	  * Reposts itself every second until the count runs out. The first run, at delay 0, shows 60s,
	  * and later runs show 59s down to 1s. The next run finds the count at 0, so it restores the
	  * label and re-enables the button without reposting, which makes the wait about 60 seconds.
	  */
	 private class GetVerifycodeCounter implements Runnable {

	    	int m_leftSeconds = 60;

	    	@Override
	    	public void run() {
	    		if (m_leftSeconds > 0) {
					mgetvcode.setText(m_leftSeconds+"s");
					addSimpleTimer(this, 1 * 1000);
				} else {
					mgetvcode.setText("获取验证码");
					mgetvcode.setEnabled(true);
					mCounter = null;
				}
	    		// Decremented after the branch, so each tick shows the value from before this run;
	    		// the final run leaves it at -1.
	    		m_leftSeconds--;
	    	}
	    }

	@Override
	public void onResError(String key, VolleyError error) { // 处理网络错误
		// Only the code request is undone here; other keys are ignored.
		if (key.equals("getSMSCode")) {
			mHandler.removeCallbacks(mCounter);
            mgetvcode.setText("获取验证码");
            mgetvcode.setEnabled(true);
            mCounter = null;
		}
	}
	
	/**
	 * One watcher per field, told apart by the id it is given; it shows that field's delete icon
	 * only while the field has text.
	 */
	class MyTextWatcher implements TextWatcher{
		
		private int id;

		MyTextWatcher(int id){
			this.id = id;
		}
		
		@Override // 输入内容之前操作
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override  // 输入过程中
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(s)) {  // 无内容
				switch (id) {
				case R.id.reg_phone_num:
					mPhonedelete.setVisibility(View.GONE);
					break;
				case R.id.reg_vcode:
					mCodedelete.setVisibility(View.GONE);
					break;
				}
			}else {  // 有内容
				switch (id) {
				case R.id.reg_phone_num:
					mPhonedelete.setVisibility(View.VISIBLE);
					String noSpaceNum = s.toString();
					// Strips spaces from the phone number: "12 34" becomes "1234" and the cursor
					// moves to 4. The setText call runs onTextChanged again, which finds no space
					// and stops, so this does not loop.
					if (noSpaceNum.indexOf(" ") != -1) {
						 noSpaceNum = noSpaceNum.replace(" ", "");
						 mPhoneNum.setText(noSpaceNum);
						 mPhoneNum.setSelection(noSpaceNum.length());  // 设置光标位置
					}
					break;
				case R.id.reg_vcode:
					mCodedelete.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		@Override // 输入之后操作
		public void afterTextChanged(Editable s) {
			
		}
		
	}
}
