/*
 * Exercises Scan from a Unity or native start, through CaptureActivity, to the follow-up requests
 * to a ScanLoginServer that plays the computer. scan() starts a scan, opens the started
 * CaptureActivity and feeds it one camera frame holding the QR text. The results are read from
 * UnityPlayer.messages, or from a GameListener for the native start. Depending on hasAccount,
 * isAction and the code's payload, the flow stops after the scan, logs the computer in with the
 * given user or a channel user, or also places a payment recorded by VivoUnionSDK.
 */
package com.lk.plugin.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltevel.helper.MainActivity;
import com.taltevel.helper.model.LoginParams;
import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;
import server.LoopbackServer;
import server.ScanLoginServer;
import testsupport.Channel;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The game server listens on the fixed GameServer.PORT, while the computer's server takes any
     * free port.
     */
    private final GameServer gameServer = new GameServer();
    private final ScanLoginServer pc = new ScanLoginServer();
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        gameServer.start(GameServer.PORT);
        pc.start(0);
        Channel.reset();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work MainActivity posted during setup before the test
        // starts.
        ShadowLooper.idleMainLooper();
        UnityPlayer.currentActivity = game;
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        gameServer.stop();
        pc.stop();
    }

    /** What Unity got: "method:message" each. */
    private List<String> unity() {
        List<String> got = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // Every message must target ScanObj, the object given to startScan. Only method and
            // text are kept.
            assertEquals("ScanObj", message[0]);
            got.add(message[1] + ":" + message[2]);
        }
        return got;
    }

    /** Unity starts the scan; the camera then sees the QR code. */
    private void scan(String qrText, boolean hasAccount, boolean isAction) throws Exception {
        // custom-1 reaches the computer as custominfo, COMMON as loginType, and u-77 as the
        // logged-in user when hasAccount is true.
        Scan.getInstance().startScan("ScanObj", "custom-1", "COMMON", hasAccount, "u-77", "t-77", isAction);
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(game).getNextStartedActivity();
        // setup() runs onResume, which opens the camera, so the camera field read below is set.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        // A 640x480 frame holding qrText goes to the preview callback, as a camera frame would.
        shadowOf((android.hardware.Camera) camera.get(capture)).invokePreviewCallback(Ui.qrFrame(qrText, 640, 480));
    }

    private static JSONObject charge() throws Exception {
        return new JSONObject().put("scanType", "charge").put("userId", "ch_vivo-uid-1001").put("amount", "6")
                .put("productName", "钻石").put("customInfo", "order-9").put("productId", "p-9").put("serverId", "s1")
                .put("ext", "{\"productDesc\":\"60钻石\",\"goodsNum\":\"60\"}").put("roleLevel", "10")
                .put("roleName", "落花").put("roleId", "r1").put("createRoleTime", "1700000000")
                .put("channelName", "vivo").put("serverName", "一区");
    }

    @Test
    public void aScannedCodeOrACancelReachesUnity() throws Exception {
        // With isAction false, only the scan text reaches Unity and nothing is sent to the
        // computer.
        scan("hello-qr", false, false);
        assertEquals("[onScanFinish:hello-qr]", unity().toString());
        Scan.getInstance().startScan("ScanObj", "", "QQ", false, null, null, false);
        ShadowLooper.idleMainLooper();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Back sends an empty result, which reaches Unity through the same onScanFinish method.
        capture.onBackPressed();
        assertEquals("[onScanFinish:hello-qr, onScanFinish:]", unity().toString());
        assertTrue(pc.received.isEmpty());
    }

    @Test
    public void theNativeStartHandsTheResultsToTheGamesListener() throws Exception {
        List<String> heard = new ArrayList<>();
        // open registers session c0 with its payload and returns the text for the QR code.
        String qr = pc.open("c0", new JSONObject().put("scanType", "login"));
        Scan.getInstance().startScan(game, LoginParams.LoginType.WX, true, "u-9", "t-9", "native-extra", true,
                new com.lk.helper.Listener.GameListener() {
                    public void onScanFinish(String info) { heard.add("scan:" + info); }
                    public void onActionFinish() { heard.add("action"); }
                });
        ShadowLooper.idleMainLooper();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((android.hardware.Camera) camera.get(capture)).invokePreviewCallback(Ui.qrFrame(qr, 640, 480));
        // Three callbacks: the scan text, then two actions, one for each of the two requests the
        // computer receives.
        Ui.waitFor(() -> heard.size() == 3);
        assertEquals("[scan:" + qr + ", action, action]", heard.toString());
        assertEquals("native-extra", pc.received.get(0).getString("custominfo"));
        assertEquals("WX", pc.received.get(1).getString("loginType"));
        // A native start reports only to its listener, never to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void aLoggedInPlayerScansToLogTheComputerIn() throws Exception {
        String qr = pc.open("c1", new JSONObject().put("scanType", "login"));
        scan(qr, true, true);
        // The actions finish asynchronously, so the test waits for all three messages.
        Ui.waitFor(() -> unity().size() == 3);
        assertEquals("[onScanFinish:" + qr + ", onActionFinish:, onActionFinish:]", unity().toString());
        assertEquals("custom-1", pc.received.get(0).getString("custominfo"));
        assertEquals("LoginOK", pc.received.get(1).getString("command"));
        assertEquals("COMMON", pc.received.get(1).getString("loginType"));
        // The computer records the logged-in user per session: u-77 for c1.
        assertEquals("u-77", pc.loggedIn.get("c1"));
    }

    @Test
    public void aPlayerNotLoggedInLogsInThroughTheChannelFirst() throws Exception {
        scan(pc.open("c2", new JSONObject().put("scanType", "login")), false, true);
        Ui.waitFor(() -> unity().size() == 3);
        // Without an account the channel's user id is used instead.
        assertEquals("ch_vivo-uid-1001", pc.loggedIn.get("c2"));
        assertEquals("10001", pc.received.get(1).getString("gameid"));
    }

    @Test
    public void aChargeLogsInEntersTheGameAndPaysTheOrder() throws Exception {
        scan(pc.open("c3", charge()), false, true);
        // The first payment fails, so the test waits for the toast, and only two Unity messages
        // arrive.
        Ui.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The amount "6" arrives a hundredfold as "600". productDesc comes from the ext JSON
        // string, and extInfo from customInfo.
        assertEquals("600", VivoUnionSDK.lastPayInfo.orderAmount);
        assertEquals("60钻石", VivoUnionSDK.lastPayInfo.productDesc);
        assertEquals("order-9", VivoUnionSDK.lastPayInfo.extInfo);
        assertEquals("r1", VivoUnionSDK.lastPayInfo.roleId);
        assertEquals("unpaid: no second action", 2, unity().size());

        UnityPlayer.messages.clear();
        // payCode 0 with a transaction number lets the next payment succeed, which adds
        // onActionFinish as the third message.
        VivoUnionSDK.payCode = 0;
        VivoUnionSDK.payTransNo = "T-9";
        scan(pc.open("c4", charge()), false, true);
        Ui.waitFor(() -> unity().size() == 3);
        assertEquals("onActionFinish:", unity().get(2));

        VivoUnionSDK.lastPayInfo = null;
        JSONObject noRole = charge();
        noRole.remove("roleLevel");
        noRole.remove("createRoleTime");
        // Without roleLevel and createRoleTime, the payment is still placed.
        scan(pc.open("c6", noRole), false, true);
        Ui.waitFor(() -> VivoUnionSDK.lastPayInfo != null);
        assertEquals("order-9", VivoUnionSDK.lastPayInfo.extInfo);
    }

    @Test
    public void aBadCodeEndsTheActionAndARefusedOrGarbledReplyEndsQuietly() throws Exception {
        // A code that names no session or address sends nothing to the computer but still ends the
        // action.
        scan("no-address-here", false, true);
        ShadowLooper.idleMainLooper();
        assertTrue(pc.received.isEmpty());
        assertEquals("[onScanFinish:no-address-here, onActionFinish:]", unity().toString());
        // Renaming the session makes the computer refuse it. The refusal adds only the scan
        // message, for three in all.
        scan(pc.open("c5", new JSONObject().put("scanType", "login")).replace("c5", "unknown"), false, true);
        Ui.waitFor(() -> pc.received.size() == 1);
        // The sleep and the looper idle give a late callback time to arrive before the count is
        // checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(3, unity().size());
        assertTrue(unity().get(2).startsWith("onScanFinish:unknown"));

        List<String> asked = new ArrayList<>();
        // Every request gets the reply "busy", which is not JSON.
        LoopbackServer garbled = new LoopbackServer() {
            @Override
            protected Object answer(String path, Map<String, String> params) {
                asked.add(path);
                return "busy";
            }
        };
        int port = garbled.start(0);
        try {
            // This hand-built code in session:host:port form points the flow at the garbled
            // server.
            scan("c7:127.0.0.1:" + port, false, true);
            Ui.waitFor(() -> asked.size() == 1);
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        } finally {
            garbled.stop();
        }
        // The garbled reply also adds only the scan message, bringing the count to four.
        assertEquals(4, unity().size());
    }
}
