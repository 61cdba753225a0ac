package com.quatevia.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.activity.PersonalMsgActivity;
import com.quatevia.client.util.PushMsgManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收器
 * A custom message is passed on, bundle and all, as the broadcast
 * "com.quatevia.client.action.PUSH_MSG" that MineOrderActivity and PersonalMsgActivity listen to.
 * An opened notification opens the message screen with the push bundle (notification id included).
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// While the order screen is in front it keeps the order flags itself.
			if (!MineOrderActivity.isForeground) {
				savePushMsg(bundle);
			}
			Intent msgIntent = new Intent("com.quatevia.client.action.PUSH_MSG");
			msgIntent.putExtras(bundle);
			context.sendBroadcast(msgIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(context, PersonalMsgActivity.class);
			msgIntent.putExtras(bundle);
			msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(msgIntent);
		}
	}

	/**
	 * 保存订单的推送标志，订单列表据此显示新消息
	 */
	private void savePushMsg(Bundle bundle) {
		String pushMsgType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		String orderId = "";
		try {
			JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, ""));
			if (!json.isNull("orderId")) {
				orderId = json.getString("orderId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(orderId) && ("bidding".equals(pushMsgType) || "quote".equals(pushMsgType)
				|| "finishdelivery".equals(pushMsgType))) {
			PushMsgManager.getInstance().savePushMsg(orderId, pushMsgType);
		}
	}
}
