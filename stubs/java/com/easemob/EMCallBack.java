/*
 * Stand-in for EaseMob's com.easemob.EMCallBack (chat service SDK, not served by any registry).
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
