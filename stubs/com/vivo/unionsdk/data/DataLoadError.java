// Stand-in for the phone vendor's game SDK (its shortcut-data pieces).
package com.vivo.unionsdk.data;

public class DataLoadError {
    private final int code;
    private final String msg;

    public DataLoadError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "DataLoadError{code=" + code + ", msg=" + msg + "}";
    }
}
