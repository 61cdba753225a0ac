/*
 * Stand-in for com.easemob.chatuidemo.DemoHXSDKHelper, the EaseMob chat UI's SDK helper (chat
 * service, not served by any registry). Logging out of chat always succeeds at once.
 */
package com.easemob.chatuidemo;

import com.easemob.EMCallBack;

public class DemoHXSDKHelper {

	private static DemoHXSDKHelper instance;

	public static synchronized DemoHXSDKHelper getInstance() {
		if (instance == null) {
			instance = new DemoHXSDKHelper();
		}
		return instance;
	}

	/** Answers onSuccess on the calling thread. */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		callback.onSuccess();
	}
}
