package com.xj.gamesir.sdk.bluetooth;

import android.text.TextUtils;

/**
 * Tells the gamepads by their name.
 */
public class GamesirNameFilter {
    public static boolean isGamesirDevice(String name) {
        return !TextUtils.isEmpty(name) && name.toLowerCase().contains("gamesir");
    }
}
