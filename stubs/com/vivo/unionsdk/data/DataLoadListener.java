// Stand-in for the phone vendor's game SDK (its shortcut-data pieces).
package com.vivo.unionsdk.data;

public interface DataLoadListener {
    void onDataLoadFailed(DataLoadError error);

    void onDataLoadSucceeded(DataResult result);
}
