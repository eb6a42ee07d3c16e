/*
 * Returns the device maker as Android's Build.MANUFACTURER reports it.
 */
package com.sobot.chat.utils;

import android.os.Build;

public class DeviceUtils {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
