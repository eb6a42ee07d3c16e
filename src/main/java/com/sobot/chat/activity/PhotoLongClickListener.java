/*
 * Long-press handler for the photo screen that opens a save popup at the bottom centre of the root
 * layout when imagePath is non-empty and names an existing file. Otherwise the press does nothing.
 */
package com.sobot.chat.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.sobot.chat.widget.ImageSavePopupWindow;

import java.io.File;

class PhotoLongClickListener implements View.OnLongClickListener {
		final SobotPhotoActivity activity;

		PhotoLongClickListener(SobotPhotoActivity activity) {
			this.activity = activity;
		}

	@Override
		public boolean onLongClick(View v) {
			if (!TextUtils.isEmpty(activity.imagePath) && new File(activity.imagePath).exists()) {
				activity.imageSavePopup = new ImageSavePopupWindow(activity, activity.imagePath, "gif");
				activity.imageSavePopup.showAtLocation(activity.rootLayout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			// Returning false leaves the long press unconsumed, so the view's other handling still
			// runs.
			return false;
		}
	}
