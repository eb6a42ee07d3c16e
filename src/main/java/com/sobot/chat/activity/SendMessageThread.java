/*
 * Sends one text message on its own thread: it is first registered through notifyMessageStatus
 * under a temporary id, then passed to sendTextMessage under that same id with the activity's
 * current send mode.
 */
package com.sobot.chat.activity;

import android.text.TextUtils;

import com.sobot.chat.utils.LogUtils;

class SendMessageThread extends Thread {
    final SobotChatActivity activity;
    final String message;

    SendMessageThread(SobotChatActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            LogUtils.i("发送的消息内容：" + message);
            // The current time in milliseconds, as text, links the status entry to the send call.
            String tmpMsgid = System.currentTimeMillis() + "";
            if (!TextUtils.isEmpty(message)) {
                // 传入个tmpMsgId
                activity.notifyMessageStatus(tmpMsgid, message, activity.handler, 1, false);
            }
            LogUtils.i("当前发送消息模式：" + activity.sendMode);
            // Timers restart in customer-service mode even for an empty message, which is itself
            // neither registered nor sent.
            if (activity.isCustomerService) {
                activity.restartTimers(activity.handler);
            }
            if (!TextUtils.isEmpty(message)) {
                activity.sendTextMessage(tmpMsgid, message, activity.initModel, activity.handler,
                        activity.sendMode);
            }
        } catch (Exception e) {
            // Any exception is printed and the thread simply ends.
            e.printStackTrace();
        }


    }
}
