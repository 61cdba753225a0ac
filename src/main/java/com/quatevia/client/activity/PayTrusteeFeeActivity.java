/*
 * Shows the fee-payment screen for the order passed as the "orderId" extra and carries the payment
 * through one of three channels. onCreate builds the views, registers a receiver for WeChat
 * results and requests the amounts under key "toPayMoney". Every server reply comes back through
 * onResCallback, which dispatches on the request key. A pay button records payWay and posts the
 * contact fields under "toAliPay", whose reply starts Alipay on a worker thread, sends a signed
 * WeChat PayReq, or opens the bank transfer dialog. Alipay results and countdown ticks return
 * through mTimerHandler, WeChat results through the receiver, and success opens the order list.
 */
package com.quatevia.client.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quatevia.client.R;
import com.quatevia.client.alipay.AlipayUtil;
import com.quatevia.client.alipay.PayResult;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.GetAlipayParser;
import com.quatevia.client.parser.GetPayMoneyParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetAlipayResponse;
import com.quatevia.client.response.GetPayMoneyRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.DateTimeUtils;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.wxpay.WXMD5;
import com.quatevia.client.wxpay.WeiXinConstants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener and as the callback for every request it sends, so replies are
 * told apart only by the key string given to RequestParamsUtils.
 */
