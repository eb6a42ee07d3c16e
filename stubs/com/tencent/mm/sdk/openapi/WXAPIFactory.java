// Stand-in for the chat app's share SDK; the chat app is the host, so it is not rebuilt.
// sendReq records each request in WXAPIFactory.sent and, as the chat app does, answers by starting the app's
// com.lk.wx.share.wxapi.callback.WXCallBackActivity (by explicit class name) with the response in the intent's
// extras; handleIntent turns such an intent back into a BaseResp for the handler. A request without a message
// or a media object fails (ERR_SENT_FAILED); otherwise the answer is ERR_OK, or what a test's own call put in
// nextErrCode (user cancel, auth denied) for the next request.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    static final String RESP_ERR_CODE = "_chat_resp_errcode";
    static final String CALLBACK_ACTIVITY = "com.lk.wx.share.wxapi.callback.WXCallBackActivity";

    public static final List<String> registered = new ArrayList<>();
    public static final List<SendMessageToWX.Req> sent = new ArrayList<>();
    /** The answer to the next request, when a test sets it; null answers from the request. */
    public static Integer nextErrCode;

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                synchronized (registered) {
                    registered.add(id);
                }
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0x21020001;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                synchronized (sent) {
                    sent.add(send);
                }
                int errCode = send.message == null || send.message.mediaObject == null
                        ? BaseResp.ErrCode.ERR_SENT_FAILED : BaseResp.ErrCode.ERR_OK;
                if (nextErrCode != null && errCode == BaseResp.ErrCode.ERR_OK) {
                    errCode = nextErrCode;
                    nextErrCode = null;
                }
                Intent answer = new Intent().setClassName(context.getPackageName(), CALLBACK_ACTIVITY)
                        .putExtra(RESP_ERR_CODE, errCode);
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(RESP_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(RESP_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
