package com.quatevia.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quatevia.client.R;
import com.quatevia.client.wxpay.WeiXinConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：WeChat opens this screen with the pay answer. The answer goes to
 * PayTrusteeFeeActivity as broadcast com.quatevia.client.action.WX_PAY_RESULT with int
 * "wxPayCode" (0 = paid) and String "wxPayDesc", and this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		api = WXAPIFactory.createWXAPI(this, WeiXinConstants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("com.quatevia.client.action.WX_PAY_RESULT");
		intent.putExtra("wxPayCode", resp.errCode);
		intent.putExtra("wxPayDesc", resp.errStr);
		sendBroadcast(intent);
		finish();
	}
}
