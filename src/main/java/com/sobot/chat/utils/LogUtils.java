/*
 * Writes info and error lines to Android's log under one tag. String.valueOf turns a null message
 * into the text "null".
 */
package com.sobot.chat.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "sobot_chat";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable error) {
        Log.e(TAG, String.valueOf(msg), error);
    }
}
