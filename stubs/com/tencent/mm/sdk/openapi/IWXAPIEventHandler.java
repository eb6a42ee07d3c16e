// Stand-in for the chat app's share SDK; the chat app is the host. See WXAPIFactory for what it does.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
