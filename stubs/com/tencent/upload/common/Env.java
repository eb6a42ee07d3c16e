// Stand-in for the cloud upload SDK: a small working replacement (see UploadManager).
package com.tencent.upload.common;

public class Env {
    /** Prepares the SDK's environment for a worker thread; nothing is needed here. */
    public static void prepare() {
    }
}
