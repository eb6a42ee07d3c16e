// Stand-in for the cloud upload SDK: a small working replacement that keeps the "cloud" in a local folder.
package com.tencent.upload.task.impl;

import android.text.TextUtils;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;

import java.io.File;

/**
 * Checks the sign on the device against signFor and deletes a local file, whereas the real SDK
 * sends the request and the cloud judges the sign.
 */
public class FileDeleteTask extends ITask {

    public interface IListener {
        void onSuccess(Void result);

        void onFailure(int errorCode, String msg);
    }

    /** The file to delete is not there. */
    public static final int NO_SUCH_FILE = -197;

    private final String fileId;
    private final String bucket;
    private final IListener listener;
    private String sign;

    public FileDeleteTask(String fileId, Const.FileType type, String bucket, IListener listener) {
        this.fileId = fileId;
        this.bucket = bucket;
        this.listener = listener;
    }

    public void setRequestSign(String sign) {
        this.sign = sign;
    }

    @Override
    public void execute(File root) {
        if (root == null) {
            listener.onFailure(-1, "no context");
        } else if (TextUtils.isEmpty(sign) || !sign.equals(UploadManager.signFor(bucket, fileId))) {
            listener.onFailure(-2, "bad sign");
        } else {
            File file = new File(new File(root, bucket), fileId);
            if (!file.exists()) {
                listener.onFailure(NO_SUCH_FILE, "no such file");
            } else if (file.delete()) {
                listener.onSuccess(null);
            } else {
                listener.onFailure(-3, "delete failed");
            }
        }
    }
}
