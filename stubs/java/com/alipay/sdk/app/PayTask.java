/*
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask (billing SDK, not served by any registry).
 * There is no Alipay here: pay answers resultStatus 6001, unpaid. Only a test's own call to
 * setPaidForTest makes it answer 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paidForTest;

	public PayTask(Activity activity) {
	}

	/** Test hook: true makes later pay calls succeed, false (the default) leaves them unpaid. */
	public static synchronized void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Blocks like the real call, so callers run it off the main thread. */
	public String pay(String payInfo) {
		synchronized (PayTask.class) {
			if (paidForTest) {
				return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
			}
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
