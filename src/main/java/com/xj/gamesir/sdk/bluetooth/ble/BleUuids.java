/*
 * Holds the UUID strings for the gamepad's GATT service and characteristics, plus a table giving
 * readable names to some UUIDs for logging. The strings are compared against UUID.toString output,
 * so they stay lowercase.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import java.util.HashMap;

/*
 * 
 * Gatt Services and Characteristcis UUIDs
 *  Gatt 服务 和属性UUID
 */
public final class BleUuids
{
    private static HashMap<String, String> uuidNames;

    public static String heartRateUuid = "0000fff4-0000-1000-8000-00805f9b34fb";

    public static String uuid00008002 = "00008002-0000-1000-8000-00805f9b34fb";

    public static String clientConfigUuid =  "00002902-0000-1000-8000-00805f9b34fb";

    public static String serviceUuid = "00008650-0000-1000-8000-00805f9b34fb";

    public static String unknownUuid = "00008655-0000-1000-8000-00805f9b34fb";

    public static String handleDataUuid = "00008651-0000-1000-8000-00805f9b34fb";

    public static String controlCmdUuid = "0000865f-0000-1000-8000-00805f9b34fb";

    /**
     * Returns defaultName when uuid has no entry.
     */
    public static String lookupName(String uuid, String defaultName)
    {
        // Keys are full lowercase 128-bit strings; a short form or uppercase text misses and gets
        // the default.
        String name = uuidNames.get(uuid);
        if(name == null)
        {
            name = defaultName;
        }
        return name;
    }


    /**
     * Static initializers run in textual order, so the fields above are already assigned when put
     * here; uuid00008002 and clientConfigUuid get no entry.
     */
    static
    {
        uuidNames = new HashMap<>();
        uuidNames.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access Profile");
        uuidNames.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute Profile");
        uuidNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        uuidNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        uuidNames.put(heartRateUuid, "Heart Rate Measurement");
        uuidNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");

        uuidNames.put(serviceUuid, "Gamesir_BLE Services");

        uuidNames.put(unknownUuid, "Gamesir_BLE Unkown");

        uuidNames.put(handleDataUuid, "Gamesir_BLE Handle Data");

        uuidNames.put(controlCmdUuid, "Gamesir_BLE Control CMD");
    }
}
