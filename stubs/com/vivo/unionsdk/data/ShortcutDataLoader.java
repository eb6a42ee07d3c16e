// Stand-in for the phone vendor's game SDK (its shortcut-data pieces).
// It stands in for the vendor's shortcut-data server: requestDatas answers on a background thread with a copy
// of the items it was given (an empty list when given none in a list), and fails when it has none to give.
package com.vivo.unionsdk.data;

import android.content.Context;

import com.vivo.unionsdk.shortcutdata.ShortcutItem;

import java.util.ArrayList;
import java.util.List;

public class ShortcutDataLoader {

    /** The items the server has for this game; null when it has none to give. */
    public static volatile List<ShortcutItem> items;

    public static void requestDatas(Context context, final DataLoadListener listener) {
        final List<ShortcutItem> given = items;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (given == null) {
                    listener.onDataLoadFailed(new DataLoadError(-1, "no shortcut data to give"));
                } else {
                    listener.onDataLoadSucceeded(new DataResult(new ArrayList<>(given)));
                }
            }
        }, "shortcut-data").start();
    }
}
