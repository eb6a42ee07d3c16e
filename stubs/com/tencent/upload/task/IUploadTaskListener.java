// Stand-in for the cloud upload SDK: a small working replacement that keeps the "cloud" in a local folder.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadStateChange(ITask.TaskState state);

    void onUploadSucceed(FileInfo result);

    void onUploadProgress(long totalSize, long uploadSize);

    void onUploadFailed(int retCode, String msg);
}
