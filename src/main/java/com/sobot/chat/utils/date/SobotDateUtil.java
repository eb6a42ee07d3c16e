package com.sobot.chat.utils.date;

public class SobotDateUtil {
    /** A duration in ms as "mm:ss"; 5000 gives "00:05". */
    public static String getTimeShort(int ms) {
        int seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
