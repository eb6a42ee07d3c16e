package com.xj.gamesir.sdk.bluetooth.ble;

import android.os.Binder;

/**
 * Hands the bound BLE service to its client in this process.
 */
public class LocalBinder extends Binder {
    private final BluetoothBLeService service;

    LocalBinder(BluetoothBLeService service) {
        this.service = service;
    }

    public BluetoothBLeService getService() {
        return service;
    }
}
