/*
 * Shows a two-button alert with the given message. The positive button calls the listener's
 * onConfirm and the negative button calls onCancel.
 */
package com.sobot.chat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    public interface OnDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * listener is called without a null check, so it must be non-null. Either button closes the
     * dialog, which is AlertDialog's default; closing it with the back key calls neither method.
     */
    public static void showConfirm(Context context, String message, final OnDialogListener listener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }).show();
    }
}
