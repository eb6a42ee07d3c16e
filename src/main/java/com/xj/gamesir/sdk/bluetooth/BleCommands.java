package com.xj.gamesir.sdk.bluetooth;

/**
 * Commands written to the BLE gamepad's data characteristic.
 */
public class BleCommands {
    /** Asks the pad to start sending its input reports. */
    public static byte[] startCommand = {(byte) 0xA5, 0x01};
}
