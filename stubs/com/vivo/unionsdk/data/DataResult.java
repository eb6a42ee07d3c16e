// Stand-in for the phone vendor's game SDK (its shortcut-data pieces).
package com.vivo.unionsdk.data;

public class DataResult {
    private final Object data;

    public DataResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
