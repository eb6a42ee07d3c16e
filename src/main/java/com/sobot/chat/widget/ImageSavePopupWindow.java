/*
 * A focusable, full-width popup built from the sobot_image_save_popup layout, with two buttons.
 * Save copies the file at path into the app's external Pictures folder under a timestamped name
 * ending in type, shows a toast with the result, then closes. Cancel only closes.
 */
package com.sobot.chat.widget;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sobot.chat.utils.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Offers to save a picture: "save" copies it into the app's Pictures folder, "cancel" closes.
 */
public class ImageSavePopupWindow extends PopupWindow {

    public ImageSavePopupWindow(final Context context, final String path, final String type) {
        // The layout and view ids are looked up by name at run time, so the host app must ship
        // those resources. The final true makes the popup focusable.
        super(LayoutInflater.from(context).inflate(ResourceUtils.getIdByName(context, "layout", "sobot_image_save_popup"), null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        content.findViewById(ResourceUtils.getIdByName(context, "id", "sobot_save_image")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // The name is "sobot_", then the current ms, then the type: at 1234 ms with type
                // png it is sobot_1234.png. REPLACE_EXISTING lets a clash overwrite the old file
                // instead of failing.
                File copy = new File(dir, "sobot_" + System.currentTimeMillis() + "." + type);
                try {
                    // The result of mkdirs is not checked because it is false for a folder that
                    // already exists. If the folder is really missing, Files.copy throws
                    // IOException and the failure toast shows.
                    dir.mkdirs();
                    Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    Toast.makeText(context, "图片已保存到 " + copy.getPath(), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                }
                // The popup closes after either outcome, so the toast is the only sign of success
                // or failure.
                dismiss();
            }
        });
        content.findViewById(ResourceUtils.getIdByName(context, "id", "sobot_save_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
