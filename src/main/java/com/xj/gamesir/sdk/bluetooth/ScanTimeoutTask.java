/*
 * When the Timer fires, it checks the shared mScanning flag. Only while a scan is still running
 * does it stop it, through scanLeDevice(context, false).
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;

import java.util.TimerTask;

/**
 * Ends a BLE scan that has found nothing in time.
 */
final class ScanTimeoutTask extends TimerTask {
    private final BluetoothInstance instance;
    private final Context context;

    ScanTimeoutTask(BluetoothInstance instance, Context context) {
        this.instance = instance;
        this.context = context;
    }

    @Override
    public void run() {
        // This check keeps a scan that already ended from being stopped a second time.
        if (instance.mScanning) {
            instance.scanLeDevice(context, false);
        }
    }
}
