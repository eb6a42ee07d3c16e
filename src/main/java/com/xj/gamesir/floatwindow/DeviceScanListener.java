/*
 * Receives the device list from a Bluetooth scan and marks a device as found in the shared
 * FloatWindowManager flags when GamesirNameFilter accepts its name. It then checks for a USB
 * connection and redraws the panel's four status texts. It keeps the panel and its text views so
 * each callback can refresh them directly.
 */
package com.xj.gamesir.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.DeviceListListener;
import com.xj.gamesir.sdk.bluetooth.GamesirNameFilter;
import com.xj.gamesir.sdk.bluetooth.UsbConnectionHelper;

import java.util.ArrayList;

final class DeviceScanListener implements DeviceListListener
{
    final FloatWindowView floatWindowView;
    private final TextView hidText;
    private final TextView sppText;
    private final TextView gcmText;
    private final TextView deviceText;
    private final Context context;

    DeviceScanListener(FloatWindowView floatWindowView, TextView hidText, TextView sppText, TextView gcmText, TextView deviceText, Context context) {
        this.floatWindowView = floatWindowView;
        this.hidText = hidText;
        this.sppText = sppText;
        this.gcmText = gcmText;
        this.deviceText = deviceText;
        this.context = context;
    }

    @Override
    public final void onDeviceList(ArrayList devices) {
        // With several matches, deviceName keeps the last one's name. This loop only ever sets
        // deviceFound and never clears it.
        for(BluetoothDevice device : (ArrayList<BluetoothDevice>) devices)
        {
            if(GamesirNameFilter.isGamesirDevice(device.getName()))
            {
                FloatWindowManager.deviceFound = true;
                FloatWindowManager.deviceName = device.getName();
                this.floatWindowView.refreshStatusTexts(this.hidText, this.sppText, this.gcmText, this.deviceText);
            }
        }
        // This runs whatever the scan found, and the refresh after it draws the texts even when no
        // device matched.
        UsbConnectionHelper.checkConnection(this.context);
        this.floatWindowView.refreshStatusTexts(this.hidText, this.sppText, this.gcmText, this.deviceText);
    }
}
