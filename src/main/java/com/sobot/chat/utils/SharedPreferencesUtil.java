/*
 * Stores values in the one private preferences file named by FILE, which PrefsUtils also reads.
 */
package com.sobot.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat's stored values, in one preferences file.
 */
public class SharedPreferencesUtil {
    static final String FILE = "sobot_chat";

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        // An Integer is stored as an int and anything else as its toString text. A null value
        // removes the key, and apply writes it asynchronously.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
