/*
 * Applies the server's reply to a request for a human agent, branching on the numeric status in
 * the reply. Status 0 means queueing: timers stop, a queue-position reminder is added, the
 * transfer button is dimmed and the activity starts polling. Status 5 opens the leave-message
 * screen. Other statuses build an answer and post what 7 to the handler, whose case 7 finishes the
 * change of mode according to arg1. Both outcomes clear the activity's transferring flag, and
 * failure re-enables the button.
 */
package com.sobot.chat.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.sobot.chat.api.ResultCallback;
import com.sobot.chat.api.model.ZhiChiMessage;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.api.model.ZhiChiReplyAnswer;
import com.sobot.chat.utils.DeviceUtils;
import com.sobot.chat.utils.LogUtils;
import com.sobot.chat.utils.PrefsUtils;
import com.sobot.chat.utils.ZhiChiConfig;

class TransferCallback implements ResultCallback<ZhiChiMessage> {
    final SobotChatActivity activity;
    final Handler handler;
    /**
     * The transfer button, whose enabled state and alpha follow the reply's status.
     */
    final ImageButton button;

    TransferCallback(SobotChatActivity activity, Handler handler, ImageButton button) {
        this.activity = activity;
        this.handler = handler;
        this.button = button;
    }

    @Override
    public void onSuccess(ZhiChiMessage t) {
        // The chosen group id and name are saved to preferences before the reply is examined, so
        // they are kept even when no agent is found.
        PrefsUtils.saveString(activity.getApplicationContext(),
                "sobot_last_login_group_id", activity.groupId);
        PrefsUtils.saveString(activity.getApplicationContext(),
                "sobot_last_login_group_name", activity.groupName);
        activity.transferring = false;
        ZhiChiMessageBase data = t.getData();
        ZhiChiReplyAnswer answer = new ZhiChiReplyAnswer();
        // Parsed from text, so a missing or non-numeric status throws out of onSuccess after the
        // preferences are already saved.
        int status = Integer.parseInt(data.getStatus());

        data.setSenderType("7");
        activity.setAgentAvatar(data.getAface());

        if (status == 0) {
            activity.stopUserTimer();
            activity.stopServiceTimer();
            activity.stopRemindTimer();
            LogUtils.i("转人工--排队");
            // Queueing: the count from the reply becomes the queue position shown in the reminder;
            // the bottom view type is 3 for chatType 2 and 5 otherwise.
            activity.queueCount = data.getCount();// 当前排队数
            if (activity.chatType == 2) {
                activity.setTitle("排队中...");
                ZhiChiConfig.bottomViewtype = 3;
            } else {
                activity.setTitle(activity.initModel.getRobotName());
                ZhiChiConfig.bottomViewtype = 5;
            }
            LogUtils.i("count" + activity.queueCount);
            activity.queueTimes++;
            // queueTimes counts queue replies, so chatType 4 announces robot mode only on the
            // first one but switches to robot mode on every one.
            if (activity.chatType == 4) {
                if (activity.queueTimes == 1) {
                    LogUtils.i("9999999999999999999999999999");
                    activity.notifyRobotMode(activity.messageAdapter, handler);
                }
                activity.switchToRobotMode();
            }
            data.setSenderType("7");
            data.setAction("action_remind_info_paidui");
            ZhiChiReplyAnswer answer1 = new ZhiChiReplyAnswer();
            answer1.setMsg("排队中,您在队伍中的第" + data.getCount() + "个");
            answer1.setRemindType(3);

            data.setAnswer(answer1);
            activity.addMessageItem(activity.messageAdapter, data);
            // The scroll waits 300 ms, giving the list time to take in the reminder just added
            // before its last row is selected.
            handler.postDelayed(new Runnable() {
                public void run() {
                    activity.messageListView.setSelection(activity.messageAdapter.getCount() - 1);
                }
            }, 300L);

            // While queued the button stays visible but cannot be clicked, dimmed to 0.2 where
            // setAlpha exists from API level 11.
            button.setVisibility(View.VISIBLE);
            button.setClickable(false);
            if (Build.VERSION.SDK_INT >= 11) {
                button.setAlpha(0.2f);
            }
            if (activity.chatType == 2) {
                LogUtils.i("type =2 ....................");
                if (activity.needLoadHistory) {
                    activity.loadHistory("first");
                }
                activity.showQueueingState();
            }
            Message msg = new Message();
            msg.what = 604;
            // Code 604 reveals the content after 2000 ms, longer than the 200 ms other branches
            // use.
            handler.sendMessageDelayed(msg, 2 * 1000);
            activity.bottomLayout.setVisibility(View.VISIBLE);
            // The queued app keeps asking the server until an agent is free.
            activity.startPolling();
        } else {
            // Status 5 only opens the leave-message screen: no what 7 is posted and the button is
            // left as it was.
            if (status == 5) {
                activity.openLeaveMessage();
            } else {
                activity.agentName = data.getAname();
                activity.agentFace = data.getAface();
                answer.setMsgType(null);
                Message message = handler.obtainMessage();
                // Status maps straight to arg1 for handler case 7: 1 connects, 2 shows the offline
                // title, 3 reports that transfer is unavailable, and 4 reports an existing
                // transfer; any other status keeps arg1 at 0, which case 7 handles in its last
                // branch.
                if (1 == status) {
                    activity.stopRemindTimer();
                    activity.onTransferSucceeded();
                    answer.setMsg("成功");
                    activity.transferSuccess = true;
                    activity.sendMode = 302;
                    message.arg1 = 1;
                    ZhiChiConfig.bottomViewtype = 2;
                } else if (2 == status) {
                    answer.setMsg(activity.initModel
                            .getAdminNonelineTitle());
                    answer.setRemindType(1);
                    data.setAction("action_remind_info_post_msg");
                    message.arg1 = 2;
                } else if (3 == status) {
                    message.arg1 = 3;
                    if (activity.chatType == 4 || activity.chatType == 2) {
                        activity.loadHistory("first");
                    }
                    answer.setMsg("暂时无法转接人工客服");
                    answer.setRemindType(2);
                    data.setAction("action_remind_info_post_msg");
                } else if (4 == status) {
                    message.arg1 = 4;
                    answer.setMsg("您已经转人工");
                }
                data.setAnswer(answer);
                message.what = 7;
                message.obj = data;
                int delayTime = 0;
                String manufacturer = DeviceUtils.getManufacturer();
                // Devices whose manufacturer string matches this value get the result 3000 ms
                // late; all others get it on the next pass of the queue.
                if ("samsung".equals(manufacturer)) {
                    delayTime = 3000;
                }
                handler.sendMessageDelayed(message,
                        delayTime);

                // For chatType 4 any status but 1 announces robot mode here and sets the bottom
                // view type to 1, so this runs before the posted what 7 is handled.
                if (1 != status && activity.chatType == 4) {
                    LogUtils.i("status--->" + status + "--type--->" + activity.chatType);
                    activity.notifyRobotMode(activity.messageAdapter, handler);
                    LogUtils.i("bottomviewtype:1");
                    ZhiChiConfig.bottomViewtype = 1;
                }

                // Status 2 makes the button usable again, while status 3 disables and dims it;
                // statuses 1 and 4 leave it unchanged.
                if (2 == status) {
                    button.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= 11) {
                        button.setAlpha(1f);
                    }
                    button.setClickable(true);

                }
                if (3 == status) {
                    button.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= 11) {
                        button.setAlpha(0.2f);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Exception tr, String strMsg) {
        // On failure the button is restored to full alpha and enabled, and onTransferFailed is
        // called with true after transferring is cleared.
        button.setEnabled(true);
        if (Build.VERSION.SDK_INT >= 11) {
            button.setAlpha(1f);
        }

        LogUtils.i("转人工接口失败");
        activity.transferring = false;
        activity.onTransferFailed(true);

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
