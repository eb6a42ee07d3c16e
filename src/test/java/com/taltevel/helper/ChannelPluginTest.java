/*
 * Tests PluginInterface against a stubbed vivo SDK and a local GameServer that records request
 * parameters by path. setUp inits the plugin with a listener that writes each callback as a string
 * into events, so tests check both which callbacks came and their order. Login goes through the
 * vendor account and then the server's /login; pay needs a login, posts /prepay and then pays
 * through the vendor in fen. Static fields on VivoUnionSDK serve as inputs (account, payCode,
 * exitConfirm, missOrders) and as records (roleInfos, lastPayInfo, completedOrders).
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.User;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;
import testsupport.Channel;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChannelPluginTest {

    private final GameServer server = new GameServer();
    /**
     * Callback log such as "init", "login:ch_vivo-uid-1001" or "paid:0.5"; index 0 is always the
     * init result from setUp.
     */
    private final List<String> events = new ArrayList<>();
    private MainActivity activity;
    /**
     * A singleton shared by all tests and initialised again in each setUp.
     */
    private final PluginInterface plugin = PluginInterface.getInstance();

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.PORT);
        Channel.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin.TALTEVELInit(activity, new InitParams(), new Listener.InitListener() {
            public void onSwitchAccountSuccess(AuthInfo authInfo) { events.add("switch"); }
            public void onSwitchAccountFailed(String s) { events.add("switchFailed"); }
            public void onLogoutSuccess() { events.add("logout"); }
            public void onInitSuccess(InitInfo initInfo) { events.add("init"); }
            public void onInitFailed(String s) { events.add("initFailed"); }
        });
        // Lets the init result arrive before any test reads events.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Listener.LoginListener loginListener() {
        return new Listener.LoginListener() {
            public void onLoginSuccess(AuthInfo authInfo) { events.add("login:" + authInfo.getChannelUserId()); }
            public void onLoginCancel() { events.add("loginCancel"); }
            public void onloginFailed(String s) { events.add("loginFailed"); }
        };
    }

    private void login() {
        plugin.TALTEVELLogin(activity, new LoginParams(LoginParams.LoginType.COMMON), loginListener());
        // Every login callback string starts with "login", so this returns on success, failure or
        // cancel alike.
        Ui.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("login")));
    }

    private void pay(String amount) {
        plugin.TALTEVELPay(activity, new PayParams(amount, "attach-1", "蓝钻", "p-6", "60蓝钻", "60"), new Listener.PayListener() {
            public void onPaySuccess(PayInfo payInfo) { events.add("paid:" + payInfo.getAmount()); }
            public void onPayFailed(String s) { events.add("payFailed"); }
            public void onPayCancel() { events.add("payCancel"); }
        });
    }

    @Test
    public void initSucceedsAndAVendorLogoutReachesTheGame() {
        assertEquals(Arrays.asList("init"), events);
        // Init is expected to record privacy agreement for the activity before a vendor logout is
        // passed on as "logout".
        assertTrue(VivoUnionSDK.privacyAgreed.contains(activity));
        VivoUnionSDK.logoutFromVendor(0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("init", "logout"), events);
    }

    @Test
    public void loginSignsInWithTheVendorThenAuthenticatesWithTheServer() {
        login();
        // The game sees "ch_" plus the vendor uid, while /login gets the bare uid and channel id
        // "29".
        assertEquals("login:ch_vivo-uid-1001", events.get(1));
        assertEquals("ch_vivo-uid-1001", User.channelUserId);
        assertEquals("vivo-uid-1001", server.requests.get("/login").get("userId"));
        assertEquals("29", server.requests.get("/login").get("channelId"));
        Ui.waitFor(() -> "用户已实名制".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefusedOrUnreachableAuthFailsTheLogin() {
        // An account with an empty uid makes the server refuse, so the first login fails; with the
        // server stopped, a login with null params fails too.
        VivoUnionSDK.account = new String[]{"player", "", "token"};
        login();
        assertEquals("loginFailed", events.get(1));
        server.stop();
        plugin.TALTEVELLogin(activity, null, loginListener());
        Ui.waitFor(() -> events.size() == 3);
        assertEquals("loginFailed", events.get(2));
    }

    @Test
    public void roleReportsSetTheUserAndReachTheVendor() {
        // Three role reports reach the vendor; the User fields hold the values from the reports as
        // asserted below.
        activity.enterGame(null);
        ShadowLooper.idleMainLooper();
        assertEquals(3, VivoUnionSDK.roleInfos.size());
        assertEquals("12", User.roleId);
        assertEquals(11, User.roleLevel);
        assertEquals("11111", User.serverId);
        assertEquals("战士", User.roleProfession);
        assertEquals("11", VivoUnionSDK.roleInfos.get(2).roleLevel);
        assertEquals("123123122", VivoUnionSDK.roleInfos.get(1).roleId);
    }

    @Test
    public void payPrepaysThenPaysInFenAndAnUnpaidOrderShowsFailure() {
        pay("6");
        ShadowLooper.idleMainLooper();
        // Paying before login must send no /prepay at all.
        assertNull("no prepay before login", server.requests.get("/prepay"));
        login();
        pay("6");
        // The default pay code makes the vendor pay fail with the "支付失败" toast and no completed
        // order; the amount "6" goes to the vendor as "600" fen.
        Ui.waitFor(() -> VivoUnionSDK.lastPayInfo != null && "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("600", VivoUnionSDK.lastPayInfo.orderAmount);
        assertEquals("6", server.requests.get("/prepay").get("chargeMoney"));
        assertEquals(VivoUnionSDK.lastPayInfo.cpOrderNo.length() > 1, true);
        assertTrue(VivoUnionSDK.completedOrders.isEmpty());

        // A pay code of 0 makes the pay succeed, so "0.5" is paid as "50" fen and its transaction
        // number is reported complete.
        VivoUnionSDK.payCode = 0;
        VivoUnionSDK.payTransNo = "T-77";
        pay("0.5");
        Ui.waitFor(() -> events.contains("paid:0.5"));
        assertEquals("50", VivoUnionSDK.lastPayInfo.orderAmount);
        assertEquals(Arrays.asList("T-77"), VivoUnionSDK.completedOrders.get(0)[0]);
    }

    @Test
    public void missedOrdersAreReportedComplete() {
        VivoUnionSDK.missOrders.add(new OrderResultInfo("M-1", "P1"));
        VivoUnionSDK.missOrders.add(new OrderResultInfo("M-2", "P2"));
        login();
        // Two missed orders waiting before login must produce two completion reports, the second
        // listing both order numbers.
        Ui.waitFor(() -> VivoUnionSDK.completedOrders.size() == 2);
        assertEquals(Arrays.asList("M-1", "M-2"), VivoUnionSDK.completedOrders.get(1)[0]);
    }

    @Test
    public void logoutForgetsTheVendorAccount() {
        login();
        plugin.TALTEVELLogout(activity, "", () -> events.add("loggedOut"));
        ShadowLooper.idleMainLooper();
        assertEquals("loggedOut", events.get(events.size() - 1));
        // After logout a different vendor account must give a new channel uid, so the earlier
        // account is not reused.
        VivoUnionSDK.account = new String[]{"other", "vivo-uid-2002", "t"};
        login();
        Ui.waitFor(() -> events.contains("login:ch_vivo-uid-2002"));
    }

    @Test
    public void exitIsCancelledOrConfirmedAndBackRoutesToIt() {
        // With exitConfirm left false the exit dialog is cancelled and the activity keeps running.
        activity.exit(null);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        VivoUnionSDK.exitConfirm = true;
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status, so the test sees the exit without the JVM ending; finally removes it again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The back key is handled (returns true) and leads to the confirmed exit, which must
            // call System.exit(0) after finishing the activity.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            ShadowLooper.idleMainLooper();
            fail("confirming ends the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }
}
