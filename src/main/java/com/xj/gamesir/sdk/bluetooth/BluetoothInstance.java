/*
 * A process-wide singleton that wraps the default BluetoothAdapter and starts each connection
 * path: classic discovery, HID connection through BluetoothStatusMonitor, SPP through
 * GamesirService or SppConnectTask, and BLE scanning that hands off to BluetoothBLeService. The
 * isConnSPP flag records which classic mode the last paired-device request chose. The
 * connectedDevices map tracks the MAC addresses that are already connected. The static adapter is
 * read when the class loads and may be null; doesBluetoothExist and initBluetooth retry the
 * lookup, but several getters use the adapter directly. GamesirLeScanCallback reads and writes
 * this object's package-visible fields.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.Toast;

import com.xj.gamesir.sdk.FoundDevice;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.GamesirUnityInput;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

public class BluetoothInstance
{

    private BluetoothInstance()
    {
        connectedDevices = new HashMap<>();
        mBound = false;
        mServiceConnection = new BleServiceConnection(this);
        bluetoothPreviouslyOn = false;
        isConnSPP = false;
        mLeScanCallback = new GamesirLeScanCallback(this);
        // forceOpenBluetooth is read only here, so it has to be set before the first getInstance
        // call.
        if (forceOpenBluetooth)
        {
            ensureBluetoothIsOn();
        }
    }

    // Converts an "AA:BB:CC:DD:EE:FF" address into its 6 raw bytes
    private byte[] BtaddrToHex(String address)
    {
        byte bytes[] = new byte[6];
        int length = address.length();
        int index = 0;
        // Each pair of hex digits sits three characters apart because of the colons. For example,
        // "0A:1B:..." reads "0A" at position 0, giving 10, then "1B" at position 3, giving 27.
        // Parsing stops after six bytes even if the string is longer.
        for (int pos = 0; pos < length && index < 6; pos += 3, index++)
        {
            bytes[index] = (byte)Integer.parseInt(address.substring(pos, pos + 2), 16);
        }

        return bytes;
    }

    private boolean ensureBluetoothIsOn()
    {
        if (!isOn())
        {
            return initBluetooth();
        } else
        {
            return true;
        }
    }

    public static BluetoothInstance getInstance()
    {
        // Created lazily on first use; every later call returns the same object.
        if (instance == null)
        {
            instance = new BluetoothInstance();
        }
        return instance;
    }

    /**
     * Returns one of the DISCOVERY_* codes. For example, restart=true during discovery cancels it
     * and returns DISCOVERY_RESTARTED. The codes reflect the branch taken, not the result of startDiscovery.
     */
    private int startDiscovery(boolean restart)
    {
        if (bluetoothAdapter == null)
        {
            return DISCOVERY_ADAPTER_NULL;
        }
        if (bluetoothAdapter.isDiscovering())
        {
            if (!restart)
            {
                return DISCOVERY_ALREADY_ONGOING;
            }
            bluetoothAdapter.cancelDiscovery();
            // restart is reused to record whether a running discovery was cancelled. With
            // restart=true and no discovery running, the result is still DISCOVERY_STARTED (2);
            // with a discovery running, it is DISCOVERY_RESTARTED (3).
            restart = true;
        } else
        {
            restart = false;
        }
        bluetoothAdapter.startDiscovery();
        return restart ? DISCOVERY_RESTARTED : DISCOVERY_STARTED;
    }

    private boolean turnOffBluetooth(boolean graceful)
    {
        if (bluetoothAdapter == null)
        {
            return true;
        }
        if (graceful)
        {
            // Graceful mode re-enables the adapter only when it is marked as previously on and is
            // now off. In that case it returns false without disabling; otherwise it falls through
            // to disable.
            if (bluetoothPreviouslyOn && !bluetoothAdapter.isEnabled())
            {
                bluetoothAdapter.enable();
                return false;
            }
        } else
        if (bluetoothAdapter.isDiscovering())
        {
            // Non-graceful mode cancels any running discovery before disabling.
            bluetoothAdapter.cancelDiscovery();
        }
        // Returns the adapter's disable result, where true means shutdown has begun.
        return bluetoothAdapter.disable();
    }

    public void autoConnectToGCM(Context context)
    {
        // Stored for GamesirLeScanCallback, which binds BluetoothBLeService with this context when
        // a matching device is found.
        mContext = context;
        if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
        {
            // Shows a short toast and skips scanning when the platform lacks the BLE feature.
            Toast.makeText(context, "\u8BE5\u8BBE\u5907\u4E0D\u652F\u6301BLE", Toast.LENGTH_SHORT).show();
            return;
        } else
        {
            scanLeDevice(context, true);
            return;
        }
    }

    public void connectToHIDFromPairedDevices(Context context)
    {
        // Clears the SPP flag so that bonds completed later take the HID path in
        // InputInterceptor.onBondedSuccess.
        setConnSPP(false);
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        if (bondedDevices.size() > 0)
        {
            Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
            while (iterator.hasNext()) 
            {
                BluetoothDevice device = iterator.next();
                if (GamesirNameFilter.isGamesirDevice(device.getName()))
                {
                    // Every matching bonded device gets a connect attempt. Unlike the SPP path,
                    // there is no connectedDevices check here.
                    connectToHid(context, new FoundDevice(device.getName(), device));
                }
            }
        }
        // Discovery is restarted however many bonded devices matched.
        forceDiscovery();
    }

    /**
     * Creates a new BluetoothStatusMonitor on the application context for each call.
     */
    public void connectToHid(Context context, FoundDevice foundDevice)
    {
        (new BluetoothStatusMonitor(context.getApplicationContext())).connect(foundDevice.getBluetoothDevice());
    }

    public void connectToSPPFromPairedDevices(Context context)
    {
        // Sets SPP mode so that bonds completed later go through startServiceConnectToSPP.
        setConnSPP(true);
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        if (bondedDevices.size() > 0)
        {
            boolean started = false;
            Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                BluetoothDevice device = iterator.next();
                if (GamesirNameFilter.isGamesirDevice(device.getName()))
                {
                    FoundDevice candidate = new FoundDevice(device.getName(), device);
                    // Skips addresses already in connectedDevices. For example, with two matching
                    // bonded controllers of which one is connected, only the other gets a service
                    // start, and discovery is not forced.
                    if (!isConnected(device.getAddress()))
                    {
                        startServiceConnectToSPP(context, candidate);
                        started = true;
                    }
                }
            } while (true);
            // Discovery runs only when no service was started: no bonded device matched, or every
            // match was already connected.
            if (!started)
            {
                forceDiscovery();
            }
        } else
        {
            forceDiscovery();
        }
    }

    public void connectToSpp(Context context, FoundDevice foundDevice)
    {
        // This UUID is the standard Serial Port Profile UUID.
        SppConnectTask task = new SppConnectTask(foundDevice, "00001101-0000-1000-8000-00805f9b34fb", context);
        // Registering the task lets forceDiscovery cancel it before restarting discovery.
        getInstance().setBTConnector(task);
        task.execute();
    }

    public void disConnectGCM(Context context)
    {
        mContext = context;
        // The disconnect is sent only while mBound is set; otherwise the call does nothing.
        if (mBound)
        {
            mBluetoothLeService.disconnect();
        }
    }

    public void disConnectSPP(Context context)
    {
        context.stopService(new Intent(context, GamesirService.class));
    }

    public boolean doesBluetoothExist()
    {
        if (bluetoothAdapter == null)
        {
            // Retries the default adapter in case the static lookup returned null.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter != null;
    }

    public int forceDiscovery()
    {
        if (getBTConnector() != null)
        {
            // Any pending SPP connect is cancelled first, then discovery restarts with
            // restart=true.
            getBTConnector().cancelConnect();
        }
        return startDiscovery(true);
    }

    public SppConnectTask getBTConnector()
    {
        return connector;
    }

    public Set<BluetoothDevice> getBondedDevices()
    {
        // Needs a non-null adapter; unlike isOn, this and the adapter getters below do no null
        // check.
        return bluetoothAdapter.getBondedDevices();
    }

    public String getDeviceAddress()
    {
        return bluetoothAdapter.getAddress();
    }

    public BluetoothDevice getDeviceByMAC(String macAddress)
    {
        return bluetoothAdapter.getRemoteDevice(macAddress);
    }

    public String getDeviceName()
    {
        return bluetoothAdapter.getName();
    }

    public FoundDevice getFoundDevice()
    {
        return foundDevice;
    }

    public boolean initBluetooth()
    {
        if (!doesBluetoothExist())
        {
            return false;
        }
        if (!bluetoothAdapter.isEnabled())
        {
            // Returns enable()'s result, which is true once turning on has started, not once the
            // adapter is ready.
            return bluetoothAdapter.enable();
        } else
        {
            return true;
        }
    }

    public boolean isConnSPP()
    {
        return isConnSPP;
    }

    public boolean isConnected(String macAddress)
    {
        // The value "1" is only a presence marker.
        return connectedDevices.get(macAddress) != null;
    }

    public boolean isDiscovering()
    {
        return bluetoothAdapter.isDiscovering();
    }

    public boolean isOn()
    {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void putDeviceToConnectedDevice(String macAddress)
    {
        // Putting a duplicate leaves the single existing entry unchanged.
        if (connectedDevices.get(macAddress) == null)
        {
            connectedDevices.put(macAddress, "1");
        }
    }

    public void removeDeviceFromConnectedDevice(String macAddress, int hash)
    {
        // Sends a 24-field all-zero state first, so inputs are released before the gamepad index
        // for this hash is freed. This happens even if the address was not tracked.
        GamesirUnityInput.message(GamesirIndex.getGamepadIndex(hash), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,");
        if (connectedDevices.get(macAddress) != null)
        {
            connectedDevices.remove(macAddress);
        }
        GamesirIndex.removeGamepadIndex(hash);
    }

    public void scanLeDevice(Context context, boolean enable)
    {
        // Each enable call schedules the timeout task on a new Timer, SCAN_PERIOD (10000 ms)
        // later, and does so before the scan starts.
        if (enable)
        {
            (new Timer()).schedule(new ScanTimeoutTask(this, context), SCAN_PERIOD);
            mScanning = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
            // This broadcast and ACTION_BLE_SCAN_STOP below are both in InputInterceptor's filter.
            context.sendBroadcast(new Intent("ACTION_BLE_SCAN_START"));
            return;
        } else
        {
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            context.sendBroadcast(new Intent("ACTION_BLE_SCAN_STOP"));
            return;
        }
    }

    public void setBTConnector(SppConnectTask task)
    {
        connector = task;
    }

    public void setConnSPP(boolean connSPP)
    {
        isConnSPP = connSPP;
    }

    public void setDeviceName(String name)
    {
        bluetoothAdapter.setName(name);
    }

    public void setFoundDevice(FoundDevice foundDevice)
    {
        this.foundDevice = foundDevice;
    }

    public int startDiscovery()
    {
        return startDiscovery(false);
    }

    public void startServiceConnectToSPP(Context context, FoundDevice foundDevice)
    {
        Intent intent = new Intent(context, GamesirService.class);
        // The device reaches GamesirService as the SPP_DEVICE extra.
        intent.putExtra("SPP_DEVICE", foundDevice);
        context.startService(intent);
    }

    public boolean stopDiscovery()
    {
        // Called only to fill in the adapter if it was null; its result is ignored.
        doesBluetoothExist();
        return bluetoothAdapter.cancelDiscovery();
    }

    public boolean turnOffBluetooth()
    {
        return turnOffBluetooth(false);
    }

    public boolean turnOffBluetoothGracefully()
    {
        return turnOffBluetooth(true);
    }

    private static BluetoothInstance instance;
    static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The codes are not declared in value order: STARTED is 2 and RESTARTED is 3.
     */
    public static final int DISCOVERY_ADAPTER_NULL = 0;
    public static final int DISCOVERY_ALREADY_ONGOING = 1;
    public static final int DISCOVERY_RESTARTED = 3;
    public static final int DISCOVERY_STARTED = 2;
    public static boolean forceOpenBluetooth = false;
    private static final long SCAN_PERIOD = 10000L;
    private SppConnectTask connector;
    Context mContext;
    BluetoothBLeService mBluetoothLeService;
    String mDeviceAddress;
    BluetoothAdapter.LeScanCallback mLeScanCallback;
    boolean mScanning;
    private FoundDevice foundDevice;
    /**
     * Used as a set of MAC addresses; the code only ever stores the value "1".
     */
    private HashMap<String, String> connectedDevices;
    boolean mBound;
    final ServiceConnection mServiceConnection;
    private boolean bluetoothPreviouslyOn;
    private boolean isConnSPP;

}
