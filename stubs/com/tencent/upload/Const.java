// Stand-in for the cloud upload SDK: a small working replacement that keeps the "cloud" in a local folder.
package com.tencent.upload;

public class Const {
    public enum FileType {
        Photo
    }
}
