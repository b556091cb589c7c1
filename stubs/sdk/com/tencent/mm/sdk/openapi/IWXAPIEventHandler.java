// Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler (WeChat open SDK): receives the
// requests and answers IWXAPI.handleIntent finds in an Intent from WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
