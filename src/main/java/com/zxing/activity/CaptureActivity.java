package com.zxing.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lk.plugin.scan.Scan;

/**
 * The camera scan screen: a full-screen preview whose frames are decoded as QR codes. The first code found
 * goes to the scan listener with the intent's "extra"; Back cancels.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {

    private static Scan.OnScanListener scanListener;

    /** The open camera; its preview frames arrive in onPreviewFrame. */
    Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    public static void setScanListener(Scan.OnScanListener listener) {
        scanListener = listener;
    }

    private SurfaceView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        setContentView(preview);
    }

    /** Opens the camera, at the start and again after a pause released it. */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException e) {
            return; // no code in this frame: wait for the next
        }
        releaseCamera();
        if (scanListener != null) {
            scanListener.onScanFinish(result.getText(), getIntent().getStringExtra("extra"));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        releaseCamera();
        if (scanListener != null) {
            scanListener.onScanCancel("");
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
