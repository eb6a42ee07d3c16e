/*
 * Links Bluetooth connection events to the floating window UI and drives pairing and connection
 * for controllers whose names pass GamesirNameFilter. The constructor builds the broadcast
 * receiver and an IntentFilter of system USB and Bluetooth actions plus the SDK's own SPP and BLE
 * actions. onStart registers the receiver and OnDestory unregisters it, so they must be called in
 * that order. The receiver calls back into the BluetoothCallback methods, which either move
 * pairing forward (found, bond, connect) or update static FloatWindowManager state and refresh its
 * view. startFolatWindow and stopFolatWindow bind and unbind FloatWindowService, whose binder
 * supplies the service used by openWindow and closeWindow.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xj.gamesir.floatwindow.FloatWindowService;
import com.xj.gamesir.floatwindow.FloatWindowFlags;
import com.xj.gamesir.floatwindow.FloatWindowManager;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirNameFilter;
import com.xj.gamesir.sdk.bluetooth.BluetoothStatusMonitor;
import com.xj.gamesir.sdk.bluetooth.BluetoothCallback;
import com.xj.gamesir.sdk.receiver.BluetoothBroadcastReceiver;

public class InputInterceptor
    implements BluetoothCallback
{

    public InputInterceptor(Context context)
    {
        // Stays false until a bind succeeds, so stopFolatWindow will not unbind before then.
        isConnected = false;
        conn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder)
            {
                // The cast assumes the binder comes from FloatWindowService. bindService stays
                // null until this runs, so openWindow and closeWindow do nothing until the service
                // is connected.
                bindService = ((FloatWindowService.WindowManagerBinder)binder).getService();
                isConnected = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
            }
        };
        mContext = context;
        // Creates the BluetoothInstance singleton now, so forceOpenBluetooth must already be set
        // if Bluetooth should be switched on during that construction.
        BluetoothInstance.getInstance();
        hidConnectUtil = new BluetoothStatusMonitor(mContext.getApplicationContext());
        // The receiver is given this object as the target of its callbacks.
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.FOUND");
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        // These custom actions are sent by the SDK itself; for example,
        // BluetoothInstance.scanLeDevice broadcasts ACTION_BLE_SCAN_START and
        // ACTION_BLE_SCAN_STOP.
        intentFilter.addAction("ACTION_SPP_CONNECTED");
        intentFilter.addAction("ACTION_SPP_DISCONNECTED");
        intentFilter.addAction("ACTION_BLE_CONNECTED");
        intentFilter.addAction("ACTION_BLE_DISCONNECTED");
        intentFilter.addAction("ACTION_BLE_SCAN_START");
        intentFilter.addAction("ACTION_BLE_SCAN_STOP");
    }

    private void registerReceiver()
    {
        mContext.registerReceiver(bluetoothBroadcastReceiver, intentFilter);
    }

    public void OnDestory()
    {
        // Android throws IllegalArgumentException here if onStart has not registered the receiver
        // first, or if this is called a second time.
        mContext.unregisterReceiver(bluetoothBroadcastReceiver);
    }

    public void closeWindow()
    {
        if (bindService != null)
        {
            bindService.hideWindow();
        }
    }

    @Override
    public void onBondedFailed(BluetoothDevice device)
    {
        // Devices whose names do not pass the filter are ignored here and in every callback below
        // that checks the name.
        if (GamesirNameFilter.isGamesirDevice(device.getName()))
        {
            FloatWindowManager.showMessage(device.getName() + " \u7ED1\u5B9A\u5931\u8D25");
        }
    }

    @Override
    public void onBondedSuccess(BluetoothDevice device)
    {
        if (GamesirNameFilter.isGamesirDevice(device.getName()))
        {
            StateEvent stateEvent = new StateEvent();
            // The StateEvent is built locally, and only its FoundDevice is passed on to the
            // connect call.
            stateEvent.setState(4);
            stateEvent.setFoundDevice(new FoundDevice(device.getName(), device));
            // The mode flag is set to true by connectToSPPFromPairedDevices and to false by
            // connectToHIDFromPairedDevices. A bond that completes later therefore follows
            // whichever mode was last requested.
            if (BluetoothInstance.getInstance().isConnSPP())
            {
                BluetoothInstance.getInstance().startServiceConnectToSPP(mContext, stateEvent.getFoundDevice());
                return;
            } else
            {
                BluetoothInstance.getInstance().connectToHid(mContext, stateEvent.getFoundDevice());
                return;
            }
        } else
        {
            return;
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device)
    {
        if (GamesirNameFilter.isGamesirDevice(device.getName()))
        {
            FloatWindowManager.showMessage("\u53D1\u73B0\u8BBE\u5907 " + device.getName());
            // Not paired yet: start pairing
            if (BluetoothDevice.BOND_NONE == device.getBondState())
            {
                FloatWindowManager.showMessage(device.getName() + " \u6B63\u5728\u7ED1\u5B9A...");
                hidConnectUtil.createBond(device);
                return;
            }
            // A device whose state is BOND_BONDING fails both checks, so it only gets the found
            // message.
            if (BluetoothDevice.BOND_BONDED == device.getBondState())
            {
                FloatWindowManager.showMessage(device.getName() + " \u7ED1\u5B9A\u6210\u529F");
                // A device that is already paired skips createBond and goes straight to the SPP or
                // HID connect path.
                onBondedSuccess(device);
                return;
            }
        }
    }

    @Override
    public void onHidConnected(BluetoothDevice device)
    {
        if (GamesirNameFilter.isGamesirDevice(device.getName()))
        {
            // The static flags are set before updateView so the redraw shows the new state. The
            // disconnect and SPP handlers below keep the same order.
            FloatWindowManager.deviceFound = true;
            FloatWindowManager.deviceName = device.getName();
            FloatWindowManager.setHidButtonText("\u8FDE\u63A5\u6210\u529F");
            FloatWindowManager.showMessage(device.getName() + " HID\u6A21\u5F0F\u8FDE\u63A5\u6210\u529F");
            FloatWindowManager.updateView();
        }
    }

    @Override
    public void onHidDisConnected(BluetoothDevice device)
    {
        if (GamesirNameFilter.isGamesirDevice(device.getName()))
        {
            FloatWindowManager.showMessage(device.getName() + " HID\u6A21\u5F0F\u65AD\u5F00\u8FDE\u63A5");
            FloatWindowManager.deviceFound = false;
            FloatWindowManager.deviceName = device.getName();
            FloatWindowManager.setHidButtonText("\u8FDE\u63A5");
            FloatWindowManager.updateView();
        }
    }

    @Override
    public void onSPPConnected(BluetoothDevice device)
    {
        if (GamesirNameFilter.isGamesirDevice(device.getName()))
        {
            FloatWindowManager.showMessage(device.getName() + " SPP\u6A21\u5F0F\u8FDE\u63A5\u6210\u529F");
            FloatWindowManager.sppConnected = true;
            FloatWindowManager.deviceName = device.getName();
            FloatWindowManager.setSppButtonText("\u65AD\u5F00");
            FloatWindowManager.updateView();
        }
    }

    @Override
    public void onSPPDisConnected(BluetoothDevice device)
    {
        if (GamesirNameFilter.isGamesirDevice(device.getName()))
        {
            FloatWindowManager.showMessage(device.getName() + " SPP\u6A21\u5F0F\u65AD\u5F00\u8FDE\u63A5");
            FloatWindowManager.sppConnected = false;
            FloatWindowManager.deviceName = device.getName();
            FloatWindowManager.setSppButtonText("\u8FDE\u63A5");
            FloatWindowManager.updateView();
        }
    }

    @Override
    public void onSearchOver()
    {
        FloatWindowManager.showMessage("\u641C\u7D22\u8BBE\u5907\u7ED3\u675F...");
    }

    @Override
    public void onSearchStart()
    {
        FloatWindowManager.showMessage("\u641C\u7D22\u8BBE\u5907\u5F00\u59CB...");
    }

    public void onStart()
    {
        registerReceiver();
    }

    @Override
    public void onUnBonded(BluetoothDevice device)
    {
        if (GamesirNameFilter.isGamesirDevice(device.getName()))
        {
            FloatWindowManager.showMessage(device.getName() + " \u89E3\u7ED1\u6210\u529F");
        }
    }

    public void openWindow()
    {
        if (bindService != null)
        {
            bindService.showWindow();
        }
    }

    public void setHiddenConnectIcon()
    {
        // Only delegates to FloatWindowFlags; nothing is stored on this object.
        FloatWindowFlags.disable();
    }

    public void setIconLocation(int location)
    {
        // Stored in a static field, so the value is shared by every interceptor.
        FloatWindowFlags.iconLocation = location;
    }

    public void startFolatWindow(Context context)
    {
        // bindService returns true as soon as binding starts, before onServiceConnected runs. A
        // false return leaves isConnected false, so stopFolatWindow will not try to unbind.
        isConnected = context.bindService(new Intent(context, FloatWindowService.class), conn, Context.BIND_AUTO_CREATE);
    }

    public void stopFolatWindow(Context context)
    {
        if (isConnected)
        {
            // Unbinds with the same ServiceConnection that was bound. Clearing the flag makes a
            // second call do nothing.
            context.unbindService(conn);
            isConnected = false;
        }
    }

    public Context mContext;
    private BluetoothBroadcastReceiver bluetoothBroadcastReceiver;
    /**
     * Null until onServiceConnected fires.
     */
    public FloatWindowService bindService;
    private BluetoothStatusMonitor hidConnectUtil;
    private IntentFilter intentFilter;
    /**
     * True from a successful bindService call until stopFolatWindow clears it.
     */
    boolean isConnected;
    private ServiceConnection conn;

}
