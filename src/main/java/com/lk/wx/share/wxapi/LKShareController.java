/*
 * Entry layer for sharing through the WX API, callable from plain Java or from Unity. An init
 * method stores the Activity and app id and initializes the WxUtils singleton, whose API object
 * every share call uses, so init must come first on the same instance. Each share method maps type
 * "0" to the session scene and any other value to the timeline scene, then delegates to WxUtils.
 * App id and callback settings are static and shared by all instances, while mActivity belongs to
 * each instance.
 */
package com.lk.wx.share.wxapi;

import android.app.Activity;
import android.util.Log;

import com.lk.wx.share.wxapi.callback.WXCallBackListener;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.unity3d.player.UnityPlayer;

public class LKShareController {

    private String TAG = "LK_WX_SHARE";
    /**
     * Static, so the app id from the latest init call is what every instance sees.
     */
    public static String mAppId = "";
    private Activity mActivity;
    public static String callBackProject = "";
    public static String callBackMethod = "";
    /**
     * Set to null by TALTEVELInitUnityWX.
     */
    public static WXCallBackListener callBackListener;

    /**
     * State is stored before WXUtilsInit, which creates and registers the API object that each
     * share method relies on.
     */
    public void TALTEVELInitWX(Activity activity, String appid, WXCallBackListener listener) {
        Log.i(TAG, "TALTEVELInitWX appid:" + appid);
        callBackListener = listener;

        mActivity = activity;
        mAppId = appid;
        WxUtils.getInstance().WXUtilsInit(activity, appid);

    }

    /**
     * Uses UnityPlayer.currentActivity and a null listener, so Unity must already be running. Share results go
     * to the Unity object callbackp, method methodName.
     */
    public void TALTEVELInitUnityWX(String appid, String callbackp, String methodName) {
        Log.i(TAG, "TALTEVELInitUnityWX appid:" + appid);
        mActivity = UnityPlayer.currentActivity;
        callBackProject = callbackp;
        callBackMethod = methodName;
        TALTEVELInitWX(UnityPlayer.currentActivity, appid, null);

    }

    /**
     * type must be non-null because equals is called on it; e.g. "1" and "2" both go to the
     * timeline.
     */
    public void TALTEVELShareText(String type, String content, String title) {
        Log.i(TAG, "TALTEVELShareText type:" + type + ";text:" + content);
        if (type.equals("0")) {
            WxUtils.getInstance().sendWxText(content, SendMessageToWX.Req.WXSceneSession);
        } else {
            WxUtils.getInstance().sendWxText(content, SendMessageToWX.Req.WXSceneTimeline);
        }

    }

    /**
     * imagetype "0" reads a local file at imagepath, anything else downloads imageurl. Only the
     * session local-file branch passes thumbpath, to the overload that takes its thumbnail from
     * that file; the timeline local-file branch encodes a 150x150 copy of the image itself.
     */
    public void TALTEVELShareImage(String type, String imagetype, String imagepath, String imageurl, String thumbpath) {
        Log.i(TAG, "TALTEVELShareImage type:" + type + ";imagetype:" + imagetype + ";imagepath:" + imagepath + ";imageurl:" + imageurl);
        if (type.equals("0")) {
            if (imagetype.equals("0")) {
                WxUtils.getInstance().sendImageWxImagePath(mActivity, imagepath, SendMessageToWX.Req.WXSceneSession, thumbpath);
            } else {
                WxUtils.getInstance().sendImageWxImageUrl(mActivity, imageurl, SendMessageToWX.Req.WXSceneSession);
            }

        } else {
            if (imagetype.equals("0")) {
                WxUtils.getInstance().sendImageWxImagePath(mActivity, imagepath, SendMessageToWX.Req.WXSceneTimeline);
            } else {
                WxUtils.getInstance().sendImageWxImageUrl(mActivity, imageurl, SendMessageToWX.Req.WXSceneTimeline);
            }
        }
    }

    /**
     * The page is sent only after imageurl is downloaded for its thumbnail on a background task,
     * so this returns before the share goes out.
     */
    public void TALTEVELShareLink(String type, String title, String description, String imageurl, String weburl,
                               String weburlctx) {
        Log.i(TAG, "TALTEVELShareLink type:" + type + ";title:" + title + ";description:" + description + ";imageurl:" + imageurl);
        if (type.equals("0")) {
            WxUtils.getInstance().sendWebPageWx(mActivity, weburl, title, description, imageurl, SendMessageToWX.Req.WXSceneSession);
        } else {
            WxUtils.getInstance().sendWebPageWx(mActivity, weburl, title, description, imageurl, SendMessageToWX.Req.WXSceneTimeline);
        }


    }
}
