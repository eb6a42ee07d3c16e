/*
 * Receives BLE scan results for BluetoothInstance. On the first device whose name contains
 * "gamesir" in any letter case, it stops the scan and records the device's address on the shared
 * instance. It then binds BluetoothBLeService, or asks an existing service to connect.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

final class GamesirLeScanCallback implements BluetoothAdapter.LeScanCallback {

    final BluetoothInstance instance;

    GamesirLeScanCallback(BluetoothInstance bluetoothInstance) {
        this.instance = bluetoothInstance;
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // Results with no address are dropped.
        if (TextUtils.isEmpty(bluetoothDevice.getAddress())) {
            return;
        }
        if (!TextUtils.isEmpty(bluetoothDevice.getName()) && bluetoothDevice.getName().toLowerCase().contains("gamesir")) {
            // Stops the scan at the first match, so later matching devices from the same scan are
            // ignored.
            BluetoothInstance.bluetoothAdapter.stopLeScan(this);
            this.instance.mDeviceAddress = bluetoothDevice.getAddress();
            if (this.instance.mBluetoothLeService == null) {
                // mContext must already be set, which autoConnectToGCM does.
                this.instance.mContext.bindService(new Intent(this.instance.mContext, BluetoothBLeService.class), this.instance.mServiceConnection, Context.BIND_AUTO_CREATE);
            } else if (this.instance.mDeviceAddress != null) {
                // Reached only when the service already exists. The address was just set from a
                // non-empty value, so the null check passes.
                this.instance.mBluetoothLeService.connect(this.instance.mDeviceAddress);
            }
        }
    }
}
