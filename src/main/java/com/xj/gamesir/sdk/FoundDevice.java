/*
 * Pairs a display name with a BluetoothDevice and flattens both into a Parcel, name first, then
 * the device.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gamepad found over Bluetooth: its name and device. Parcelable, so it can travel to GamesirService.
 */
public class FoundDevice implements Parcelable {

    private final String name;
    private final BluetoothDevice device;

    public FoundDevice(String name, BluetoothDevice device) {
        this.name = name;
        this.device = device;
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel reads in this same order, so the two sides must change together.
        out.writeString(name);
        out.writeParcelable(device, flags);
    }

    public static final Creator<FoundDevice> CREATOR = new Creator<FoundDevice>() {
        @Override
        public FoundDevice createFromParcel(Parcel in) {
            // The device is read with BluetoothDevice's class loader so the Parcel can rebuild it.
            return new FoundDevice(in.readString(), in.readParcelable(BluetoothDevice.class.getClassLoader()));
        }

        @Override
        public FoundDevice[] newArray(int size) {
            return new FoundDevice[size];
        }
    };
}
