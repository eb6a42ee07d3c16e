package com.sobot.chat.utils;

/**
 * Chat state shared across the screens.
 */
public class ZhiChiConfig {
    /** Which bottom bar the chat shows: 1 robot, 2 human, 3 queueing (human only), 5 queueing (robot kept). */
    public static int bottomViewtype;
    /** Agent messages not read yet. */
    public static int noReadCount;
}
