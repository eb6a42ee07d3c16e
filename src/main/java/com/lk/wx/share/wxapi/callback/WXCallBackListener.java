package com.lk.wx.share.wxapi.callback;

/**
 * The result of a share, reported by WXCallBackActivity when no Unity callback is set.
 */
public interface WXCallBackListener {
    void onShareSuccess(String msg);

    void onShareFail(String msg);

    void onShareCancel(String msg);
}
