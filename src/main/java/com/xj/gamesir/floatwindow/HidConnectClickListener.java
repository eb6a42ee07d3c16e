package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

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
        // With Bluetooth off, a tap only starts initialisation. The user must tap again to connect
        // to a paired HID device.
        if(com.xj.gamesir.sdk.bluetooth.BluetoothInstance.getInstance().isOn())
            com.xj.gamesir.sdk.bluetooth.BluetoothInstance.getInstance().connectToHIDFromPairedDevices(this.context);
        else
            com.xj.gamesir.sdk.bluetooth.BluetoothInstance.getInstance().initBluetooth();
    }
}
