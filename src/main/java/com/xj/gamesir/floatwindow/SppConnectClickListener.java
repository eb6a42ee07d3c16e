/*
 * On click, while Bluetooth is on, toggles the SPP connection from the shared sppConnected flag:
 * it disconnects when the flag is set and otherwise connects to a paired device.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

final class SppConnectClickListener implements View.OnClickListener
{
    final FloatWindowView floatWindowView;
    private final Context context;

    SppConnectClickListener(FloatWindowView floatWindowView, Context context) {
        this.floatWindowView = floatWindowView;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // With Bluetooth off, the flag is not read and only initBluetooth is called.
        if(BluetoothInstance.getInstance().isOn())
        {
            if(FloatWindowManager.sppConnected)
                BluetoothInstance.getInstance().disConnectSPP(this.context);
            else
                BluetoothInstance.getInstance().connectToSPPFromPairedDevices(this.context);
        }
        else
            BluetoothInstance.getInstance().initBluetooth();
    }
}
