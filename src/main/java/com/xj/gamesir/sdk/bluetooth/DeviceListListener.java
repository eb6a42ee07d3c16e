package com.xj.gamesir.sdk.bluetooth;

import java.util.ArrayList;

/**
 * Receives the Bluetooth devices connected as HID input devices.
 */
public interface DeviceListListener {
    void onDeviceList(ArrayList devices);
}
