/*
 * Stand-in for WeChat's request base (com.tencent.mm.sdk.modelbase.BaseReq): a request WeChat
 * sends to the app. The stand-in sends none.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
