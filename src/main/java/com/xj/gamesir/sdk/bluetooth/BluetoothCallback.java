/*
 * Declares one callback per gamepad event: the outcome of bonding, discovery, HID and SPP connect
 * and disconnect, unbonding, and the start and end of a search. Every method except the two search
 * ones names the device concerned.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What the Bluetooth broadcasts report about gamepads.
 */
public interface BluetoothCallback {
    void onBondedFailed(BluetoothDevice device);

    void onBondedSuccess(BluetoothDevice device);

    void onDeviceFound(BluetoothDevice device);

    void onHidConnected(BluetoothDevice device);

    void onHidDisConnected(BluetoothDevice device);

    void onSPPConnected(BluetoothDevice device);

    void onSPPDisConnected(BluetoothDevice device);

    void onSearchOver();

    void onSearchStart();

    void onUnBonded(BluetoothDevice device);
}
