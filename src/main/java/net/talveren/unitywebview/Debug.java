/*
 * Static helpers that write a string, int, float or boolean to Android's verbose log under one
 * fixed tag.
 */
package net.talveren.unitywebview;

import android.util.Log;

public class Debug {
    private static String TAG = "王者之剑: ";

    public static void Log(String log){
        Log.v(TAG, log);
    }
    public static void LogIn(int log){
        Log.v(TAG, String.valueOf(log));
    }
    public static void LogFloat(float log){
        Log.v(TAG, String.valueOf(log));
    }
    public static void LogBoolean(boolean log){
        Log.v(TAG, String.valueOf(log));
    }
}
