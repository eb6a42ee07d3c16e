/*
 * Shows one picture named by the intent's "imageUrl" extra and attaches a long-press listener to
 * it. A value that does not start with "http" is treated as a local path and decoded at once. A
 * web address is first downloaded on a worker thread into the cache directory, and the copy is
 * then decoded on the UI thread. imagePath holds the path of the picture last shown.
 */
package com.sobot.chat.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sobot.chat.utils.ResourceUtils;
import com.sobot.chat.widget.ImageSavePopupWindow;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Shows a picture of the chat; a long press offers to save it.
 */
public class SobotPhotoActivity extends Activity {

    String imagePath;
    ImageSavePopupWindow imageSavePopup;
    View rootLayout;
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(this, "layout", "sobot_photo_activity"));
        rootLayout = findViewById(ResourceUtils.getIdByName(this, "id", "sobot_photo_root"));
        photo = findViewById(ResourceUtils.getIdByName(this, "id", "sobot_photo"));
        photo.setOnLongClickListener(new PhotoLongClickListener(this));
        final String url = getIntent().getStringExtra("imageUrl");
        // With no extra the screen stays empty, but the long-press listener is already attached.
        if (url == null) {
            return;
        }
        if (!url.startsWith("http")) {
            show(url.startsWith("file://") ? url.substring(7) : url);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name comes from the URL's hash, so opening the same URL again writes to
                // the same cache file, which REPLACE_EXISTING then overwrites.
                final File file = new File(getCacheDir(), "sobot_photo_" + Math.abs(url.hashCode()));
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    // If the download fails, nothing is shown and no error reaches the user.
                    return;
                }
                // show() touches the ImageView, so it has to run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(file.getPath());
                    }
                });
            }
        }, "sobot-photo").start();
    }

    private void show(String path) {
        imagePath = path;
        // decodeFile returns null for an unreadable file, which leaves the view blank even though
        // imagePath has already been set.
        photo.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
