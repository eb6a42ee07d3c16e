/*
 * Dispatches the chat screen's internal messages, sent by the activity and its callbacks, to UI
 * updates on SobotChatActivity, whose fields it reads and writes directly. Built without a Looper
 * argument, it runs on the thread that created it. The what code picks the action: adding
 * messages, applying a transfer result, advancing the record timer, marking file and message send
 * results, or showing loaded history. Several branches reschedule code 604 on this same handler
 * after 200 ms, so the content view is revealed and the progress view hidden once the current
 * update has run.
 */
package com.sobot.chat.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sobot.chat.api.model.CommonModel;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.utils.LogUtils;
import com.sobot.chat.utils.ResourceUtils;
import com.sobot.chat.utils.ZhiChiConfig;
import com.sobot.chat.utils.date.SobotDateUtil;

import java.util.List;

class SobotChatMessageHandler extends Handler {
    final SobotChatActivity activity;

    SobotChatMessageHandler(SobotChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            // Codes 6 and 8 add the message and mark the answer finished; 1001 further below only
            // adds it.
            case 6:
                activity.addMessage(activity.messageAdapter, msg);
                activity.answerFinished = true;
                break;
            // Transfer result from TransferCallback, where arg1 mirrors the server status 1 to 4
            // and obj holds the reply data.
            case 7:
                if (msg.arg1 == 1) {
                    // Connected to a human agent: service mode is set, the bottom view type
                    // becomes 2, and chatType 2 reloads history as a first load.
                    activity.isCustomerService = true;
                    activity.answerFinished = false;
                    activity.hasTransferred = true;
                    activity.queueing = false;
                    ZhiChiConfig.bottomViewtype = 2;
                    if (activity.chatType == 2) {
                        activity.loadHistory("first");
                    }
                    ZhiChiMessageBase replyMsg = (ZhiChiMessageBase) msg.obj;
                    activity.setCustomerServiceInfo(replyMsg, null);

                    activity.onCustomerConnected();
                    // isCustomerService was set to true just above, so the user timer is swapped
                    // for the service timer and sendMode becomes 302 unless the intervening calls
                    // cleared it.
                    if (activity.isCustomerService) {
                        activity.stopUserTimer();
                        activity.isTimerRunning = false;
                        activity.sendMode = 302;
                        activity.startServiceTimer(activity.handler);
                    }
                    activity.transferButton.setClickable(true);
                    // setAlpha exists only from API level 11, so older devices skip the fade
                    // reset.
                    if (Build.VERSION.SDK_INT >= 11) {
                        activity.transferButton.setAlpha(1f);
                    }

                } else if (msg.arg1 == 2) {
                    // No agent: chatType 2 hands over to handleNoAgent, while other types show the
                    // robot's name, the transfer message and the transfer button, then return to
                    // robot mode.
                    if (activity.chatType == 2) {
                        activity.handleNoAgent();
                    } else {

                        activity.setTitle(activity.initModel.getRobotName());
                        activity.showTransferMessage(activity.messageAdapter, msg);
                        Message msgNoAgent = new Message();
                        msgNoAgent.what = 604;
                        activity.handler.sendMessageDelayed(msgNoAgent, 200);
                        activity.bottomLayout.setVisibility(View.VISIBLE);
                        activity.transferButton.setVisibility(View.VISIBLE);
                        activity.transferButton.setEnabled(true);
                        activity.transferButton.setClickable(true);
                        if (Build.VERSION.SDK_INT >= 11) {
                            activity.transferButton.setAlpha(1f);
                        }
                        activity.switchToRobotMode();
                    }


                } else if (msg.arg1 == 3) {
                    activity.isCustomerService = false;
                    activity.setTitle(activity.initModel.getRobotName());
                    activity.showTransferMessage(activity.messageAdapter, msg);
                    Message msgNoAgent = new Message();
                    msgNoAgent.what = 604;
                    activity.handler.sendMessageDelayed(msgNoAgent, 200);
                    activity.bottomLayout.setVisibility(View.VISIBLE);
                    activity.transferButton.setVisibility(View.VISIBLE);
                    activity.transferButton.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= 11) {
                        activity.transferButton.setAlpha(1f);
                    }
                    activity.transferButton.setClickable(true);

                    if (activity.voicePanel.getVisibility() == View.VISIBLE) {
                        activity.hideVoicePanel();
                        activity.voiceButton.setVisibility(View.VISIBLE);
                        activity.inputLayout.setVisibility(View.VISIBLE);
                        activity.pressSayLayout.setVisibility(View.GONE);
                        activity.keyboardButton.setVisibility(View.GONE);
                    }


                } else if (msg.arg1 == 4) {
                    activity.resetTransferState();
                    activity.answerFinished = false;
                    activity.queueing = false;
                    activity.showTransferMessage(activity.messageAdapter, msg);
                    Message msgNoAgent = new Message();
                    msgNoAgent.what = 604;
                    activity.handler.sendMessageDelayed(msgNoAgent, 200);
                    activity.bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.showTransferMessage(activity.messageAdapter, msg);
                    Message msgNoAgent = new Message();
                    msgNoAgent.what = 604;
                    activity.handler.sendMessageDelayed(msgNoAgent, 200);
                    activity.bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 8:
                activity.addMessage(activity.messageAdapter, msg);
                activity.answerFinished = true;
                break;
            // Inserts an unread-count tip at index arg1, then selects count minus (noReadCount +
            // 1); with 20 items and 3 unread, position 16 is selected. noReadCount is zeroed only
            // after that selection uses it.
            case 211: {
                activity.showUnread = false;
                int position = msg.arg1;
                ZhiChiMessageBase unreadTip = (ZhiChiMessageBase) msg.obj;
                activity.insertUnreadTip(activity.messageAdapter, position, unreadTip);
                activity.messageListView.setAdapter(activity.messageAdapter);
                activity.messageListView.setSelection(activity.messageAdapter.getCount() - (ZhiChiConfig.noReadCount + 1));
                activity.messageAdapter.notifyDataSetChanged();
                ZhiChiConfig.noReadCount = 0;
                activity.unreadTipView.setVisibility(View.GONE);
                break;
            }
            case 1602:
                activity.updateSessionStatus(activity.messageAdapter, msg);
                break;
            case 2000:
                activity.showTypingTip(activity.messageAdapter, msg);
                break;
            case 1001:
                activity.addMessage(activity.messageAdapter, msg);
                break;
            // Record timer tick: recordTime is compared with maxRecordSeconds in milliseconds,
            // while obj carries the elapsed milliseconds as text.
            case 1000: {// 录音定时任务

                // Once the limit is reached, the timer and recording stop, both counters go back
                // to 0 and the too-long view replaces the recording and cancel views.
                if (activity.recordTime >= activity.maxRecordSeconds * 1000) {
                    //超过了最大录音时长
                    activity.recordTooLong = true;
                    activity.stopRecordTimer();
                    activity.recordTime = 0;
                    activity.recordHintText.setText("语音不能太长");
                    activity.tooLongView.setVisibility(View.VISIBLE);
                    activity.recordingView.setVisibility(View.GONE);
                    activity.cancelRecordView.setVisibility(View.GONE);
                    activity.stopRecording();
                    activity.pressSayButton.setPressed(false);
                    activity.recordDuration = 0;
                } else {
                    int second = Integer.parseInt(msg.obj.toString());
                    LogUtils.i("录音定时任务的时长：" + second);
                    activity.recordDuration = second;
                    // Before the countdown threshold, the label shows elapsed time on whole-second
                    // ticks, dropping the first three characters of the formatted time.
                    if (second < activity.countdownStartSeconds * 1000) {
                        if (second % 1000 == 0) {
                            activity.voiceTimeString = SobotDateUtil.getTimeShort(second);
                            activity.recordTimeText.setText(activity.voiceTimeString.substring(3) + "''");
                        }
                    } else if (second < activity.maxRecordSeconds * 1000) {
                        if (second % 1000 == 0) {
                            activity.voiceTimeString = SobotDateUtil.getTimeShort(second);
                            // Remaining whole seconds: with maxRecordSeconds 60 and second 55000,
                            // (60000 - 55000) / 1000 gives 5.
                            activity.recordTimeText.setText("倒计时："
                                    + ((activity.maxRecordSeconds * 1000 - second) / 1000));

                        }
                    } else {
                        // setText with an int uses it as a string resource id.
                        activity.recordTimeText.setText(ResourceUtils.getIdByName(activity, "string", "sobot_voiceTooLong"));

                    }
                }
                break;
            }
            case 803: {
                activity.addMessage(activity.messageAdapter, msg);
                activity.switchToRobotMode();
                break;
            }
            // Reveals the content, hides the progress view and resets the panel helper; many
            // branches post this with a delay.
            case 604: {
                activity.contentLayout.setVisibility(View.VISIBLE);
                activity.progressLayout.setVisibility(View.GONE);
                activity.panelHelper.reset();
                break;
            }
            case 800: {

                activity.addMessage(activity.messageAdapter, msg);
                LogUtils.i("客户的定时任务的时间  停止定时任务：" + activity.userTimerTime);
                break;
            }
            // Codes 800, 801 and 802 add a timer message; 802 then stops the service timer and 801
            // stops the user timer and returns to robot mode, each only while in customer-service
            // mode.
            case 802: {
                activity.addMessage(activity.messageAdapter, msg);
                LogUtils.i("客服的定时任务:" + activity.serviceTimerTime);
                if (activity.isCustomerService) {
                    activity.stopServiceTimer();
                }
                break;
            }
            case 801: {
                activity.addMessage(activity.messageAdapter, msg);
                if (activity.isCustomerService) {
                    activity.stopUserTimer();
                    activity.switchToRobotMode();
                }
                LogUtils.i("长时间没有回答  结束转为机械人聊天模式:" + activity.serviceTimerTime);

                break;
            }
            // File send result: the Bundle's "id" names the local message and the model's code is
            // parsed as an integer, so a non-numeric code throws here.
            case 611: {

                CommonModel model = (CommonModel) msg.obj;
                Bundle b = msg.getData();
                String id = b.getString("id");
                int code = Integer.parseInt(model.getCode());
                // Code 1 marks the message through notifyMessageStatus, then requeues 402 when the
                // data status is "1" and 401 otherwise; any other code marks it with status 0 and
                // posts nothing more.
                if (code == 1) {
                    activity.notifyMessageStatus(id, null, activity.handler, 1, true);
                    if (model.getData() != null && model.getData().getStatus().equals("1")) {
                        if (id != null) {
                            LogUtils.i("----文件发送成功");
                            Message mgs = activity.handler.obtainMessage();
                            mgs.what = 402;
                            mgs.obj = id;
                            activity.handler.sendMessage(mgs);
                        }
                    } else {
                        if (id != null) {
                            LogUtils.i("-----文件发送失败");
                            Message mgs = activity.handler.obtainMessage();
                            mgs.what = 401;
                            mgs.obj = id;
                            activity.handler.sendMessage(mgs);
                        }
                    }
                } else {
                    activity.notifyMessageStatus(id, null, activity.handler, 0, true);
                }
                break;
            }
            // 401, 402 and 403 set the status of the message whose id is in obj to 0, 1 or 403;
            // only 403 also passes arg1.
            case 401:
                activity.setMessageStatus(activity.messageAdapter, (String) msg.obj, 0, 0);
                break;
            case 402:
                activity.setMessageStatus(activity.messageAdapter, (String) msg.obj, 1, 0);
                break;
            case 403:
                activity.setMessageStatus(activity.messageAdapter, (String) msg.obj, 403, msg.arg1);
                break;
            // History from HistoryMessageCallback: a first load is finished here; otherwise the
            // adapter is reattached and the list positioned.
            case 600:
                activity.messageAdapter.addHistoryData((List<ZhiChiMessageBase>) msg.obj);
                if (activity.loadFlag != null && activity.loadFlag.equals("first")) {
                    LogUtils.i("666666666666666666666666666");
                    activity.finishFirstLoad();
                } else {
                    activity.messageListView.setAdapter(activity.messageAdapter);
                    if (activity.showUnread) {
                        LogUtils.i("7777777777777777777777777777");
                        // With unread messages pending, the view lands just above them, as in case
                        // 211.
                        activity.messageListView.setSelection(activity.messageAdapter.getCount() - (ZhiChiConfig.noReadCount + 1));
                    } else {
                        LogUtils.i("88888888888888888888888888888");
                        // Otherwise it selects one less than the loaded count, so 15 loaded
                        // messages select position 14.
                        activity.messageListView.setSelection(((List<ZhiChiMessageBase>) msg.obj).size() - 1);// 设置到某个位置
                    }
                }
                break;
            case 601:
                activity.addMessage(activity.messageAdapter, msg);
                activity.inputEditText.setText("");
                activity.answerFinished = true;
                break;
            case 602:
                activity.addMessage(activity.messageAdapter, msg);
                ZhiChiMessageBase sendMessage = (ZhiChiMessageBase) msg.obj;
                // For chatType other than 1, answer type "3" or "4" also brings up the transfer
                // tip.
                if (activity.chatType != 1) {
                    if (sendMessage != null && sendMessage.getAnswerType() != null) {
                        if (sendMessage.getAnswerType().equals("3") || sendMessage.getAnswerType().equals("4")) {
                            activity.showTransferTip();
                        }
                    }
                }
                Message msgNoAgent1 = new Message();
                msgNoAgent1.what = 604;
                activity.handler.sendMessageDelayed(msgNoAgent1, 200);
                activity.bottomLayout.setVisibility(View.VISIBLE);
                break;
            // Resets the press-to-talk label and recorded duration, and hides the record layout.
            case 603: {
                activity.pressSayText.setText(activity.getResources().getString(ResourceUtils.getIdByName(activity, "string", "sobot_press_say")));
                activity.recordDuration = 0;
                activity.recordLayout.setVisibility(View.GONE);
                break;
            }
        }
    }
}
