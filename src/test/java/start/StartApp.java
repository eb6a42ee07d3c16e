/*
 * Runs the app's screens and Unity-facing entry points under Robolectric as a walkthrough that
 * prints visible texts and saves screenshots instead of asserting. Each walkthrough starts the
 * local servers its screens talk to (GameServer, ChatServer, SignServer, ScanLoginServer, a
 * LoopbackServer) before building those screens. It drives the UI through Ui.click and through the
 * intents that activities start. show and showDialog share one path: idle the main looper, print
 * the texts, then render the view with save into target/start-<step>.png. Where no condition is
 * polled, real-time sleeps give background threads time to finish.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.update.ShareWX;
import com.lk.plugin.scan.Scan;
import com.lk.sdk.Utils;
import com.lk.wx.share.wxapi.callback.WXCallBackActivity;
import com.sobot.chat.activity.SobotChatActivity;
import com.taldatec.t3.ClipImageActivity;
import com.taldatec.t3.ControlPhoto;
import com.taldatec.t3.SelectPhoto;
import com.taltevel.helper.MainActivity;
import com.taltevel.helper.OKGameLauncherActivity;
import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.utils.User;
import com.unity3d.player.UnityPlayer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.upload.network.pool.SessionPool;
import com.tencent.upload.network.route.Route;
import com.vivo.unionsdk.data.ShortcutDataLoader;
import com.vivo.unionsdk.shortcutdata.ShortcutItem;
import com.vivo.unionsdk.shortcuts.ShortcutsManager;
import com.xj.gamesir.floatwindow.FloatWindowManager;
import com.xj.gamesir.sdk.InputInterceptor;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import net.talveren.unitywebview.WebViewPluginInterface;
import net.talveren.unitywebview.WebViewPluginTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.ChatServer;
import server.GameServer;
import server.LoopbackServer;
import server.ScanLoginServer;
import server.SignServer;
import testsupport.Ui;

/**
 * The app's start under Robolectric (the Android host here); not a test. Run with {@code mvn -q test -Pstart}
 * (the launcher and the game screen), {@code -Dtest=StartApp#unity} (Unity's calls) or
 * {@code -Dstart.activity=<class>} (any one activity). It prints what each screen shows, saves a PNG of it
 * under target/, and prints every message the Unity stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi") // a phone's screen
public class StartApp {

    /** The launcher, screen by screen as a user goes through them, then the game's sample screen. */
    @Test
    public void app() throws Exception {
        // Started before any activity is built, so screens that call it during setup find it
        // listening.
        GameServer server = new GameServer();
        server.start(GameServer.PORT);
        String name = System.getProperty("start.activity", "");
        // With -Dstart.activity set, only that class is built and shown, and the method returns.
        if (!name.isEmpty()) {
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
            UnityPlayer.currentActivity = activity;
            show(activity, "activity");
            printUnityMessages();
            return;
        }
        Activity launcher = Robolectric.buildActivity(OKGameLauncherActivity.class).setup().get();
        // The three consent dialogs appear one after another, each only after the previous 同意 is
        // tapped, so the order privacy, user agreement, permission list matters.
        showDialog("privacy");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        showDialog("user-agreement");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        showDialog("permission-list");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        show(launcher, "splash");
        // Advancing the main looper's clock by 2000 ms runs the splash's delayed step, after which
        // the launcher has asked for runtime permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        System.out.println("== runtime permissions asked: " + String.join(", ", asked) + " -> allowed");
        shadowOf(launcher.getApplication()).grantPermissions(asked);
        // An int array of zeros is all PERMISSION_GRANTED, and 1024 is the request code handed
        // back to the launcher, which then starts the game activity.
        launcher.onRequestPermissionsResult(1024, asked, new int[asked.length]);
        Intent game = shadowOf(launcher).getNextStartedActivity();
        System.out.println("== launcher finished: " + launcher.isFinishing() + ", started " + game.getComponent().getClassName());

        // The game activity is built from the launcher's own intent, so it gets the same extras.
        Activity main = Robolectric.buildActivity(MainActivity.class, game).setup().get();
        show(main, "game");
        // The buttons are tapped in the order a player uses them, login before entering the game
        // and paying. Each tap gets 500 ms of real time for background work before the main looper
        // is idled and the user, role, pay info and toast are printed.
        for (String button : new String[]{"登录", "进入游戏", "支付", "退出"}) {
            Ui.click(main.getWindow().getDecorView(), button);
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            System.out.println("-- tapped " + button + ": channel user '" + User.channelUserId + "', role '" + User.roleName
                    + "', vendor pay " + VivoUnionSDK.lastPayInfo + ", toast '" + ShadowToast.getTextOfLatestToast() + "'");
        }
        // isFinishing being false here means the exit tap did not close the game.
        System.out.println("-- the vendor's exit dialog was cancelled: still running = " + !main.isFinishing());
        server.stop();
    }

    /** The Unity side: the device check and the result bridge, called as Unity calls them. */
    @Test
    public void unity() throws Exception {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        Utils utils = new Utils();
        utils.unity_init("Checker");
        // Flags 1 to 5 are checked one at a time, and only flag 4 is given a path, the app's own
        // APK. Each round waits for a new Unity message, so each check has answered before the
        // next one starts.
        for (int flag = 1; flag <= 5; flag++) {
            int before = UnityPlayer.messages.size();
            utils.unity_check(flag, flag == 4 ? game.getPackageResourcePath() : null);
            Ui.waitFor(() -> UnityPlayer.messages.size() > before);
        }
        // An empty anonymous subclass is enough to call the bridge's methods.
        UnitySendMessage bridge = new UnitySendMessage() {
        };
        bridge.onInitFinish(UnitySendMessage.State.SUCCESS, "SDKObject", "");
        bridge.onLoginFinish(UnitySendMessage.State.SUCCESS, "SDKObject", "{\"channelUserId\":\"ch_1\"}");
        bridge.onPayFinish(UnitySendMessage.State.FAILED, "SDKObject", "");
        byte[] picture = Files.readAllBytes(new File("src/main/assets/channel_splash.png").toPath());
        // Serves the splash picture for every path; start(0) binds an ephemeral port and returns
        // it, so the network-image shares work offline.
        LoopbackServer images = new LoopbackServer() {
            @Override
            protected Object answer(String path, Map<String, String> params) {
                return picture;
            }
        };
        String imageUrl = "http://127.0.0.1:" + images.start(0) + "/splash.png";
        // A copy in the app's files directory serves the local-image share and, later, the
        // photo-crop pick.
        File local = new File(game.getFilesDir(), "splash.png");
        Files.write(local.toPath(), picture);

        ShareWX share = new ShareWX("ShareObj", "wx-app-1");
        share.shareText("0", "Come and play");
        share.shareImage("1", local.getPath());
        share.shareNetImage("0", imageUrl);
        share.shareLink("1", "News", "Read this", "http://127.0.0.1/news.html", imageUrl);
        share.getandSaveCurrentImage();
        // Waits until four requests have reached WXAPIFactory.sent, then replays each activity the
        // game started into WXCallBackActivity; the loop ends when no started intent remains.
        Ui.waitFor(() -> WXAPIFactory.sent.size() == 4);
        Intent answer;
        while ((answer = shadowOf(game).getNextStartedActivity()) != null) {
            Robolectric.buildActivity(WXCallBackActivity.class, answer).setup();
        }
        images.stop();

        WebViewPluginTool web = new WebViewPluginTool();
        web.setActivity(game);
        web.Init("WebObj");
        web.LoadURL("http://127.0.0.1/page.html");
        web.SetMargins(0, 100, 0, 0);
        web.SetVisibility(true);
        web.EvaluateJS("Unity.call('page ready')");
        ShadowLooper.idleMainLooper();
        // The JS bridge is looked up on the first WebView in the window and called directly, as
        // the page's script would call it.
        System.out.println("== the page calls Unity.call('page ready')");
        ((WebViewPluginInterface) shadowOf(find(game.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface("Unity")).call("page ready");
        show(game, "unity-game");
        web.Destroy();

        // ScanLoginServer on an ephemeral port opens session pc-1 and returns the text put into
        // the QR frame; GameServer runs alongside it for the scan.
        GameServer gameServer = new GameServer();
        gameServer.start(GameServer.PORT);
        ScanLoginServer pc = new ScanLoginServer();
        pc.start(0);
        String qr = pc.open("pc-1", new JSONObject().put("scanType", "login"));
        // startScan launches CaptureActivity from the game; idling lets that start happen, and the
        // captured intent then builds the camera screen.
        Scan.getInstance().startScan("ScanObj", "from-start", "COMMON", false, "", "", true);
        ShadowLooper.idleMainLooper();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        show(capture, "scan-camera");
        // camera is not visible from this package, so it is read by reflection before a frame
        // showing the QR text is pushed through its preview callback.
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        System.out.println("== the camera sees the PC's QR code " + qr);
        shadowOf((Camera) camera.get(capture)).invokePreviewCallback(Ui.qrFrame(qr, 640, 480));
        // Polls until the PC side records the login, which shows the scan reached it.
        Ui.waitFor(() -> pc.loggedIn.containsKey("pc-1"));
        ShadowLooper.idleMainLooper();
        System.out.println("== the PC side logged in " + pc.loggedIn.get("pc-1"));
        pc.stop();
        gameServer.stop();

        SignServer signServer = new SignServer();
        signServer.start(SignServer.PORT);
        ControlPhoto photo = new ControlPhoto("PhotoObj");
        // uploadImage starts ClipImageActivity, which in turn asks for a picture for result; the
        // test answers that request with the local file's Uri.
        photo.uploadImage(false, "avatar-1");
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        System.out.println("== the gallery picks " + local.getName());
        shadowOf(clip).receiveResult(shadowOf(clip).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(local)));
        show(clip, "photo-crop");
        int before = UnityPlayer.messages.size();
        // Tapping the crop button must produce one Unity message and deletePhoto one more, so both
        // waits count from the same starting size.
        Ui.click(clip.getWindow().getDecorView(), SelectPhoto.CLIPTEXT);
        Ui.waitFor(() -> UnityPlayer.messages.size() > before);
        photo.deletePhoto("avatar-1");
        Ui.waitFor(() -> UnityPlayer.messages.size() > before + 1);
        System.out.println("== isExit(\"hero\") = '" + photo.isExit("hero") + "'");
        signServer.stop();

        ChatServer chatServer = new ChatServer();
        chatServer.start(ChatServer.PORT);
        // UnityCallService takes a JSON config and starts the chat activity from the game, which
        // is built from the captured intent; the 1 s sleep gives its calls to ChatServer time to
        // finish.
        com.lk.service.CustomerService.getInstance().UnityCallService("{\"appKey\":\"key-1\",\"userId\":\"unity-player\",\"nickname\":\"玩家\"}");
        ShadowLooper.idleMainLooper();
        Activity unityChat = Robolectric.buildActivity(SobotChatActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Thread.sleep(1000);
        show(unityChat, "unity-chat");
        chatServer.stop();

        try (ServerSocket uploadServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Port 1 on loopback gives detection a failing route next to the working one. accept
            // blocks until the pool connects, and with the 5 s timeout it throws
            // SocketTimeoutException if the pool never does.
            new SessionPool(game, 2).detect(Arrays.asList(new Route("127.0.0.1", 1), new Route("127.0.0.1", uploadServer.getLocalPort())));
            uploadServer.setSoTimeout(5000);
            uploadServer.accept().close();
            System.out.println("== upload route detection: the pool connected to the working route " + uploadServer.getLocalPort());
        }
        // With two items and a limit of 2, both should be published; the callback prints the
        // status and the shortcut count.
        ShortcutDataLoader.items = Arrays.asList(new ShortcutItem("sign", "签到", 1, "game://sign"), new ShortcutItem("shop", "商城", 2, "game://shop"));
        new ShortcutsManager().getDynamicShortcutsData(game, 2, status -> System.out.println("== dynamic shortcuts published, status " + status
                + ": " + game.getSystemService(ShortcutManager.class).getDynamicShortcuts().size() + " shortcuts"));
        // No condition is polled here, so 300 ms of real time plus idling gives the load time to
        // report.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        InputInterceptor gamepad = new InputInterceptor(game);
        gamepad.onStart();
        gamepad.setIconLocation(1);
        gamepad.startFolatWindow(game);
        Ui.waitFor(FloatWindowManager::isWindowShown);
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        // The icon is the newest window at this point; after the tap, the newest window is the
        // panel.
        View icon = windows.getViews().get(windows.getViews().size() - 1);
        save(icon, "gamepad-icon");
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pad).setName("Gamesir-G3s");
        // A connected Gamesir-named device makes the panel show a connected HID pad before it is
        // printed and saved.
        game.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        ShadowLooper.idleMainLooper();
        View panel = windows.getViews().get(windows.getViews().size() - 1);
        System.out.println("== gamepad panel (a HID gamepad connected)");
        printTexts(panel, "  ");
        save(panel, "gamepad-panel");
        // Stops the window and the interceptor, then prints every message Unity received in this
        // run.
        gamepad.stopFolatWindow(game);
        gamepad.OnDestory();
        ShadowLooper.idleMainLooper();
        printUnityMessages();
    }

    /** The customer-service chat: the demo screen's button opens it; a question gets the robot's answer. */
    @Test
    public void chat() throws Exception {
        ChatServer server = new ChatServer();
        server.start(ChatServer.PORT);
        com.lk.service.MainActivity demo = Robolectric.buildActivity(com.lk.service.MainActivity.class).setup().get();
        show(demo, "chat-demo");
        // 联系客服 starts the chat activity, which is built from the demo's started intent.
        Ui.click(demo.getWindow().getDecorView(), "联系客服");
        Activity chat = Robolectric.buildActivity(SobotChatActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
        Thread.sleep(1000);
        show(chat, "chat-opened");
        // Each question is typed into the first EditText and sent; 800 ms of real time lets the
        // robot's reply come back from ChatServer before the next question.
        for (String question : new String[]{"充值多久能到账？", "今天天气怎么样"}) {
            find(chat.getWindow().getDecorView(), EditText.class).setText(question);
            Ui.click(chat.getWindow().getDecorView(), "发送");
            Thread.sleep(800);
        }
        show(chat, "chat-robot");
        server.stop();
    }

    /**
     * Depth-first and pre-order: returns root itself when it matches, otherwise the first match
     * among its descendants, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void showDialog(String step) throws Exception {
        // Idles first, so a dialog shown by posted work is already the latest dialog.
        ShadowLooper.idleMainLooper();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("== " + step + " (dialog)");
        printTexts(root, "  ");
        save(root, step);
    }

    /** Prints the texts of the activity's screen and saves it as target/start-<step>.png. */
    static void show(Activity activity, String step) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + step + ": " + activity.getClass().getName());
        printTexts(root, "  ");
        save(root, step);
    }

    static void save(View root, String step) throws Exception {
        // A view that was never laid out (width 0) is measured within 480 × 800 and laid out at
        // its measured size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Falls back to 480 × 800 when a side is still 0, since createBitmap rejects zero sizes.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    static void printTexts(View view, String indent) {
        // Invisible and gone subtrees are skipped whole, so only what a user would see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView also covers buttons and edit fields, and empty texts are skipped; the indent is
        // passed on unchanged, so the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    static void printUnityMessages() {
        // Iterates while holding the list's lock, so writers that lock the same list cannot change
        // it mid-loop.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                System.out.println("Unity got " + message[0] + "." + message[1] + "(" + message[2] + ")");
            }
        }
    }
}
