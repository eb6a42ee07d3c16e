/*
 * connect and setStatusListener each ask the default adapter for a HID host profile proxy. Their
 * work then runs only when the system hands the proxy over, so both return before anything
 * happens. connect calls the proxy's connect method by reflection. setStatusListener passes the
 * proxy's connected devices to the listener. createBond starts pairing on the device directly,
 * without a proxy.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;

/**
 * Bonds gamepads and connects them as HID input devices, through the system's HID host profile.
 */
public class BluetoothStatusMonitor {

    /** BluetoothProfile.HID_HOST, hidden in the public SDK. */
    private static final int HID_HOST = 4;
    private final Context context;

    public BluetoothStatusMonitor(Context context) {
        this.context = context;
    }

    public boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }

    public void connect(final BluetoothDevice device) {
        withHidHost(new HidHostTask() {
            @Override
            public void run(BluetoothProfile hidHost) throws Exception {
                // BluetoothProfile declares no connect method, so it is looked up on the proxy's
                // runtime class. A missing method or a refused call throws, and withHidHost prints
                // the exception.
                hidHost.getClass().getMethod("connect", BluetoothDevice.class).invoke(hidHost, device);
            }
        });
    }

    public void setStatusListener(final DeviceListListener listener) {
        withHidHost(new HidHostTask() {
            @Override
            public void run(BluetoothProfile hidHost) {
                // The connected devices are copied into a new ArrayList, because the listener
                // takes that type.
                listener.onDeviceList(new ArrayList<>(hidHost.getConnectedDevices()));
            }
        });
    }

    private interface HidHostTask {
        void run(BluetoothProfile hidHost) throws Exception;
    }

    private void withHidHost(final HidHostTask task) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the task is dropped, so neither the connect nor the listener
        // call ever happens.
        if (adapter == null) {
            return;
        }
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                try {
                    // Every exception from the task, including reflection failures, is only
                    // printed, never passed to the caller.
                    task.run(proxy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Losing the proxy is ignored; a task that already ran is not repeated.
            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, HID_HOST);
    }
}
