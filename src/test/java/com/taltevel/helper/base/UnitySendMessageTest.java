/*
 * Tests how UnitySendMessage reports SDK results to Unity: each finish method sends a JSON payload
 * to the named game object, recorded in UnityPlayer.messages as game object, method name and
 * payload. SUCCESS becomes code 1, CANCEL 2 and FAILED -1 unless an integer code is given, and
 * fields of a JSON string result are kept beside the code. Results that are null, not a string or
 * integer, or not valid JSON send nothing.
 */
package com.taltevel.helper.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitySendMessageTest {

    /**
     * An empty anonymous subclass gives an instance with no behaviour of its own added.
     */
    private final UnitySendMessage bridge = new UnitySendMessage() {
    };

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
    }

    /**
     * Checks the newest message's object and method, then parses its payload.
     */
    private JSONObject last(String method) throws Exception {
        String[] message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("SDKObject", message[0]);
        assertEquals(method, message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void eachResultReachesUnityWithItsCode() throws Exception {
        bridge.onInitFinish(UnitySendMessage.State.SUCCESS, "SDKObject", "");
        assertEquals(1, last("onInitFinish").getInt("code"));
        // The object name passed in is kept in the static GAMEOBJ.
        assertEquals("SDKObject", UnitySendMessage.GAMEOBJ);
        // The result's own "code":7 is replaced by 1, while "uid" stays.
        bridge.onLoginFinish(UnitySendMessage.State.SUCCESS, "SDKObject", "{\"uid\":\"u1\",\"code\":7}");
        assertEquals(1, last("onLoginFinish").getInt("code"));
        assertEquals("u1", last("onLoginFinish").getString("uid"));
        bridge.onPayFinish(UnitySendMessage.State.CANCEL, "SDKObject", "{\"order\":\"A\"}");
        assertEquals(2, last("onPayFinish").getInt("code"));
        assertEquals("A", last("onPayFinish").getString("order"));
        bridge.onLogoutFinish(UnitySendMessage.State.FAILED, "SDKObject", null);
        assertEquals(-1, last("onLogoutFinish").getInt("code"));
        bridge.onExitFinish(UnitySendMessage.State.SUCCESS, "SDKObject", "");
        assertEquals(1, last("onExitFinish").getInt("code"));
        bridge.onSwitchAccountFinish(UnitySendMessage.State.CANCEL, "SDKObject", "");
        assertEquals(2, last("onSwitchAccountFinish").getInt("code"));
    }

    @Test
    public void aFailureKeepsAGivenCodeAndOtherwiseSendsMinusOne() throws Exception {
        // An integer result with FAILED becomes the code itself, but the string "{}" still gives
        // -1.
        bridge.onLoginFinish(UnitySendMessage.State.FAILED, "SDKObject", 1003);
        assertEquals(1003, last("onLoginFinish").getInt("code"));
        bridge.onSwitchAccountFinish(UnitySendMessage.State.FAILED, "SDKObject", "{}");
        assertEquals(-1, last("onSwitchAccountFinish").getInt("code"));
    }

    @Test
    public void unusableResultsSendNothing() {
        // A null, a Double and a non-JSON string all send nothing, even with SUCCESS.
        bridge.onLoginFinish(UnitySendMessage.State.SUCCESS, "SDKObject", null);
        bridge.onSwitchAccountFinish(UnitySendMessage.State.SUCCESS, "SDKObject", 2.5);
        bridge.onPayFinish(UnitySendMessage.State.SUCCESS, "SDKObject", "not json");
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
