/*
 * A dialog whose layout holds two clickable views; a click on either reports its position to the
 * registered listener, 0 for the first id and 1 for the second.
 */
package com.sobot.chat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sobot.chat.utils.ResourceUtils;

/**
 * Asks whether to send a failed message again: item 0 resend, 1 cancel.
 */
public class ReSendDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Null until set, and may be set before or after the dialog is shown, because the click
     * handlers read it only when a click happens.
     */
    private OnItemClickListener listener;

    public ReSendDialog(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(getContext(), "layout", "sobot_resend_dialog"));
        // The array index is the position reported, so reordering these ids changes what listeners
        // receive.
        String[] items = {"sobot_resend", "sobot_resend_cancel"};
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            findViewById(ResourceUtils.getIdByName(getContext(), "id", items[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }
}
