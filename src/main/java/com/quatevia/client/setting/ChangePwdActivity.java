/*
 * Screen for changing the login password: it validates the old and new password fields locally,
 * sends both to the server under the "changePassword" key, and on success stores the new password
 * in the saved login info and closes. onClick routes to submission, clearing the old-password
 * field, or toggling visibility of the new-password field. MyTextWatcher shows the clear icon only
 * while the old-password field has text. The server reply arrives in onResCallback, which reads
 * the new password from the field again.
 */
package com.quatevia.client.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

/***
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener,
		ResCallbackListener {

	private ImageView mPwdDelete1;
	private EditText mEdtOldPwd, mEdtNewPwd;
	private Button mBtnSubmit;
	/**
	 * False means the next setPwdHideOrShow call masks the new-password field and shows the up
	 * icon; every call flips it.
	 */
	private boolean isPwdHidden = false;
	private ImageView mImgShowPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.change_pwd_layout, null);
		// setActivityContent, mTxtTitle, mBackView and showHideLoadingView are inherited from
		// BaseActivity.
		setActivityContent(view);
		mEdtOldPwd = (EditText) view.findViewById(R.id.old_pwd);
		mEdtNewPwd = (EditText) view.findViewById(R.id.new_pwd);
		mBtnSubmit = (Button) view.findViewById(R.id.submit_new_pwd);
		mPwdDelete1 = (ImageView) view.findViewById(R.id.img_pwd_delete1);
		mImgShowPwd = (ImageView) view.findViewById(R.id.img_show);
		mPwdDelete1.setOnClickListener(this);
		mImgShowPwd.setOnClickListener(this);

		mTxtTitle.setText("修改密码");
		mBackView.setVisibility(View.VISIBLE);
		showHideLoadingView(View.GONE);

		mBtnSubmit.setOnClickListener(this);

		// Each watcher keeps the view ID it was built for; only the old_pwd watcher changes any
		// view.
		mEdtOldPwd.addTextChangedListener(new MyTextWatcher(R.id.old_pwd));
		mEdtNewPwd.addTextChangedListener(new MyTextWatcher(R.id.new_pwd));

	}

	/**
	 * Only the new-password field is toggled; the old-password field keeps its mode.
	 */
	private void setPwdHideOrShow() {
		if (isPwdHidden) {
			mImgShowPwd.setImageResource(R.drawable.qita_denglu_icon_showcode_down);
			mEdtNewPwd
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			isPwdHidden = false;
		} else {
			mImgShowPwd.setImageResource(R.drawable.qita_denglu_icon_showcode_up);
			mEdtNewPwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			isPwdHidden = true;
		}
	}

	/**
	 * Checks stop at the first problem: empty old, empty new, then CommonUtil.checkPassword on
	 * each, whose non-empty message is prefixed with 原有 or 新 to name the field. Values are trimmed
	 * first, so a field of only spaces counts as empty.
	 */
	private void changePassword() {
		String oldPwd = mEdtOldPwd.getText().toString().trim();
		String newPwd = mEdtNewPwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			showToast("原始密码不能为空！", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(newPwd)) {
			showToast("新密码不能为空！", Toast.LENGTH_SHORT);
		} else {
			String str = CommonUtil.checkPassword(oldPwd);
			if (!TextUtils.isEmpty(str)) {
				showToast("原有" + str, Toast.LENGTH_SHORT);
			} else {
				str = CommonUtil.checkPassword(newPwd);
				if (!TextUtils.isEmpty(str)) {
					showToast("新" + str, Toast.LENGTH_SHORT);
				} else {
					// The dialog opened here is dismissed in onResCallback; the same
					// "changePassword" key tags the request and the ResErrorListener.
					showProgressDialog("正在处理···");
					Map<String, String> map = new HashMap<String, String>();
					map.put("oldPwd", oldPwd);
					map.put("newPwd", newPwd);
					ParserBase parser = new ParserBase(this);
					RequestParamsUtils.setRequestParams(this, map, "changePassword",
							true, parser, this, new ResErrorListener(this,
									"changePassword", this));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_new_pwd:
			changePassword();
			break;
		case R.id.img_pwd_delete1:
			mEdtOldPwd.setText("");
			break;
		case R.id.img_show:
			setPwdHideOrShow();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase responseBase) {
		dismissProgressDialog();
		// Result 0 shows the server's message and keeps the screen open; any other result counts
		// as success, but only for the changePassword key.
		if (responseBase.getResult() == 0) {
			showToast(responseBase.getMsg(), Toast.LENGTH_SHORT);
		} else if (key.equals("changePassword")) {
			showToast("修改密码成功！", Toast.LENGTH_SHORT);
			LoginInfo loginInfo = LoginProfile.getLoginInfo(this);
			// The field is read and trimmed again here, matching the value sent, so the stored
			// credentials follow the new password.
			loginInfo.setPassword(mEdtNewPwd.getText().toString().trim());
			LoginProfile.setLoginInfo(this, loginInfo);
			finish();
		}
	}

	/**
	 * Only onTextChanged acts, and a watcher built with any ID other than old_pwd does nothing.
	 */
	class MyTextWatcher implements TextWatcher {

		private int id;

		MyTextWatcher(int id) {
			this.id = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!TextUtils.isEmpty(s)) {
				switch (id) {
				case R.id.old_pwd:
					mPwdDelete1.setVisibility(View.VISIBLE);
					break;
				}
			} else {
				switch (id) {
				case R.id.old_pwd:
					mPwdDelete1.setVisibility(View.GONE);
					break;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
