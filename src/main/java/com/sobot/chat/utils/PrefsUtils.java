/*
 * Reads and writes strings in the same private preferences file that SharedPreferencesUtil writes;
 * getString returns defaultValue when the key is absent.
 */
package com.sobot.chat.utils;

import android.content.Context;

public class PrefsUtils {
    public static void saveString(Context context, String key, String value) {
        SharedPreferencesUtil.saveData(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(SharedPreferencesUtil.FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
