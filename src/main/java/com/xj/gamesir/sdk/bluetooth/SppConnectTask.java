/*
 * Opens an RFCOMM socket to the device's service record for the given UUID on a background thread.
 * Back on the main thread, it records the device in BluetoothInstance and broadcasts
 * ACTION_SPP_CONNECTED. cancelConnect both aborts a pending attempt and tears down an established
 * link. The connected flag decides whether the disconnect bookkeeping and broadcast are due.
 * socket and connected are volatile because both threads read and write them.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.xj.gamesir.sdk.FoundDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects a gamepad over SPP (an RFCOMM socket) in the background; announces ACTION_SPP_CONNECTED, and
 * ACTION_SPP_DISCONNECTED when the connection is cancelled.
 */
public class SppConnectTask extends AsyncTask<Void, Void, Boolean> {

    private final BluetoothDevice device;
    private final String uuid;
    private final Context context;
    private volatile BluetoothSocket socket;
    private volatile boolean connected;

    public SppConnectTask(FoundDevice foundDevice, String uuid, Context context) {
        this.device = foundDevice.getBluetoothDevice();
        this.uuid = uuid;
        // The application context is kept, because only broadcasts are sent through it.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        try {
            socket = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
            // connect blocks until the link is up or fails. Closing the socket from cancelConnect
            // makes it throw into the catch below.
            socket.connect();
            return true;
        } catch (IOException e) {
            // On failure the half-open socket is closed and false means no connected state or
            // broadcast.
            close();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // Only a successful attempt that was not cancelled marks the device connected and
        // announces it.
        if (ok && !isCancelled()) {
            connected = true;
            BluetoothInstance.getInstance().putDeviceToConnectedDevice(device.getAddress());
            context.sendBroadcast(new Intent("ACTION_SPP_CONNECTED").putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    public void cancelConnect() {
        cancel(true);
        close();
        // Only a link that was announced as connected is reported as disconnected. Cancelling a
        // pending attempt sends no ACTION_SPP_DISCONNECTED.
        if (connected) {
            connected = false;
            BluetoothInstance.getInstance().removeDeviceFromConnectedDevice(device.getAddress(), device.getAddress().hashCode());
            context.sendBroadcast(new Intent("ACTION_SPP_DISCONNECTED").putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
