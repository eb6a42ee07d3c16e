/*
 * A started, never bound service. Each start that carries a FoundDevice under "SPP_DEVICE" asks
 * the shared BluetoothInstance to open an SPP link. Destroying the service cancels whatever
 * connector that instance holds.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xj.gamesir.sdk.FoundDevice;

/**
 * Holds the SPP connection of the gamepad given as "SPP_DEVICE"; stopping the service disconnects it.
 */
public class GamesirService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra means there is nothing to connect.
        FoundDevice device = intent == null ? null : intent.getParcelableExtra("SPP_DEVICE");
        if (device != null) {
            BluetoothInstance.getInstance().connectToSpp(this, device);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connector can be absent when no SPP connect was ever started.
        if (BluetoothInstance.getInstance().getBTConnector() != null) {
            BluetoothInstance.getInstance().getBTConnector().cancelConnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be driven by starting it.
        return null;
    }
}
