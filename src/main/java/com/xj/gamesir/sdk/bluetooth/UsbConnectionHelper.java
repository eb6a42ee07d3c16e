/*
 * Looks through the attached USB devices for one whose product name passes GamesirNameFilter. The
 * result goes into FloatWindowManager's static usbConnected and deviceName fields.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.xj.gamesir.floatwindow.FloatWindowManager;

/**
 * Whether a gamepad is plugged in over USB.
 */
public class UsbConnectionHelper {

    public static void checkConnection(Context context) {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        boolean found = false;
        if (usb != null) {
            for (UsbDevice device : usb.getDeviceList().values()) {
                if (GamesirNameFilter.isGamesirDevice(device.getProductName())) {
                    found = true;
                    // With several matches, the last one listed gives the name. With none,
                    // deviceName keeps its earlier value.
                    FloatWindowManager.deviceName = device.getProductName();
                }
            }
        }
        // This is written even when the USB service is unavailable; in that case it becomes false.
        FloatWindowManager.usbConnected = found;
    }
}
