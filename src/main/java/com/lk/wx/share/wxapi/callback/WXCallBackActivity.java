/*
 * Receives the intents that the WeChat SDK routes to this activity and turns each share response
 * into a result for the game. The app id and the callback targets come from static fields on
 * LKShareController, so these must be set before WeChat returns here. onCreate and onNewIntent
 * hand each intent to the SDK, which calls back onReq or onResp on this object. onResp reports to
 * a Unity object when one is named, or otherwise to a Java listener, then closes the activity.
 */
package com.lk.wx.share.wxapi.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lk.wx.share.wxapi.LKShareController;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXCallBackActivity extends Activity implements IWXAPIEventHandler {
    private String TAG = "LK_WX_SHARE";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no app id the activity closes before creating the API, so api stays null and
        // onNewIntent later skips handling.
        if (TextUtils.isEmpty(LKShareController.mAppId)) {
            finish();
            return;
        }

        api = WXAPIFactory.createWXAPI(this, LKShareController.mAppId, false);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged; nothing is reported to the game for them.
        int type = baseReq.getType();
        switch (type) {
            case 3:
                Log.i(TAG, "COMMAND_GETMESSAGE_FROM_WX");
                break;
            case 4:
                Log.i(TAG, "COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                Log.i(TAG, "onReq default");
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this delivery rather than the
        // one that started the activity.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The ERR_OK case does not assign, so errCode keeps this initial value for the success
        // checks below.
        int errCode = 0;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i(TAG, "ERR_AUTH_DENIED");
                errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i(TAG, "ERR_USER_CANCEL");
                errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.i(TAG, "ERR_OK");
                break;
            default:
                Log.i(TAG, "default");
                errCode = baseResp.errCode;
                break;
        }
        // The Unity target wins whenever both names are non-empty; the Java listener is used only
        // when either name is empty.
        if (!TextUtils.isEmpty(LKShareController.callBackProject) && !TextUtils.isEmpty(LKShareController.callBackMethod)) {
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                UnityPlayer.UnitySendMessage(LKShareController.callBackProject, LKShareController.callBackMethod, "success");
            } else if (errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                // ERR_SENT_FAILED and the default branch both send "fail", so auth denial and
                // unknown codes also reach Unity as "fail".
                UnityPlayer.UnitySendMessage(LKShareController.callBackProject, LKShareController.callBackMethod, "fail");
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                UnityPlayer.UnitySendMessage(LKShareController.callBackProject, LKShareController.callBackMethod, "cancel");
            } else {
                UnityPlayer.UnitySendMessage(LKShareController.callBackProject, LKShareController.callBackMethod, "fail");
            }
        } else {
            // If no listener is set either, the result is dropped, but the activity still finishes
            // below.
            if (LKShareController.callBackListener != null) {
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    LKShareController.callBackListener.onShareSuccess("");
                } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    LKShareController.callBackListener.onShareFail("");
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    LKShareController.callBackListener.onShareCancel("");
                } else {
                    LKShareController.callBackListener.onShareFail("");
                }
            }
        }
        // Closes the activity after every response, whichever path reported it.
        finish();
    }
}
