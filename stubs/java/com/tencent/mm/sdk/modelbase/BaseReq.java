/*
 * Stand-in for WeChat's com.tencent.mm.sdk.modelbase.BaseReq (WeChat SDK, not served by any
 * registry): the base of requests sent through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
