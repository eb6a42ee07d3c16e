/*
 * Re-arms the press-to-talk controls when VoiceHelper reports completion; cancellation does
 * nothing.
 */
package com.sobot.chat.activity;

import android.view.View;

import com.sobot.chat.utils.ResourceUtils;
import com.sobot.chat.utils.VoiceHelper;

class PressSayListener implements VoiceHelper.Callback {
    final SobotChatActivity activity;

    PressSayListener(SobotChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.stopVoiceAnimation(activity.voiceAnimView);
        // Resets the record status to 0 with empty text, then, only while the press-to-talk button
        // is showing, gives it a new VoiceTouchListener, enables it and reloads its label from the
        // string resource found by name.
        activity.updateRecordStatus(0, "");
        if (activity.pressSayButton.getVisibility() == View.VISIBLE) {
            activity.pressSayButton.setVisibility(View.VISIBLE);
            activity.pressSayButton.setClickable(true);
            activity.pressSayButton.setOnTouchListener(activity.new VoiceTouchListener());
            activity.pressSayButton.setEnabled(true);
            activity.pressSayText.setText(activity.getResources().getString(ResourceUtils.getIdByName(activity, "string", "sobot_press_say")));


            activity.pressSayText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onCancel() {
    }
}
