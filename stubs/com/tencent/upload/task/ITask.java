// Stand-in for the cloud upload SDK: a small working replacement that keeps the "cloud" in a local folder.
package com.tencent.upload.task;

import java.io.File;

public abstract class ITask {

    public enum TaskState {
        WAITING, SENDING, SUCCEED, FAILED
    }

    /** Runs the task against the cloud folder; root is null when the manager has no context. */
    public abstract void execute(File root);
}
