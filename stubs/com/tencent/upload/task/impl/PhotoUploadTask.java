// Stand-in for the cloud upload SDK: a small working replacement that keeps the "cloud" in a local folder.
package com.tencent.upload.task.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Writes the bytes to a local file named by fileId, or by a random UUID, and reports one full-size
 * progress event and a file: URI, not the cloud download URL that the real SDK gives.
 */
public class PhotoUploadTask extends ITask {

    private final byte[] data;
    private final IUploadTaskListener listener;
    private String bucket;
    private String fileId;

    public PhotoUploadTask(byte[] data, IUploadTaskListener listener) {
        this.data = data;
        this.listener = listener;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public void execute(File root) {
        listener.onUploadStateChange(TaskState.SENDING);
        String id = TextUtils.isEmpty(fileId) ? UUID.randomUUID().toString() : fileId;
        File file = root == null ? null : new File(new File(root, bucket), id);
        if (file == null || file.exists()) {
            listener.onUploadStateChange(TaskState.FAILED);
            listener.onUploadFailed(-4, file == null ? "no context" : "file id already used: " + id);
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            listener.onUploadStateChange(TaskState.FAILED);
            listener.onUploadFailed(-5, e.toString());
            return;
        }
        listener.onUploadProgress(data.length, data.length);
        listener.onUploadStateChange(TaskState.SUCCEED);
        FileInfo info = new FileInfo();
        info.url = Uri.fromFile(file).toString();
        listener.onUploadSucceed(info);
    }
}
