/*
 * Receives a device list, and for every device whose name passes the Gamesir filter sets
 * FloatWindowManager's found flag and name, then redraws the icon.
 */
package com.xj.gamesir.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xj.gamesir.sdk.bluetooth.DeviceListListener;
import com.xj.gamesir.sdk.bluetooth.GamesirNameFilter;

import java.util.ArrayList;

/**
 * Marks a connected HID gamepad and shows it in the floating icon.
 */
final class IconStatusListener implements DeviceListListener {
    private final FloatIconView iconView;

    IconStatusListener(FloatIconView iconView, Context context) {
        this.iconView = iconView;
    }

    @Override
    public void onDeviceList(ArrayList devices) {
        for (BluetoothDevice device : (ArrayList<BluetoothDevice>) devices) {
            if (GamesirNameFilter.isGamesirDevice(device.getName())) {
                // The flag is only ever set here, never cleared; with several matches, the last
                // one's name is kept.
                FloatWindowManager.deviceFound = true;
                FloatWindowManager.deviceName = device.getName();
            }
        }
        iconView.refreshIcon();
    }
}
