// Stand-in for the cloud upload SDK: a small working replacement that keeps the "cloud" in a local folder.
package com.tencent.upload.task.data;

public class FileInfo {
    /** Where the stored file can be read. */
    public String url;
}
