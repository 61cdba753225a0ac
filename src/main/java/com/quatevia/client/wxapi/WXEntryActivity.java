package com.quatevia.client.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @description: The activity ties to handle the callback of request/response
 *               and show request/response to user
 */
public class WXEntryActivity extends WXCallbackActivity {

}
