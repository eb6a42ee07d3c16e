/*
 * Exercises the Gamesir gamepad layer end to end under Robolectric. InputInterceptor starts a
 * floating icon window, and tapping the icon opens a panel. Bluetooth, BLE, SPP and USB events
 * then update the panel's texts, the icon's colour and the input messages sent to UnityPlayer.
 * FloatWindowManager and BluetoothInstance keep their state in static fields, so setUp clears
 * those fields by reflection and rebuilds the game activity before every test; without that,
 * windows, flags or the adapter from one test would leak into the next. Panel rows are found by
 * the ids 10001 to 10004, and a row is pressed by clicking the parent of its text.
 */
package com.xj.gamesir.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.xj.gamesir.floatwindow.FloatIconView;
import com.xj.gamesir.floatwindow.FloatWindowFlags;
import com.xj.gamesir.floatwindow.FloatWindowManager;
import com.xj.gamesir.floatwindow.FloatWindowView;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamepadTest {

    /** The system's HID host profile, as the host hands it out. */
    public static class HidHost implements BluetoothProfile {
        /**
         * Holds the devices passed to connect, in call order; tests read it to see which pads were
         * connected as HID.
         */
        public final List<BluetoothDevice> connected = new ArrayList<>();

        /**
         * Always reports success and records the device, so a test can assert the exact list of
         * connected pads.
         */
        public boolean connect(BluetoothDevice device) {
            connected.add(device);
            return true;
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return connected;
        }

        /**
         * Ignores the requested states and returns every recorded device.
         */
        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            return connected;
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        @Override
        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        @Override
        public void onServiceConnected(android.os.IBinder service) {
        }

        @Override
        public void onServiceDisconnected() {
        }
    }

    private Activity game;
    private InputInterceptor input;
    private BluetoothAdapter adapter;
    private final HidHost hidHost = new HidHost();

    /**
     * Writes a static field whatever its visibility; a null target only works for static fields,
     * and getDeclaredField looks only at the owner class itself, not its superclasses.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Drops any views, layout params and window manager left from an earlier test, so the next
        // start creates them afresh.
        for (String view : new String[]{"smallView", "bigView", "smallParams", "bigParams", "windowManager"}) {
            set(FloatWindowManager.class, view, null);
        }
        FloatWindowManager.gcmConnected = FloatWindowManager.sppConnected = FloatWindowManager.deviceFound = FloatWindowManager.usbConnected = false;
        FloatWindowFlags.enabled = true;
        // Clearing the singleton and injecting the shadowed default adapter makes
        // BluetoothInstance build its state against this test's adapter.
        adapter = BluetoothAdapter.getDefaultAdapter();
        set(BluetoothInstance.class, "instance", null);
        set(BluetoothInstance.class, "bluetoothAdapter", adapter);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        // Hands hidHost out for profile id 4, so code that asks the adapter for that profile proxy
        // gets this recorder.
        shadowOf(adapter).setProfileProxy(4, hidHost);
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        input = new InputInterceptor(game);
        input.onStart();
        // Waits until the icon window exists, because every test starts by reading it.
        input.startFolatWindow(game);
        Ui.waitFor(FloatWindowManager::isWindowShown);
    }

    @After
    public void tearDown() {
        input.stopFolatWindow(game);
        // Runs the tasks that the stop posted, so nothing spills into the next test.
        ShadowLooper.idleMainLooper();
    }

    private List<View> windows() {
        // The shadowed window manager lists the views added to it in order; that list is how the
        // floating windows are found.
        ShadowWindowManagerImpl manager = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    /**
     * Returns the first added window of the given type, or null when none is shown.
     */
    private View window(Class<?> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the floating icon and returns the panel it opens. */
    private View openPanel() {
        View icon = window(FloatIconView.class);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag; the panel is
        // taken to be the newest window, and id 10003 confirms it.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        View panel = windows().get(windows().size() - 1);
        assertNotNull(panel.findViewById(10003));
        return panel;
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private int iconColor() {
        FloatIconView icon = (FloatIconView) window(FloatIconView.class);
        // Samples the centre pixel of the icon's image; its colour is how the tests check
        // connection state.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) icon.getChildAt(0)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private BluetoothDevice pad(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void broadcast(Intent intent) {
        // Idling after sending lets registered receivers run before the assertions read the panel.
        game.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFloatingIconOpensThePanelAndFollowsTheGamesCalls() throws Exception {
        // The icon is grey before any pad connects.
        assertEquals(Color.rgb(136, 136, 136), iconColor());
        View panel = openPanel();
        // Opening the panel removes the icon window.
        assertEquals(null, window(FloatIconView.class));
        input.closeWindow();
        ShadowLooper.idleMainLooper();
        assertFalse(FloatWindowManager.isWindowShown());
        // After closeWindow hides the panel, a timer shows the icon again without any further
        // call.
        Ui.waitFor(FloatWindowManager::isWindowShown);
        assertNotNull("the timer shows the icon again", window(FloatIconView.class));

        // With the connect icon hidden, the timer no longer brings the window back, and only
        // openWindow shows it.
        input.setHiddenConnectIcon();
        input.closeWindow();
        ShadowLooper.idleMainLooper();
        Thread.sleep(1500); // the window timer ticks on real time
        ShadowLooper.idleMainLooper();
        assertFalse(FloatWindowManager.isWindowShown());
        input.openWindow();
        ShadowLooper.idleMainLooper();
        assertTrue(FloatWindowManager.isWindowShown());

        input.stopFolatWindow(game);
        ShadowLooper.idleMainLooper();
        assertFalse(FloatWindowManager.isWindowShown());
    }

    @Test
    public void broadcastsUpdateThePanelAndTheIcon() throws Exception {
        View panel = openPanel();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals("搜索设备开始...", text(panel, 10003));
        BluetoothDevice pad = pad("00:11:22:33:44:55", "Gamesir-G3s");
        // An ACL link from a device named Gamesir-G3s fills rows 10001 and 10003.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        assertEquals("连接成功", text(panel, 10001));
        assertEquals("Gamesir-G3s HID模式已连接", text(panel, 10003));
        broadcast(new Intent("ACTION_SPP_CONNECTED").putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        assertEquals("断开", text(panel, 10002));
        broadcast(new Intent("ACTION_BLE_CONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G4"));
        assertEquals("断开", text(panel, 10004));
        assertEquals("Gamesir-G4 GCM模式连接成功", text(panel, 10003));
        // A second ACL link from a device whose name is not a Gamesir one leaves the status line
        // at the GCM text.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                pad("00:11:22:33:44:66", "Some Headset")));
        assertEquals("Gamesir-G4 GCM模式连接成功", text(panel, 10003));

        broadcast(new Intent("ACTION_BLE_DISCONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G4"));
        assertEquals("连接", text(panel, 10004));
        // After OnDestory, the discovery-finished broadcast does not change row 10003, which still
        // shows the GCM disconnect text.
        input.OnDestory();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("Gamesir-G4 GCM模式断开连接", text(panel, 10003));
        // onStart is called again and the 隐藏 row is pressed; the icon stays green because the HID
        // pad from the ACL broadcast still counts as connected.
        input.onStart();
        ((View) Ui.findText(panel, "隐藏").getParent()).performClick();
        assertEquals("the HID pad still shows on the icon", Color.rgb(46, 158, 79), iconColor());
    }

    @Test
    public void aFoundGamepadIsBondedThenConnectedAsHid() {
        // Row 10001 starts discovery. A found pad with no bond is bonded first, and
        // setCreatedBond(true) makes that createBond call succeed.
        View panel = openPanel();
        ((View) panel.findViewById(10001).getParent()).performClick();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice pad = pad("00:11:22:33:44:77", "Gamesir-G3s");
        shadowOf(pad).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(pad).setCreatedBond(true);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        assertEquals("Gamesir-G3s 正在绑定...", text(panel, 10003));
        // Only the change from BONDING to BONDED should lead to hidHost.connect, called once with
        // this pad.
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertEquals(Collections.singletonList(pad), hidHost.connected);
    }

    @Test
    public void sppConnectsThroughTheServiceAndDisconnectsWithAReleasedState() {
        View panel = openPanel();
        BluetoothDevice pad = pad("00:11:22:33:44:88", "Gamesir-G3s");
        // The pad must be bonded for the SPP row to pick it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
        ((View) panel.findViewById(10002).getParent()).performClick();
        Intent start;
        // Other services may be started first, so started intents are drained until the one for
        // GamesirService appears.
        do {
            start = shadowOf(game.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(GamesirService.class.getName()));
        // Robolectric does not run started services by itself, so the test builds GamesirService
        // from the captured intent and delivers the start command.
        ServiceController<GamesirService> service = Robolectric.buildService(GamesirService.class, start).create().startCommand(0, 1);
        Ui.waitFor(() -> FloatWindowManager.sppConnected);
        assertEquals("断开", text(panel, 10002));
        assertTrue(BluetoothInstance.getInstance().isConnected(pad.getAddress()));

        ((View) panel.findViewById(10002).getParent()).performClick();
        // Pressing the row again asks for the service to stop; destroy then runs the teardown that
        // a stop request alone would not run here.
        assertEquals(GamesirService.class.getName(), shadowOf(game.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(FloatWindowManager.sppConnected);
        assertEquals("连接", text(panel, 10002));
        assertFalse(BluetoothInstance.getInstance().isConnected(pad.getAddress()));
        // The first Unity message after clear is the state sent when the pad was released, with
        // every input field at zero.
        assertTrue(UnityPlayer.messages.get(0)[2].endsWith(":0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,"));
    }

    @Test
    public void aBlePadIsScannedConnectedAndItsReportsReachUnity() throws Exception {
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // BLE support is declared before the GCM row is pressed, since this test follows the BLE
        // path.
        View panel = openPanel();
        ((View) panel.findViewById(10004).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("正在搜索GCM设备...", text(panel, 10003));
        BluetoothDevice pad = pad("00:11:22:33:44:99", "Gamesir-G4");
        // Feeding the pad to the registered LE scan callback makes the code open a GATT
        // connection, which the test reads back as the pad's first BluetoothGatt.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(pad, -40, new byte[0]);
        ShadowLooper.idleMainLooper();
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        // A service and a write/notify characteristic with these UUIDs are made discoverable
        // before the connection change, so service discovery after connecting finds them.
        BluetoothGattService gamepad = new BluetoothGattService(UUID.fromString("00008650-0000-1000-8000-00805f9b34fb"), 0);
        BluetoothGattCharacteristic reports = new BluetoothGattCharacteristic(UUID.fromString("00008651-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        gamepad.addCharacteristic(reports);
        shadowOf(gatt).addDiscoverableService(gamepad);
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        assertEquals("Gamesir-G4 GCM模式连接成功", text(panel, 10003));
        assertEquals("断开", text(panel, 10004));
        // On connecting, the code writes a command, and its first byte is checked here.
        assertEquals(0xA5, shadowOf(gatt).getLatestWrittenBytes()[0] & 0xff);

        // This report, passed to the GATT callback as a changed characteristic, should produce one
        // onGamepadInput message whose payload is a slot, a colon, and then 24 comma-separated
        // fields.
        reports.setValue(new byte[]{(byte) 0xA1, 0, (byte) 255, (byte) 128, 0, (byte) 128, (byte) 255, 0, 0x01, 0, 0x0F});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reports);
        String[] message = UnityPlayer.messages.get(0);
        assertEquals("GamesirSDK", message[0]);
        assertEquals("onGamepadInput", message[1]);
        String[] fields = message[2].substring(message[2].indexOf(':') + 1).split(",");
        assertEquals(24, fields.length);
        assertEquals("1", fields[0]);
        assertEquals("1.0", fields[16]);
        assertEquals("-1.0", fields[18]);

        ((View) panel.findViewById(10004).getParent()).performClick();
        // Pressing the row and then simulating the link drop should reset the row and send an
        // all-zero state.
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper();
        assertEquals("连接", text(panel, 10004));
        String released = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
        assertTrue(released.endsWith(":0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,"));
        // The slot in the input message's prefix must be handed out again to the next request,
        // which shows that disconnecting released it; that probe request with id 2000 is then
        // removed so it holds no slot afterwards.
        int slot = Integer.parseInt(message[2].substring(0, message[2].indexOf(':')));
        assertEquals("the slot is free again", slot, GamesirIndex.getGamepadIndex(2000));
        GamesirIndex.removeGamepadIndex(2000);
    }

    @Test
    public void anAttachedUsbGamepadShowsAsConnected() {
        View panel = openPanel();
        // The builder's ids, names and serial describe a USB gamepad to the shadowed UsbManager;
        // the expected panel text uses its product name.
        UsbDevice usbPad = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x3537, 0x1001, 0, 0, 0, "GameSir", "GameSir-G7 USB", "1.0",
                new UsbConfiguration[0], "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) game.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPad, true);
        // The attach broadcast carries no device, so the product name in the expected text comes
        // from the device added to UsbManager.
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals("GameSir-G7 USB 已连接", text(panel, 10003));
        assertTrue(FloatWindowManager.isAnyConnected());
    }

    @Test
    public void aRefusedWindowMissingIconsOrAnUnboundServiceBreakNothing() throws Exception {
        // The proxy forwards every call to the real window manager except the first addView, which
        // throws BadTokenException the way a refused overlay would.
        WindowManager real = FloatWindowManager.getWindowManager(game);
        boolean[] refuse = {true};
        set(FloatWindowManager.class, "windowManager", Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (refuse[0] && method.getName().equals("addView")) {
                        refuse[0] = false;
                        throw new WindowManager.BadTokenException("no overlay permission");
                    }
                    return method.invoke(real, args);
                }));
        // The first showBigWindow meets the refusal and must not throw; the second one goes
        // through.
        FloatWindowManager.showBigWindow(game);
        FloatWindowManager.showBigWindow(game);
        assertNotNull("the next show adds the panel", window(FloatWindowView.class));

        // An AssetManager built by reflection has no asset paths, so FloatIconView must still
        // construct when its assets are missing.
        AssetManager noAssets = AssetManager.class.getDeclaredConstructor().newInstance();
        assertNotNull(new FloatIconView(new ContextWrapper(game) {
            @Override
            public AssetManager getAssets() {
                return noAssets;
            }
        }));

        // With gcmConnected set but no GATT service bound, disConnectGCM must return without
        // throwing.
        FloatWindowManager.gcmConnected = true;
        BluetoothInstance.getInstance().disConnectGCM(game);
    }
}