public class PayTrusteeFeeActivity extends BaseActivity implements
		OnClickListener, ResCallbackListener {
	private TextView txtOrderDes, txtConfirmPrice, txtEngineerNick,
			txtInstruction, txtPayCountdown, txtVoucherPrice, txtActualPrice,
			txtHint, txtSign;
	private ImageView imgId, imgCertificate, imgDeposit, imgHead;
	private EditText edtName, edtPhone, edtMessage;
	private View mViewWxPay, mViewAlipay, mViewBankPay, layEngineerInfo;
	private String mOrderId;
	/**
	 * Lowered by 1000 on each tick scheduled 1000 ms apart, so it is handled as milliseconds.
	 */
	private long mPayCountdown;
	/**
	 * Null until the "toPayMoney" reply arrives; submitUserMessage and the engineer-info click
	 * check it, and the Alipay and bank transfer paths read the actual price from it.
	 */
	private GetPayMoneyRes getPayMoneyRes;
	// 支付方式（0：支付宝支付，1：微信支付，2：银行转账）
	private int payWay = 0;
	private WXPayResultReceiver mResultReceiver;
	// 根据实际情况，可在BaseActivity中创建即可，不需要每次用到的时候去拿一次
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Message codes for mTimerHandler; both must differ from 21004, which is the countdown tick.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves this null, and getPayDepositInfo then only shows a toast and
		// sends no request.
		mOrderId = getIntent().getStringExtra("orderId");
		initView();
		// Registered before any payment can start so no WeChat result broadcast is missed;
		// onDestroy unregisters it.
		registerReceiver();
		getPayDepositInfo();
	}

	private void registerReceiver() {
		mResultReceiver = new WXPayResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quatevia.client.action.WX_PAY_RESULT");
		registerReceiver(mResultReceiver, filter);
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pay_trustee_fee, null);
		setActivityContent(view);
		txtOrderDes = (TextView) view.findViewById(R.id.order_description);
		txtConfirmPrice = (TextView) view.findViewById(R.id.txt_confirm_price);
		imgHead = (ImageView) view.findViewById(R.id.engineer_head_pic);
		txtEngineerNick = (TextView) view.findViewById(R.id.engineer_nick);
		imgId = (ImageView) view.findViewById(R.id.img_id);
		imgCertificate = (ImageView) view.findViewById(R.id.img_certificate);
		imgDeposit = (ImageView) view.findViewById(R.id.img_deposit);
		txtSign = (TextView) view.findViewById(R.id.engineer_sign);
		edtName = (EditText) view.findViewById(R.id.contact_name);
		edtPhone = (EditText) view.findViewById(R.id.contact_phone);
		edtMessage = (EditText) view.findViewById(R.id.leave_msg);
		txtInstruction = (TextView) view.findViewById(R.id.txt_instruction);
		txtInstruction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtInstruction.getPaint().setAntiAlias(true);
		txtPayCountdown = (TextView) view.findViewById(R.id.txt_pay_countdown);
		txtVoucherPrice = (TextView) view.findViewById(R.id.txt_voucher_price);
		txtActualPrice = (TextView) view.findViewById(R.id.txt_actual_price);
		txtHint = (TextView) view.findViewById(R.id.txt_hint);
		mViewWxPay = view.findViewById(R.id.btn_wx_pay);
		mViewAlipay = view.findViewById(R.id.btn_alipay);
		mViewBankPay = view.findViewById(R.id.btn_bank_pay);
		// Looked up through the activity rather than the inflated view, so it relies on
		// setActivityContent having attached the layout first.
		layEngineerInfo = findViewById(R.id.lay_engineer_info);
		txtInstruction.setOnClickListener(this);
		mViewWxPay.setOnClickListener(this);
		mViewAlipay.setOnClickListener(this);
		mViewBankPay.setOnClickListener(this);
		layEngineerInfo.setOnClickListener(this);
		mTxtTitle.setText("托管佣金");
		mBackView.setVisibility(View.VISIBLE);
		// The success path in onResCallback passes the same 0, while the failure paths pass a
		// string resource id.
		showHideLoadingView(0);
	}

	/**
	 * 获取支付佣金金额
	 */
	private void getPayDepositInfo() {
		if (TextUtils.isEmpty(mOrderId)) {
			showToast("订单参数错误！", 0);
		} else {
			ParserBase parser = new GetPayMoneyParser(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", mOrderId);
			// The same key goes to the request and to its error listener, so onResCallback can
			// route either outcome.
			RequestParamsUtils.setRequestParams(this, map, "toPayMoney",
					true, parser, this, new ResErrorListener(this,
							"toPayMoney", this));
		}
	}

	/**
	 * Keeps the response for the later payment steps, then resets each text before filling it so
	 * an empty field shows blank. It ends by starting the countdown.
	 */
	private void setViewData(GetPayMoneyRes response) {
		getPayMoneyRes = response;
		txtOrderDes.setText("");
		if (!TextUtils.isEmpty(response.getDescription())) {
			txtOrderDes.setText(response.getDescription());
		}
		txtConfirmPrice.setText("交易金额:￥" + response.getConfirmPrice());
		txtVoucherPrice.setText("代金券抵扣:￥" + response.getVoucherPrice());
		txtActualPrice.setText("实际支付:￥" + response.getActualPrice());
		txtHint.setText("");
		// A voucher amount above zero means the server applied one; exactly 0 shows the no-voucher
		// hint.
		if (response.getVoucherPrice() > 0) {
			txtHint.setText("已为您自动选择合适的代金券");
		} else {
			txtHint.setText("无合适的代金券可用");
		}
		imgHead.setImageResource(R.drawable.client_default_logo);
		if (!TextUtils.isEmpty(response.getHeadImage())) {
			EImageLoader.getImageLoader(this).displayImage(
					response.getHeadImage(), imgHead);
		}
		txtEngineerNick.setText("");
		if (!TextUtils.isEmpty(response.getNickname())) {
			txtEngineerNick.setText(response.getNickname());
		}
		// Each flag equal to 1 shows the certified icon; any other value shows the uncertified
		// one.
		if (response.getNameAuth() == 1) {
			imgId.setImageResource(R.drawable.engineer_info_shiming);
		} else {
			imgId.setImageResource(R.drawable.engineer_info_on_shiming);
		}
		if (response.getSkillAuth() == 1) {
			imgCertificate.setImageResource(R.drawable.engineer_info_jineng);
		} else {
			imgCertificate.setImageResource(R.drawable.engineer_info_unjineng);
		}
		if (response.getMoneyAuth() == 1) {
			imgDeposit.setImageResource(R.drawable.engineer_info_baoz);
		} else {
			imgDeposit.setImageResource(R.drawable.engineer_info_unbaoz);
		}
		txtSign.setText("");
		if (!TextUtils.isEmpty(response.getIntroduction())) {
			txtSign.setText(response.getIntroduction());
		}
		mPayCountdown = response.getPayCountdown();
		txtPayCountdown.setText("支付宝支付（"
				+ DateTimeUtils.getCountdownTime(mPayCountdown) + "）");
		// A tick is scheduled only while at least one full second remains. For 2500, the screen
		// shows 2500, ticks to 1500 and reschedules, then ticks to 500 and stops.
		if (mPayCountdown >= 1000) {
			mTimerHandler.sendEmptyMessageDelayed(21004, 1000);
		}
	}

	/**
	 * 托管佣金说明
	 */
	private void showDepositIntroductionDialog() {
		final Dialog dialog = new Dialog(PayTrusteeFeeActivity.this,
				R.style.client_NoFullScreenDialog);
		View lay = initDepositIntroductionDialog(dialog);
		dialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(PayTrusteeFeeActivity.this);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// wh[0] is taken as the screen width, so on a 1080-pixel-wide screen the dialog is 864
		// pixels wide; the second setContentView applies these params.
		p.width = (int) (wh[0] * 0.8);
		dialog.setContentView(lay, p);
		dialog.show();
	}

	private View initDepositIntroductionDialog(final Dialog dialog) {
		View lay = LayoutInflater.from(this).inflate(
				R.layout.deposit_introduction_dialog, null);
		Button btnSubmit = (Button) lay.findViewById(R.id.btn_intro_ok);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return lay;
	}

	/**
	 * Builds the order string, signs it, URL-encodes the signature and appends the sign type.
	 * PayTask.pay blocks, so it runs on a new thread and hands its result back to the main-thread
	 * handler.
	 */
	private void startAliPay() {
		String orderInfo = "";
		if (TextUtils.isEmpty(mOrderId)) {
			showToast("订单号错误！", 0);
		} else {
			// When PackageUtil.ENV is 0 the server's actual price is charged; any other value
			// sends the fixed amount 0.01.
			if (PackageUtil.ENV == 0) {
				orderInfo = AlipayUtil.getOrderInfo("支付托管佣金",
						"客户通过支付宝支付项目佣金",
						String.valueOf(getPayMoneyRes.getActualPrice()),
						mOrderId);
			} else {
				orderInfo = AlipayUtil.getOrderInfo("支付托管佣金",
						"客户通过支付宝支付项目佣金", String.valueOf(0.01), mOrderId);
			}
			String sign = AlipayUtil.sign(orderInfo);
			try {
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails the raw signature is used, but UTF-8 is always supported in
				// Java, so this branch does not run in practice.
				e.printStackTrace();
			}
			// Result has the form orderInfo&sign="encodedSign"& followed by the sign type string.
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ AlipayUtil.getSignType();

			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(PayTrusteeFeeActivity.this);
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					// Posted to the Handler because PayTask runs off the UI thread, while the
					// handler shows toasts and starts activities.
					mTimerHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	private void startWeiXinPay(GetAlipayResponse response) {
		// 将该app注册到微信
		msgApi.registerApp(WeiXinConstants.APP_ID);
		// The outcome does not come back here; it arrives later as the broadcast handled by
		// WXPayResultReceiver.
		msgApi.sendReq(genPayReq(response));
	}

	/**
	 * Takes the app id, merchant id and prepay id from the server reply and makes the nonce and
	 * timestamp locally. The six sign params are added in ascending key order, which genAppSign
	 * joins as given, so that order must be kept.
	 */
	private PayReq genPayReq(GetAlipayResponse response) {
		PayReq req = new PayReq();
		req.appId = response.getAppid();
		req.partnerId = response.getMch_id();
		req.prepayId = response.getPrepay_id();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(signParams);
		return req;
	}

	private String genNonceStr() {
		Random random = new Random();
		// The nonce is the MD5 of a decimal number from 0 to 9999, so at most 10000 distinct
		// values occur.
		return WXMD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	private long genTimeStamp() {
		// Whole seconds; for example 12345678 ms gives 12345.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Joins the pairs as name=value& in list order, appends key= and the API key, and returns the
	 * upper-case MD5 hex. An empty list would sign just "key=" plus the key. getBytes uses the
	 * platform default charset.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(WeiXinConstants.API_KEY);

		String appSign = WXMD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		LogUtil.e("orion", appSign);
		return appSign;
	}

	/**
	 * 银行转帐
	 */
	private void showBankTransferDialog() {
		final Dialog dialog = new Dialog(PayTrusteeFeeActivity.this,
				R.style.client_NoFullScreenDialog);
		View lay = initBankTransferDialog(dialog);
		dialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(PayTrusteeFeeActivity.this);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (wh[0] * 0.8);
		dialog.setContentView(lay, p);
		dialog.show();
	}

	private View initBankTransferDialog(final Dialog dialog) {
		// The amount shown is the actual price times 100 passed to CommonUtil.getFormatMoney, so
		// 12.5 becomes 1250.0. The remark is the last six characters of mOrderId, which needs at
		// least six characters, otherwise substring throws.
		View lay = LayoutInflater.from(this)
				.inflate(R.layout.pay_by_bank_dialog, null);
		((TextView) lay.findViewById(R.id.txt_company_name))
				.setText("示例商户");
		((TextView) lay.findViewById(R.id.txt_bank_name))
				.setText("兴业银行股份有限公司深圳皇岗支行");
		((TextView) lay.findViewById(R.id.txt_bank_account))
				.setText("000000000000000000");
		((TextView) lay.findViewById(R.id.txt_pay_amount)).setText(CommonUtil
				.getFormatMoney(getPayMoneyRes.getActualPrice() * 100));
		((TextView) lay.findViewById(R.id.txt_pay_remark)).setText(mOrderId
				.substring(mOrderId.length() - 6));
		Button btnSubmit = (Button) lay.findViewById(R.id.btn_complete_pay);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Closes the dialog, then reports the transfer under "linePayment"; the success
				// reply shows a toast and opens the order list.
				requestConfirmPay();
			}
		});
		return lay;
	}

	/**
	 * 确认汇款
	 */
	private void requestConfirmPay() {
		// A plain ParserBase is enough here, because onResCallback only reads the result, code and
		// message of this reply.
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", mOrderId);
		RequestParamsUtils.setRequestParams(this, map, "linePayment", true,
				parser, this, new ResErrorListener(this, "linePayment", this));
	}

	@Override
	public void onClick(View v) {
		// Each pay button sets payWay before submitting, because the "toAliPay" reply is routed by
		// the payWay value at reply time. If WeChat is missing, payWay still becomes 1 but no
		// request is sent.
		switch (v.getId()) {
		case R.id.lay_engineer_info:
			if (getPayMoneyRes != null) {
				IntentUtil.gotoEngineerInfoActivity(this,
						getPayMoneyRes.getEngineerId());
			}
			break;
		case R.id.txt_instruction:
			showDepositIntroductionDialog();
			break;
		case R.id.btn_wx_pay:
			payWay = 1;
			if (isWXAppInstalled()) {
				submitUserMessage();
			} else {
				showToast("微信客户端未安装，请确认", 0);
			}
			break;
		case R.id.btn_alipay:
			payWay = 0;
			submitUserMessage();
			break;
		case R.id.btn_bank_pay:
			payWay = 2;
			submitUserMessage();
			break;
		}
	}

	private boolean isWXAppInstalled() {
		// Both conditions must hold: the client is installed and it supports the pay API.
		boolean isWxAppInstalled = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
		return isWxAppInstalled;
	}

	/**
	 * Sends the chosen channel and the trimmed contact fields under the same "toAliPay" key for
	 * all three channels. For WeChat the reply carries the prepay data. The progress dialog shown
	 * here is closed at the start of onResCallback.
	 */
	private void submitUserMessage() {
		// 支付金额返回前不能支付
		if (getPayMoneyRes == null) {
			return;
		}
		showProgressDialog("正在处理···");
		String name = edtName.getText().toString().trim();
		String phone = edtPhone.getText().toString().trim();
		String message = edtMessage.getText().toString().trim();
		ParserBase parser = new GetAlipayParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", mOrderId);
		map.put("type", payWay + "");
		map.put("name", name);
		map.put("phone", phone);
		map.put("message", message);
		RequestParamsUtils.setRequestParams(this, map, "toAliPay", true,
				parser, this, new ResErrorListener(this, "toAliPay", this));
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		dismissProgressDialog();
		if (response.getResult() == 0) {
			if (key.equals("toPayMoney")) {
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.net_connected_fail);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			showToast(response.getMsg(), 0);
		} else {
			if (key.equals("toPayMoney")) {
				GetPayMoneyRes res = (GetPayMoneyRes) response;
				showHideLoadingView(0);
				setViewData(res);
			} else if (key.equals("toAliPay")) {
				// payWay holds the channel of the most recent button press, so a second press
				// before the reply changes which channel starts.
				if (payWay == 0) {
					startAliPay();
				} else if (payWay == 1) {
					GetAlipayResponse res = (GetAlipayResponse) response;
					startWeiXinPay(res);
				} else if (payWay == 2) {
					showBankTransferDialog();
				}
			} else if (key.equals("linePayment")) {
				showToast("确认汇款提交成功！", 0);
				gotoMyOrderDeliveryPage();
			} else if (key.equals("queryPayResult")) {
				showToast("微信支付成功！", 0);
				gotoMyOrderDeliveryPage();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so countdown ticks and Alipay results both
	 * run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 21004:
				setPayCountDown();
				break;
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功", 0);
					gotoMyOrderDeliveryPage();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					showToast("支付结果确认中", 0);
				} else {
					showToast("支付失败", 0);
				}
			}
				break;
			case SDK_CHECK_FLAG:
				showToast("检查结果为：", 0);
				break;
			}
		};
	};

	/**
	 * Each tick lowers the remaining time by one second, redraws the label and reschedules itself
	 * under the same rule as setViewData. onDestroy removes pending ticks.
	 */
	private void setPayCountDown() {
		mPayCountdown -= 1000;
		txtPayCountdown.setText("支付宝支付（"
				+ DateTimeUtils.getCountdownTime(mPayCountdown) + "）");
		if (mPayCountdown >= 1000) {
			mTimerHandler.sendEmptyMessageDelayed(21004, 1000);
		}
	}

	/**
	 * 跳转到我的订单页面
	 */
	private void gotoMyOrderDeliveryPage() {
		Intent intent = new Intent(this, MineOrderActivity.class);
		// If MineOrderActivity is already in the task, CLEAR_TOP closes the activities above it,
		// this one included, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("orderDelivery", true);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregistering the receiver and removing queued ticks stops callbacks from touching this
		// screen's views after it is destroyed.
		super.onDestroy();
		if (mResultReceiver != null) {
			unregisterReceiver(mResultReceiver);
		}
		mTimerHandler.removeMessages(21004);
	}

	/**
	 * 查看微信支付结果接口
	 */
	private void queryWXPayResult() {
		// The client's success code is not enough on its own; the server is asked under
		// "queryPayResult", and only its success reply shows the toast and opens the order list.
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", mOrderId);
		map.put("type", payWay + "");
		RequestParamsUtils.setRequestParams(this, map, "queryPayResult", true,
				parser, this, new ResErrorListener(this, "queryPayResult",
						this));
	}

	private class WXPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quatevia.client.action.WX_PAY_RESULT")) {
				// A missing extra defaults to -101 and counts as failure; only 0 triggers the
				// server query.
				int errCode = intent.getIntExtra("wxPayCode", -101);
				intent.getStringExtra("wxPayDesc");
				if (errCode == 0) {
					queryWXPayResult();
				} else {
					showToast("微信支付失败！", 0);
				}
			}
		}
	}
}
