/*
 * Routes broadcast intents by action, and the first matching branch wins. Bluetooth discovery,
 * bonding, ACL and custom SPP events go to the BluetoothCallback passed to the constructor. USB
 * attach and detach, and the custom BLE connect and scan events, update the static state and
 * status text in FloatWindowManager and then refresh its small window. Adapter on and off changes
 * are matched but ignored. The state and device extras are read up front for every intent,
 * including those that carry neither.
 */
package com.xj.gamesir.sdk.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.xj.gamesir.floatwindow.FloatWindowManager;
import com.xj.gamesir.sdk.bluetooth.BluetoothCallback;
import com.xj.gamesir.sdk.bluetooth.UsbConnectionHelper;

/**
 * 蓝牙广播接收器。
 * <p/>
 * 用于接收蓝牙相关事件。
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

  /**
   * Set once by the constructor and public, so it can be swapped later; only the discovery start,
   * found and finished branches check it for null before calling it.
   */
  public BluetoothCallback listener;

  public BluetoothBroadcastReceiver(BluetoothCallback listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Defaults to -1 when the extra is absent, so only a real adapter state change can match
    // STATE_ON or STATE_OFF.
    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
    // Null for intents with no device extra, such as discovery start and finish or the USB
    // actions; the device branches test for null before calling back.
    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
        && state == BluetoothAdapter.STATE_ON) {
      // 蓝牙已开启，不做处理
    } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
      if (listener != null) {
        listener.onSearchStart();
      }
    } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
      if (device != null && listener != null) {
        listener.onDeviceFound(device);
      }
    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
      if (listener != null) {
        listener.onSearchOver();
      }
    } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
      // Both bond states default to BOND_NONE, so a missing previous state can never match the
      // failed or unbonded transitions, which need BONDING or BONDED before.
      int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
              BluetoothDevice.BOND_NONE);
      int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
              BluetoothDevice.BOND_NONE);

      // Only named devices are reported. BONDING to BONDED is success, BONDING to NONE is failure
      // and BONDED to NONE is an unbond; other transitions, such as NONE to BONDING, produce no
      // callback.
      if (device != null && device.getName() != null) {
        //配对绑定成功
        if (bondState == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
          listener.onBondedSuccess(device);
          //配对绑定失败
        } else if (bondState == BluetoothDevice.BOND_NONE
                && prevState == BluetoothDevice.BOND_BONDING) {
          listener.onBondedFailed(device);
          //绑定解除
        } else if (bondState == BluetoothDevice.BOND_NONE
                && prevState == BluetoothDevice.BOND_BONDED) {
          listener.onUnBonded(device);
        }
      }
    } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
      if (device != null) {
        listener.onHidConnected(device);
      }
    } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
      if (device != null) {
        listener.onHidDisConnected(device);
      }
    } else if ("ACTION_SPP_CONNECTED".equals(action)) {
      if (device != null) {
        // The SPP actions are plain strings rather than platform constants, so they match only
        // intents broadcast with exactly that action text.
        listener.onSPPConnected(device);
      }
    } else if ("ACTION_SPP_DISCONNECTED".equals(action)) {
      if (device != null) {
        listener.onSPPDisConnected(device);
      }
    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
            && state == BluetoothAdapter.STATE_OFF) {
      // 蓝牙已关闭，不做处理
    } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
      // The connection is re-checked through the helper before the text is built; the text uses
      // the current deviceName, which is set only by the BLE branches here.
      UsbConnectionHelper.checkConnection(context);
      FloatWindowManager.setDeviceStatusText(FloatWindowManager.deviceName + " 已连接");
      FloatWindowManager.refreshSmallWindow();
    } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
      UsbConnectionHelper.checkConnection(context);
      FloatWindowManager.setDeviceStatusText(FloatWindowManager.deviceName + " 断开连接");
      FloatWindowManager.refreshSmallWindow();
    } else if ("ACTION_BLE_CONNECTED".equals(intent.getAction())) {
      // Set before the text updates, because the scan-stop branch below reads it to decide whether
      // to show its message.
      FloatWindowManager.gcmConnected = true;
      // Overwritten from the extra; if the extra is missing, deviceName becomes null and the
      // status text starts with "null".
      FloatWindowManager.deviceName = intent.getStringExtra("BLE_DEVICE_NAME");
      // The GCM button text offers the opposite action: "断开" (disconnect) while connected, "连接"
      // (connect) after a disconnect.
      FloatWindowManager.setGcmStatusText("断开");
      FloatWindowManager.setDeviceStatusText(FloatWindowManager.deviceName + " GCM模式连接成功");
      FloatWindowManager.refreshSmallWindow();
    } else if ("ACTION_BLE_DISCONNECTED".equals(intent.getAction())) {
      FloatWindowManager.gcmConnected = false;
      FloatWindowManager.deviceName = intent.getStringExtra("BLE_DEVICE_NAME");
      FloatWindowManager.setGcmStatusText("连接");
      FloatWindowManager.setDeviceStatusText(FloatWindowManager.deviceName + " GCM模式断开连接");
      FloatWindowManager.refreshSmallWindow();
    } else if ("ACTION_BLE_SCAN_START".equals(intent.getAction())) {
      FloatWindowManager.setDeviceStatusText("正在搜索GCM设备...");
    } else if ("ACTION_BLE_SCAN_STOP".equals(intent.getAction())) {
      // While a GCM device is connected, the end-of-scan message is suppressed so the connection
      // message stays shown.
      if (!FloatWindowManager.gcmConnected) {
        FloatWindowManager.setDeviceStatusText("搜索GCM设备结束");
      }
    }
  }

}
