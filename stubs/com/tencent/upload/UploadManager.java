// Stand-in for the cloud upload SDK: a small working replacement that keeps the "cloud" in a local folder.
// Files live in <app files>/upload/<bucket>/<fileId>; tasks run one at a time on a worker thread, which also
// calls their listeners. A delete must carry the sign that the game's signing server made for that file id
// (see signFor); an upload needs none.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;

import java.io.File;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UploadManager {

    /** The app's cloud secret, shared by the cloud and the game's signing server. */
    private static final String SECRET = "cloud-secret-of-the-app";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final File root;

    public UploadManager(Context context, String persistenceId) {
        root = context == null ? null : new File(context.getApplicationContext().getFilesDir(), "upload");
    }

    public boolean sendCommand(final ITask task) {
        return upload(task);
    }

    public boolean upload(final ITask task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(root);
            }
        });
        return true;
    }

    /** The sign that allows deleting fileId from bucket. */
    public static String signFor(String bucket, String fileId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(("del/" + bucket + "/" + fileId).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
