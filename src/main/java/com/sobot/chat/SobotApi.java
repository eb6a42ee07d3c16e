/*
 * Static entry point that starts SobotChatActivity with the given Information as the "info" extra.
 * It also holds one process-wide MessageListener, which the chat activity calls when an agent
 * message arrives while the chat is paused.
 */
package com.sobot.chat;

import android.content.Context;
import android.content.Intent;

import com.sobot.chat.activity.SobotChatActivity;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.listener.MessageListener;

/**
 * Opens the customer-service chat.
 */
public class SobotApi {

    private static MessageListener messageListener;

    public static void startSobotChat(Context context, Information info) {
        Intent intent = new Intent(context, SobotChatActivity.class).putExtra("info", info);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static MessageListener getMessageListener() {
        return messageListener;
    }
}
