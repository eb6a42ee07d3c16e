/*
 * Tests the launcher's startup gate: a privacy dialog, a user agreement dialog and a permission
 * list dialog, each answered by clicking its button text on the latest dialog. After the list is
 * accepted, a 2-second splash passes before three runtime permissions are requested; granting them
 * all starts MainActivity and finishes the launcher. A denial opens the app settings, declining
 * the agreement closes the launcher, and a relaunch carrying extras still reaches the game.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Clicks through all three dialogs, checks no activity starts before the splash ends, and
     * returns the launcher right after it asked for the permissions.
     */
    private OKGameLauncherActivity launchToPermissions() {
        OKGameLauncherActivity activity = Robolectric.buildActivity(OKGameLauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
        Ui.click(privacy.getWindow().getDecorView(), "同意");
        Dialog user = ShadowDialog.getLatestDialog();
        assertEquals("用户协议", ((TextView) user.findViewById(R.id.tv_title)).getText().toString());
        Ui.click(user.getWindow().getDecorView(), "同意");
        Dialog list = ShadowDialog.getLatestDialog();
        assertNotNull(Ui.findText(list.getWindow().getDecorView(), "权限列表"));
        Ui.click(list.getWindow().getDecorView(), "同意");
        assertNull("the game waits for the splash", shadowOf(activity).getNextStartedActivity());
        // Advances the main looper's clock by the 2-second splash so the delayed permission
        // request runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        return activity;
    }

    @Test
    public void agreeingToAllStartsTheGameAndSkipsTheListNextTime() {
        OKGameLauncherActivity activity = launchToPermissions();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow application lets the next launch see the permissions as held.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Request code 1024; a new int array is all zeros, which is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1024, asked, new int[asked.length]);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        OKGameLauncherActivity again = Robolectric.buildActivity(OKGameLauncherActivity.class).setup().get();
        // Only the two agreement dialogs are clicked here: with the permissions held the list is
        // skipped and the game starts after the splash.
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("granted now: the game starts at once", MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionOpensTheAppSettings() {
        OKGameLauncherActivity activity = launchToPermissions();
        // One denied permission must open the app's details settings for package
        // "com.taltevel.helper" and finish the launcher.
        activity.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.taltevel.helper", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeingClosesTheLauncher() {
        OKGameLauncherActivity activity = Robolectric.buildActivity(OKGameLauncherActivity.class).setup().get();
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRelaunchWithExtrasGoesStraightToTheGame() {
        // A relaunch with NEW_TASK and SINGLE_TOP plus an extra; even with the list declined, the
        // game must start with exactly REORDER_TO_FRONT and the extra passed on.
        Intent relaunch = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("from", "push");
        OKGameLauncherActivity activity = Robolectric.buildActivity(OKGameLauncherActivity.class, relaunch).setup().get();
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意");
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, game.getFlags());
        assertEquals("push", game.getStringExtra("from"));
    }
}
