package com.xj.gamesir.sdk.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Bound service that holds one GATT connection to a gamepad. The callback writes parsed input into
 * the arrays and fields below.
 */
public class BluetoothBLeService extends Service
{
    // Log tag for this class
    static final String logTag = BluetoothBLeService.class.getSimpleName();

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string, and that would fail
     * class initialization.
     */
    public static final UUID serviceUuid = UUID.fromString(BleUuids.serviceUuid);

    public static final UUID characteristicUuid = UUID.fromString(BleUuids.handleDataUuid);

    private BluetoothManager bluetoothManager;

    // Represents the local Bluetooth adapter
    BluetoothAdapter bluetoothAdapter;

    // Used for connecting and communicating with the connected GATT server on
    // the remote device
    BluetoothGatt bluetoothGatt;

    // Characteristic carrying the gamepad's handle data
    BluetoothGattCharacteristic handleCharacteristic = null;



    // ///////////////////
    // GamePad axis and button data
    //
    //
    float[] axes = new float[8];

    /**
     * axes: 0–3 are the sticks, 4–5 the triggers (0 to 1), and 6–7 the hat x and y (-1, 0 or 1).
     * buttons: 16 entries, each 0 or 1.
     */
    int[] buttons = new int[16];

    // ///////////////////

    // Keep track of the specific connected BLE device by storing the
    // device's (hardware) address
    String deviceAddress;

    /**
     * readCharacteristic sets this to true on every call, so the read loop in the callback keeps
     * polling.
     */
    boolean continuousRead = true;

    // Keep track of the connection state
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Must succeed before connect, or connect returns false because the adapter is null. The
     * manager is cached; the adapter is fetched again on each call.
     */
    public final boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * True only means the attempt was started. The outcome arrives in onConnectionStateChange.
     */
    public final boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // We want to directly connect to the device, so we are setting the
        // autoConnect parameter to false.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        // The callback looks the device up again by this address to put its name in the
        // broadcasts.
        deviceAddress = address;
        connectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    public final List<BluetoothGattService> getServices() {
        if (bluetoothGatt == null)
            return null;
        return bluetoothGatt.getServices();
    }

    /**
     * The flag is set before the null checks, so it is true even when this returns false.
     */
    public final boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        continuousRead = true;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w("BleLogTag", "BluetoothAdapter not initialized");
            return false;
        }

        return bluetoothGatt.readCharacteristic(characteristic);
    }

    public final void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }

        bluetoothGatt.disconnect();
        bluetoothGatt = null;
    }

    private final BluetoothGattCallback gattCallback = new BleGattCallback(this);

    private String lastValue = "";

    /**
     * Reused for every input packet and emptied after each message.
     */
    StringBuilder dataBuilder = new StringBuilder();

    /**
     * Bitmask of the hat. 1 and 2 go with y -1 and +1, 4 and 8 with x -1 and +1. A diagonal
     * combines two bits.
     */
    public int direction;

    String dataString = "";

    private final IBinder binder = new LocalBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * Last packet seen by either the notification path or the read path. An identical packet is
     * dropped.
     */
    byte[] lastData = null;

    private long timestamp = 0;

    /**
     * Maps a byte 0–255 around a centre of 128, e.g. 0 gives -1.0 and 192 gives 0.5. Inputs 0–2
     * snap to -1, 254–255 to 1, and 126–130 to 0.
     */
    static float toAxis(int input) {
        float value = (input - 128.0f) / 128.0f;
        if (value < -0.98) {
            value = -1.0f;
        }

        if (value > 0.98) {
            value = 1.0f;
        }

        if (value > -0.02 && value < 0.02) {
            value = 0;
        }

        return value;
    }
}
