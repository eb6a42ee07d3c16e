/*
 * On click, connects to a HID device from the paired list when Bluetooth is on, and otherwise only
 * calls initBluetooth. It reads no connection flag, so it always takes the connect path.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

final class HidConnectClickListener implements View.OnClickListener
{
    final FloatWindowView floatWindowView;
    private final Context context;

    HidConnectClickListener(FloatWindowView floatWindowView, Context context) {
        this.floatWindowView = floatWindowView;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        if(BluetoothInstance.getInstance().isOn())
            BluetoothInstance.getInstance().connectToHIDFromPairedDevices(this.context);
        else
            BluetoothInstance.getInstance().initBluetooth();
    }
}
