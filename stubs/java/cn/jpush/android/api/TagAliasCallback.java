/*
 * Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (push service SDK, not served by any
 * registry).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0 is success; 6002 is a timeout. */
	void gotResult(int code, String alias, Set<String> tags);
}
