/*
 * Keeps, per order id, the distinct push message types seen, in arrival order, in one lazily
 * created shared instance. For example, saving x, x and then y for order A leaves A mapped to [x,
 * y]. getMsgMap returns the live map, so callers' edits change the stored state.
 */
package com.quatevia.client.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMsgManager {

	private static PushMsgManager mInstance = null;

	private Map<String, List<String>> msgMap = new HashMap<String, List<String>>();

	private PushMsgManager() {

	}

	public synchronized static PushMsgManager getInstance() {
		if (mInstance == null) {
			mInstance = new PushMsgManager();
		}
		return mInstance;
	}

	public Map<String, List<String>> getMsgMap() {
		return msgMap;
	}

	public void savePushMsg(String orderId, String msgType) {
		List<String> list = msgMap.get(orderId);
		if (list == null) {
			list = new ArrayList<String>();
			list.add(msgType);
			msgMap.put(orderId, list);
		} else {
			if (!list.contains(msgType)) {
				list.add(msgType);
			}
		}
	}
}
