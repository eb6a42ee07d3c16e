/*
 * Converts dp to pixels by screen density; at density 2, 10dp gives 20px.
 */
package com.sobot.chat.utils;

import android.content.Context;

public class ScreenUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
