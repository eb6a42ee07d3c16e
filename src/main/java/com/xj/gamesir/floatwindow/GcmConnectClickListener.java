/*
 * On click, toggles the GCM connection from the shared gcmConnected flag: it disconnects when the
 * flag is set and otherwise starts an automatic connect. Unlike the HID and SPP listeners, it does
 * not check whether Bluetooth is on first.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

final class GcmConnectClickListener implements View.OnClickListener
{
    final FloatWindowView floatWindowView;
    private final Context context;

    GcmConnectClickListener(FloatWindowView floatWindowView, Context context) {
        this.floatWindowView = floatWindowView;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        if(FloatWindowManager.gcmConnected)
            BluetoothInstance.getInstance().disConnectGCM(this.context);
        else
            BluetoothInstance.getInstance().autoConnectToGCM(this.context);
    }
}
