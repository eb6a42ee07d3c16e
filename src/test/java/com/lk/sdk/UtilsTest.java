/*
 * Runs the Unity-facing checks of Utils under Robolectric and reads back what they send to Unity.
 * Each check answers asynchronously, so the test waits until UnityPlayer.messages has an entry and
 * then takes the oldest one. Replies must therefore be consumed in order, and the shared queue is
 * cleared before each test. One test covers the numbered checks 1 to 5 and their JSON fields. The
 * other covers a flag that sends nothing but writes an INSTALLATION file whose content must match
 * both install id helpers.
 */
package com.lk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.Signature;

import com.lk.event.utils.OKUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Activity activity;
    private final Utils utils = new Utils();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPlayer's fields are static and outlive a test: pointing currentActivity at the new
        // activity and clearing messages keeps a reply left by an earlier test from being read as
        // this one's.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        // check() asserts that every reply targets this name, so the name given here and the one
        // checked there must stay the same.
        utils.unity_init("Checker");
    }

    /**
     * Runs one check and returns its parsed payload. The reply must go to Checker's onCheckFinish
     * and echo the flag as action. For example, check(4, path) must answer with action 4, or an
     * assertion fails before any field is read.
     */
    private JSONObject check(int flag, String data) throws Exception {
        utils.unity_check(flag, data);
        Ui.waitFor(() -> !UnityPlayer.messages.isEmpty());
        String[] message = UnityPlayer.messages.remove(0);
        assertEquals("Checker", message[0]);
        assertEquals("onCheckFinish", message[1]);
        JSONObject json = new JSONObject(message[2]);
        assertEquals(flag, json.getInt("action"));
        return json;
    }

    /** The install ids are cached per process; each test has a new files folder. */
    private static void forget(Class<?> owner, String field) throws Exception {
        Field cached = owner.getDeclaredField(field);
        cached.setAccessible(true);
        // Passing null as the target object only works for a static field; on an instance field
        // Field.set would throw NullPointerException.
        cached.set(null, null);
    }

    @Test
    public void eachCheckSendsItsFactsToUnity() throws Exception {
        // Signature parses its string as hex, so 0a0b0c becomes the bytes 10, 11 and 12 that the
        // signature digest below is compared against.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        JSONObject apk = check(1, null);
        assertEquals(Utils.MD5(Files.readAllBytes(new File(activity.getPackageResourcePath()).toPath())), apk.getString("apk"));
        assertEquals(Utils.MD5(new byte[]{10, 11, 12}), apk.getString("signature"));
        JSONObject running = check(2, null);
        assertTrue(running.has("app") && running.has("service"));
        assertTrue(check(3, null).has("root"));

        File dll = new File(activity.getFilesDir(), "game.dll");
        Files.write(dll.toPath(), "abc".getBytes());
        JSONObject file = check(4, dll.getPath()).getJSONObject("dll");
        assertEquals(dll.getPath(), file.getString("name"));
        // This is the standard MD5 of the three bytes abc; lowercasing the reply lets the check
        // pass whichever hex case Utils uses.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", file.getString("md5").toLowerCase());

        // Check 5 reports the calling activity, so a fake caller is set before it runs.
        shadowOf(activity).setCallingActivity(new ComponentName("com.other.game", "com.other.game.Starter"));
        JSONObject starter = check(5, null);
        assertEquals("com.other.game", starter.getString("packagename"));
        assertEquals("com.other.game.Starter", starter.getString("classname"));
    }

    @Test
    public void theInitCheckRunsTheNativeProbeAndSendsNothing() throws Exception {
        forget(Utils.class, "installId");
        forget(OKUtils.class, "sID");
        // The permission is granted before checkSystemInfo runs, so the phone-state reads it makes
        // are allowed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(Utils.checkSystemInfo(activity).length > 0);
        // Unlike check(), this call is not followed by a wait for a reply; the only visible effect
        // is the INSTALLATION file.
        utils.unity_check(-1161903906, null);
        File installation = new File(activity.getFilesDir(), "INSTALLATION");
        Ui.waitFor(installation::exists);
        // The file existing does not prove that no message follows, so a short pause gives a late
        // reply time to arrive before the queue is checked empty.
        Thread.sleep(200);
        assertTrue(UnityPlayer.messages.isEmpty());
        // Both helpers had their cached ids cleared above, so each reads the id again from the
        // fresh files folder rather than returning an old value.
        assertEquals(Utils.id(activity), OKUtils.id(activity));
        assertEquals(new String(Files.readAllBytes(installation.toPath())), Utils.id(activity));
    }
}
