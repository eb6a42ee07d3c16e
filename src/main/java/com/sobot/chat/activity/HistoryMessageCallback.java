/*
 * Handles the server's reply to a chat-history request and writes its results straight into
 * SobotChatActivity's fields. A non-empty reply is flattened into one list, each message is filled
 * in from its embedded SDK message, and the list goes to the activity's handler as message 600 for
 * display. A null or empty reply instead puts a no-more-records reminder at the top and turns off
 * pull-to-refresh. The loadType given at construction decides whether a first load is finished or
 * a refresh indicator is stopped.
 */
package com.sobot.chat.activity;

import android.os.Message;

import com.sobot.chat.api.ResultCallback;
import com.sobot.chat.api.model.ZhiChiHistoryMessage;
import com.sobot.chat.api.model.ZhiChiHistoryMessageBase;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.api.model.ZhiChiReplyAnswer;

import java.util.ArrayList;
import java.util.List;

class HistoryMessageCallback implements ResultCallback<ZhiChiHistoryMessage> {
    final SobotChatActivity activity;
    /**
     * Compared against "first" and "onRefresh" below; null or any other value skips both endings.
     */
    final String loadType;

    HistoryMessageCallback(SobotChatActivity activity, String loadType) {
        this.activity = activity;
        this.loadType = loadType;
    }

    @Override
    public void onSuccess(ZhiChiHistoryMessage t) {
        // Set before any parsing, so it is already true if the code below throws.
        activity.historyFinished = true;
        if (t != null) {
            List<ZhiChiHistoryMessageBase> content = t.getData();
            List<ZhiChiMessageBase> msgList = new ArrayList<ZhiChiMessageBase>();
            if (content != null && content.size() > 0) {
                // If every block turns out to hold no messages, nothing is posted, yet this flag
                // stays true.
                activity.hasMoreHistory = true;
                for (int i = 0; i < content.size(); i++) {

                    List<ZhiChiMessageBase> mList = content.get(i).getContent();
                    for (ZhiChiMessageBase msg : mList) {
                        msg.setSugguestionsFontColor(1);
                        if (msg.getSdkMsg() != null) {
                            ZhiChiReplyAnswer answer = msg.getSdkMsg().getAnswer();
                            if (answer != null && answer.getMsgType() == null) {
                                answer.setMsgType("0");
                            }
                            // Sender type 1 gets the robot's logo, and the robot's name when none
                            // came with the message; a non-numeric sender type makes parseInt
                            // throw out of onSuccess.
                            if (1 == Integer.parseInt(msg.getSenderType())) {
                                msg.setSenderName(msg.getSenderName() == null ? activity.initModel.getRobotName()
                                        : msg.getSenderName());
                                msg.setSenderFace(activity.initModel.getRobotLogo());
                            }

                            // The answer, suggestions, stripe and answer type are copied from the
                            // embedded SDK message onto the message that goes into the list.
                            msg.setAnswer(answer);
                            msg.setSugguestions(msg.getSdkMsg().getSugguestions());
                            msg.setStripe(msg.getSdkMsg().getStripe());
                            msg.setAnswerType(msg.getSdkMsg().getAnswerType());

                        }

                    }
                    msgList.addAll(mList);
                }
                if (msgList.size() > 0) {
                    activity.firstMessageTime = msgList.get(0).getT();
                    Message handlerMsg = new Message();
                    // SobotChatMessageHandler case 600 reads obj as this list; arg1 carries its
                    // size.
                    handlerMsg.what = 600;
                    handlerMsg.obj = msgList;
                    handlerMsg.arg1 = msgList.size();// 传入条数
                    activity.handler.sendMessage(handlerMsg);
                }
            } else {
                //已无更多记录
                activity.hasMoreHistory = false;
            }
        } else {
            activity.hasMoreHistory = false;
        }
        // Reached for a null or empty reply: a reminder with sender type "7" and remind type 6 is
        // added at the top, the list scrolls to it, and pull-to-refresh is switched off.
        if (!activity.hasMoreHistory) {
            ZhiChiMessageBase tmpData = new ZhiChiMessageBase();
            tmpData.setSenderType("7");
            ZhiChiReplyAnswer answer = new ZhiChiReplyAnswer();
            answer.setHasGreyBackColor(false);
            answer.setRemindType(6);
            answer.setMsg("已无更多记录");

            tmpData.setAnswer(answer);
            tmpData.setReconnectCustom(false);
            activity.addTopMessage(activity.messageAdapter, tmpData);
            // Posted through the handler, so the selection runs on a later pass of its queue,
            // after addTopMessage has returned.
            activity.handler.post(new Runnable() {
                public void run() {
                    activity.messageListView.setSelection(0);
                }
            });
            activity.messageListView.setPullRefreshEnable(false);
            // With data, handler case 600 finishes a first load when loadFlag is "first"; here it
            // is finished only when chatType is not 2.
            if (loadType != null && loadType.equals("first")
                    && activity.chatType != 2) {
                activity.finishFirstLoad();

            }
        }
        if (loadType != null && loadType.equals("onRefresh")) {
            activity.stopRefreshing();
        }
    }

    @Override
    public void onFailure(Exception tr, String strMsg) {
        // The first load is still finished, and the refresh indicator is stopped whatever loadType
        // is.
        activity.historyFinished = true;
        if (loadType != null && loadType.equals("first")) {
            activity.finishFirstLoad();
        }
        activity.stopRefreshing();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }
}
