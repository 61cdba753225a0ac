/*
 * Stand-in for WeChat's com.tencent.mm.sdk.modelbase.BaseResp (WeChat SDK, not served by any
 * registry): the answer WeChat hands to IWXAPIEventHandler.onResp. errCode 0 means success.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public String errStr;
}
