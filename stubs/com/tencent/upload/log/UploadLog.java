// Stand-in for the cloud upload SDK: a small working replacement (see UploadManager).
package com.tencent.upload.log;

import android.util.Log;

public class UploadLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
