/*
 * Binding callback for the BLE service. When a LocalBinder arrives, it stores the service on the
 * shared BluetoothInstance, initializes it and connects to that instance's mDeviceAddress. Losing
 * the service clears the stored service and the mBound flag.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xj.gamesir.sdk.bluetooth.ble.LocalBinder;

/**
 * Connects the scanned BLE gamepad once the BLE service is bound.
 */
final class BleServiceConnection implements ServiceConnection {
    private final BluetoothInstance instance;

    BleServiceConnection(BluetoothInstance instance) {
        this.instance = instance;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Any other kind of binder leaves the instance untouched and unbound.
        if (!(binder instanceof LocalBinder)) {
            return;
        }
        instance.mBluetoothLeService = ((LocalBinder) binder).getService();
        // If initialize fails, the service stays stored, but mBound stays false and no connect is
        // tried.
        if (!instance.mBluetoothLeService.initialize()) {
            return;
        }
        instance.mBound = true;
        // mDeviceAddress must already be set before binding starts, since it is read only here.
        instance.mBluetoothLeService.connect(instance.mDeviceAddress);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        instance.mBluetoothLeService = null;
        instance.mBound = false;
    }
}
