/*
 * Stand-in for Umeng's com.umeng.socialize.weixin.view.WXCallbackActivity (share SDK's WeChat
 * callback screen, not served by any registry). WeChat never calls back here, so it is a plain
 * Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
