// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (WeChat open SDK, not served by any registry):
// a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
