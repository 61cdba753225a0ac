/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service SDK, not served by any
 * registry). Only the members the app uses. No push service runs: setting the alias and tags
 * always succeeds at once.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	/*
	 * Stand-in: the actions the push service broadcasts to the app's receiver (a custom message
	 * arrived; the user opened a notification). Nothing here sends them; only a test does.
	 */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	/** Answers the callback with code 0 (success) on the calling thread. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		callback.gotResult(0, alias, tags);
	}
}
