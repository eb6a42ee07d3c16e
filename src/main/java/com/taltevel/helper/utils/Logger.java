/*
 * Static wrappers over android.util.Log; the single-argument methods log under a fixed tag, the
 * two-argument ones under the caller's tag.
 */
package com.taltevel.helper.utils;

import android.util.Log;

/**
 * Log wrapper of the channel plugin.
 */
public class Logger {

    private static final String TAG = "LK_Platform";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, so a null never reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
