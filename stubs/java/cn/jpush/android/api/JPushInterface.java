/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service SDK, not served by any
 * registry). Only the members the app uses. No push service runs: setting the alias and tags
 * always succeeds at once, and the aliases set are kept in order for a test to read.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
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

	/** The aliases set so far, oldest first. */
	public static final List<String> ALIASES_SET = new ArrayList<String>();

	/** Answers the callback with code 0 (success) on the calling thread. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		ALIASES_SET.add(alias);
		callback.gotResult(0, alias, tags);
	}
}
