/*
 * Feedback form that sends the trimmed text of one field to the server under the "feedbackSubmit"
 * key and closes once the server accepts it. submitSuggestion validates and starts the request
 * with this activity as response listener, and onResCallback dismisses the dialog and shows either
 * the server's message or a success toast.
 */
package com.quatevia.client.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements
		ResCallbackListener {

	private EditText mEdtSuggestion;
	private Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.feedback_layout, null);
		setActivityContent(view);
		mEdtSuggestion = (EditText) view.findViewById(R.id.edt_suggestion);
		mBtnSubmit = (Button) view.findViewById(R.id.btn_post_suggestion);

		showHideLoadingView(View.GONE);

		mTxtTitle.setText("意见反馈");
		mBackView.setVisibility(View.VISIBLE);

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSuggestion();
			}
		});
	}

	/** 提交留言 */
	private void submitSuggestion() {
		String strSug = mEdtSuggestion.getText().toString().trim();
		// Whitespace-only input trims to empty and is rejected without any request.
		if (TextUtils.isEmpty(strSug)) {
			showToast("意见不能为空！", Toast.LENGTH_SHORT);
		} else {
			showProgressDialog("正在处理···");
			ParserBase parser = new ParserBase(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", strSug);
			RequestParamsUtils.setRequestParams(this, map, "feedbackSubmit",
					true, parser, this, new ResErrorListener(this,
							"feedbackSubmit", this));
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase responseBase) {
		dismissProgressDialog();
		// Result 0 leaves the screen open with the server's message so the text can be edited and
		// sent again; a non-zero result for feedbackSubmit finishes the activity.
		if (responseBase.getResult() == 0) {
			showToast(responseBase.getMsg(), Toast.LENGTH_SHORT);
		} else if (key.equals("feedbackSubmit")) {
			showToast("意见反馈成功！", Toast.LENGTH_SHORT);
			finish();
		}
	}

}
