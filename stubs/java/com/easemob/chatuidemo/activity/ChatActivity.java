/*
 * Stand-in for com.easemob.chatuidemo.activity.ChatActivity, the EaseMob chat UI's chat screen
 * (chat service, not served by any registry) in the role this app gives it: the bidding room an
 * order in bidding opens (extra "orderId"). The chat messages belong to the chat service and are
 * not rebuilt; this screen keeps the app's side of the room:
 * - shows the order and its bidders from "getBargainInfo" {orderId} (the app's BargainInfoParser);
 * - chooses a bidder ("chooseEngineer" {orderId, engineerId}), then broadcasts
 *   com.quatevia.client.action.WINBID_ENGINEER_SUC and closes;
 * - kicks a bidder ("kickEngineer" {orderId, engineerId}), then broadcasts
 *   com.quatevia.client.action.KICK_ENGINEER_SUC with extras orderId and engineerId;
 * - cancels the order ("cancelOrder" {orderId}), then closes with RESULT_OK and extra orderId
 *   (MineOrderActivity and OrderFragment start it for result 10012).
 */
package com.easemob.chatuidemo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.BargainInfoParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetBargainInfoRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.view.BiddersLayout;
import com.quatevia.client.view.BiddingEngView;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests for getBargainInfo, chooseEngineer, kickEngineer and cancelOrder all report back to
 * onResCallback, which tells them apart by method name; a result of 0 shows the server's message
 * as a toast and, only for getBargainInfo, a failed loading view, code -10001 picking the network
 * text. Each bargain-info reply rebuilds the bidder row and clears mEngineer, so the info panel
 * stays hidden until a bidder's view is tapped, and kick, choose and the details link act on that
 * tapped bidder. A successful kick requests the bargain info again.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, ResCallbackListener {
	private String mOrderId;
	private TextView mTxtOrderDes, mTxtOfferPrice, mTxtQueueCount, mTxtNoBidder;
	private BiddersLayout mBiddersLayout;
	private View mEngineerInfoView;
	private TextView mTxtEngineerNick, mTxtEngineerSign, mTxtEngineerPrice;
	private ImageView mImgId, mImgCertificate, mImgDeposit;
	// The bidder shown in the info panel; kick and choose act on it.
	private EngineerBean mEngineer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrderId = getIntent().getStringExtra("orderId");
		initView();
		getBargainInfo();
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.bidding_chat_header, null);
		setActivityContent(view);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("竞价中");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("取消订单");
		mBtnRight.setOnClickListener(this);

		mTxtOrderDes = (TextView) view.findViewById(R.id.order_des);
		mTxtOfferPrice = (TextView) view.findViewById(R.id.user_offer_price);
		mTxtQueueCount = (TextView) view.findViewById(R.id.queue_people_count);
		mTxtNoBidder = (TextView) view.findViewById(R.id.txt_no_data);
		mBiddersLayout = (BiddersLayout) view.findViewById(R.id.bid_engineer_layout);
		mEngineerInfoView = view.findViewById(R.id.engineer_info_layout);
		mTxtEngineerNick = (TextView) view.findViewById(R.id.engineer_nick);
		mTxtEngineerSign = (TextView) view.findViewById(R.id.engineer_sign);
		mTxtEngineerPrice = (TextView) view.findViewById(R.id.engineer_offer_price);
		mImgId = (ImageView) view.findViewById(R.id.img_id);
		mImgCertificate = (ImageView) view.findViewById(R.id.img_certificate);
		mImgDeposit = (ImageView) view.findViewById(R.id.img_deposit);
		view.findViewById(R.id.lay_engineer_detaile).setOnClickListener(this);
		view.findViewById(R.id.btn_kick).setOnClickListener(this);
		view.findViewById(R.id.btn_win_bidding).setOnClickListener(this);
	}

	private void getBargainInfo() {
		showHideLoadingView(R.string.loading);
		ParserBase parser = new BargainInfoParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", mOrderId);
		RequestParamsUtils.setRequestParams(this, map, "getBargainInfo", true, parser, this,
				new ResErrorListener(this, "getBargainInfo", this));
	}

	/**
	 * chooseEngineer and kickEngineer send {orderId, engineerId}.
	 */
	private void operateEngineer(String method) {
		showProgressDialog("正在处理···");
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", mOrderId);
		map.put("engineerId", mEngineer.getEngineerId());
		RequestParamsUtils.setRequestParams(this, map, method, true, new ParserBase(this), this,
				new ResErrorListener(this, method, this));
	}

	private void cancelOrder() {
		showProgressDialog("正在处理···");
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", mOrderId);
		RequestParamsUtils.setRequestParams(this, map, "cancelOrder", true, new ParserBase(this), this,
				new ResErrorListener(this, "cancelOrder", this));
	}

	private void setBargainInfo(GetBargainInfoRes res) {
		mTxtOrderDes.setText(res.getDescription());
		mTxtOfferPrice.setText("出价：" + res.getPrice() + "元");
		mTxtQueueCount.setText("竞价人数：" + res.getBidNum() + "/" + res.getQueuesTotal());
		mBiddersLayout.removeAllViews();
		mEngineer = null;
		mEngineerInfoView.setVisibility(View.GONE);
		mTxtNoBidder.setVisibility(res.getEngineerList().size() > 0 ? View.GONE : View.VISIBLE);
		for (final EngineerBean bean : res.getEngineerList()) {
			BiddingEngView engView = new BiddingEngView(this);
			engView.setEngineerPic(bean.getHeadImage());
			engView.setPrice(bean.getPrice() + "元");
			engView.setImgAlpha(bean.getPrice() > 0);
			engView.showNewMsg(false);
			engView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEngineer(bean);
				}
			});
			mBiddersLayout.addView(engView);
		}
	}

	private void showEngineer(EngineerBean bean) {
		mEngineer = bean;
		mEngineerInfoView.setVisibility(View.VISIBLE);
		mTxtEngineerNick.setText(bean.getNickname());
		mTxtEngineerSign.setText(bean.getIntroduction());
		mTxtEngineerPrice.setText("报价：" + bean.getPrice() + "元");
		if (bean.getNameAuth() == 1) {
			mImgId.setImageResource(R.drawable.engineer_info_shiming);
		} else {
			mImgId.setImageResource(R.drawable.engineer_info_on_shiming);
		}
		if (bean.getSkillAuth() == 1) {
			mImgCertificate.setImageResource(R.drawable.engineer_info_jineng);
		} else {
			mImgCertificate.setImageResource(R.drawable.engineer_info_unjineng);
		}
		if (bean.getMoneyAuth() == 1) {
			mImgDeposit.setImageResource(R.drawable.engineer_info_baoz);
		} else {
			mImgDeposit.setImageResource(R.drawable.engineer_info_unbaoz);
		}
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", okListener)
				.setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			showConfirmDialog(getString(R.string.cancel_order_des), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelOrder();
				}
			});
			break;
		case R.id.lay_engineer_detaile:
			IntentUtil.gotoEngineerInfoActivity(this, mEngineer.getEngineerId());
			break;
		case R.id.btn_kick:
			showConfirmDialog("确定把" + mEngineer.getNickname() + "踢出竞价吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					operateEngineer("kickEngineer");
				}
			});
			break;
		case R.id.btn_win_bidding:
			showConfirmDialog("确定选择" + mEngineer.getNickname() + "中标吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					operateEngineer("chooseEngineer");
				}
			});
			break;
		}
	}

	@Override
	public void onResCallback(String method, ResponseBase response) {
		dismissProgressDialog();
		if (response.getResult() == 0) {
			if (method.equals("getBargainInfo")) {
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			showToast(response.getMsg(), Toast.LENGTH_SHORT);
		} else if (method.equals("getBargainInfo")) {
			showHideLoadingView(0);
			setBargainInfo((GetBargainInfoRes) response);
		} else if (method.equals("chooseEngineer")) {
			sendBroadcast(new Intent("com.quatevia.client.action.WINBID_ENGINEER_SUC"));
			showToast("已选定" + mEngineer.getNickname() + "，请托管佣金", Toast.LENGTH_SHORT);
			finish();
		} else if (method.equals("kickEngineer")) {
			Intent intent = new Intent("com.quatevia.client.action.KICK_ENGINEER_SUC");
			intent.putExtra("orderId", mOrderId);
			intent.putExtra("engineerId", mEngineer.getEngineerId());
			sendBroadcast(intent);
			// The bidders and their count are read again from the server.
			getBargainInfo();
		} else if (method.equals("cancelOrder")) {
			Intent data = new Intent();
			data.putExtra("orderId", mOrderId);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onResError(String method, VolleyError error) {
		super.onResError(method, error);
		if (method.equals("getBargainInfo")) {
			showHideLoadingView(R.string.loading_fail_net);
		}
	}
}
