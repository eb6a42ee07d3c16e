// Stand-in for the cloud upload SDK: a small working replacement that keeps the "cloud" in a local folder.
package com.tencent.upload;

public class Const {
    public enum FileType {
        Photo
    }

    public enum RetCode {
        NETWORK_NOT_AVAILABLE(-20, "network not available"),
        CONNECT_FAILED(-21, "connect failed");

        private final int code;
        private final String desc;

        RetCode(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
