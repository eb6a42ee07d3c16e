// Stand-in for the chat app's share SDK; the chat app is the host. See WXAPIFactory for what it does.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_SENT_FAILED = -3;
        public static final int ERR_AUTH_DENIED = -4;
    }
}
