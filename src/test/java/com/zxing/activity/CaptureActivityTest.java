/*
 * Drives CaptureActivity with Robolectric camera preview frames and a static Scan.OnScanListener
 * that records results. The activity's camera field is read directly, and frames are pushed
 * through its preview callback, so decoding runs without a real camera.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lk.plugin.scan.Scan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void framesWithoutACodeAreSkippedAndTheFirstCodeEndsTheScan() throws Exception {
        List<String> results = new ArrayList<>();
        CaptureActivity.setScanListener(new Scan.OnScanListener() {
            public void onScanFinish(String info, String extra) { results.add(info + "|" + extra); }
            public void onScanCancel(String info) { results.add("cancel"); }
        });
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("extra", "e1")).setup().get();
        android.hardware.Camera camera = capture.camera;
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of a 4:2:0 YUV preview frame at that
        // resolution; all zeros, it holds no code and must produce no callback.
        byte[] blank = new byte[640 * 480 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(blank);
        assertTrue(results.isEmpty());
        shadowOf(camera).invokePreviewCallback(Ui.qrFrame("c9:127.0.0.1:1234", 640, 480));
        // The listener joins info and the "extra" intent value with "|", so one decoded frame
        // gives exactly one entry carrying e1.
        assertEquals("[c9:127.0.0.1:1234|e1]", results.toString());
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aScanPausedAndResumedStillDecodes() throws Exception {
        List<String> results = new ArrayList<>();
        CaptureActivity.setScanListener(new Scan.OnScanListener() {
            public void onScanFinish(String info, String extra) { results.add(info); }
            public void onScanCancel(String info) { results.add("cancel"); }
        });
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        android.hardware.Camera first = controller.get().camera;
        // Pausing releases the first camera and resuming opens another, so the frame must go
        // through the camera read after resume, not the old one.
        controller.pause().resume();
        assertTrue(shadowOf(first).isReleased());
        shadowOf(controller.get().camera).invokePreviewCallback(Ui.qrFrame("after-pause", 640, 480));
        assertEquals("[after-pause]", results.toString());
    }
}
