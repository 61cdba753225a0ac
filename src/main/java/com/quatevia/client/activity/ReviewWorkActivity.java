/*
 * Shows a full-width comment box for one work, whose id comes from the launching intent. A valid
 * comment is sent as a worksMessage request. On success, the screen returns the commenter's
 * locally stored nickname and head image, the comment text and the current time to its caller as
 * the result, then closes. Touches that no child view consumes close the screen, and every close
 * plays the same slide-out animation.
 */
package com.quatevia.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.quatevia.client.R;
import com.quatevia.client.db.DBAccesser;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.local.UserInfo;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 作品评论界面
 */
public class ReviewWorkActivity extends BaseActivity implements View.OnClickListener, ResCallbackListener {

	private EditText mEdtReview;
	private View mViewSend;
	private String worksId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored once and sent as the worksId field of each comment request.
		worksId = getIntent().getStringExtra("worksId");
		initView();
		setWindowProperty();
	}

	// 初始化控件
	private void initView() {
		View childView = LayoutInflater.from(this).inflate(R.layout.review_layout, null);
		setActivityContent(childView);

		mEdtReview = (EditText) childView.findViewById(R.id.edt_review);
		mViewSend = childView.findViewById(R.id.btn_publish);

		mViewSend.setOnClickListener(this);
		showHideLoadingView(0);

		// The shared header from BaseActivity is hidden, so only the comment box is shown.
		mHeadView.setVisibility(View.GONE);
	}

	/**
	 * Stretches the window to the full screen width. This only changes the width and leaves the
	 * other attributes as they were.
	 */
	private void setWindowProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping outside
		// the input controls closes the screen.
		finish();
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// Because finish is overridden, the exit animation plays for every close path, including
		// after a successful submit.
		overridePendingTransition(R.anim.stay_position, R.anim.up_to_down_out); // 界面逐渐隐藏
	}

	// 提交作品评论
	private void sendWorksComment() {
		// The text is trimmed before checking. For example, "好 " has a length of 1 after trimming
		// and is rejected by the minimum-length check of 5.
		String strComment = mEdtReview.getText().toString().trim();
		if (TextUtils.isEmpty(strComment)) {
			showToast("评论的内容不能为空！", 0);
		} else if (strComment.length() < 5) {
			showToast("评论的不能少于5个字！", 0);
		} else {
			showProgressDialog("正在处理···");
			ParserBase parser = new ParserBase(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("worksId", worksId);
			map.put("message", strComment);
			RequestParamsUtils.setRequestParams(this, map, "worksMessage", true,
					parser, this, new ResErrorListener(this, "worksMessage", this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_publish:
			sendWorksComment();
			break;
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// The progress dialog is dismissed first on both success and failure.
		dismissProgressDialog();
		if (response.getResult() == 0) {
			showToast(response.getMsg(), 0);
		} else {
			if (key.equals("worksMessage")) {
				// Reads the current user's profile from the local database, keyed by the stored
				// login phone, so that the caller can show the new comment without reloading.
				UserInfo userInfo = DBAccesser.getInstance(this).getUserInfo(
						LoginProfile.getLoginInfo(this).getPhone());
				Intent intent = new Intent();
				intent.putExtra("nickname", userInfo.getNickname());
				intent.putExtra("imgUrl", userInfo.getHeadImage());
				// The text is read again from the edit field rather than from the value that was
				// sent. The caller must read these exact extra keys.
				intent.putExtra("conmmentContent", mEdtReview.getText().toString().trim());
				intent.putExtra("conmmentTime", System.currentTimeMillis());
				setResult(RESULT_OK, intent);
				showToast("评论成功!", 0);
				finish();
			}
		}
	}

}
