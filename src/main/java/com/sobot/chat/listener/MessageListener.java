package com.sobot.chat.listener;

/**
 * Told how many agent messages the user has not read yet.
 */
public interface MessageListener {
    void onReceiveMessage(int noReadCount);
}
