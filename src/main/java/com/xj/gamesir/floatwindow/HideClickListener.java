package com.xj.gamesir.floatwindow;

import android.content.Context;

/**
 * The panel's hide row: collapses the panel back to the floating icon, as its close button does.
 */
final class HideClickListener extends CloseClickListener {
    HideClickListener(FloatWindowView floatWindowView, Context context) {
        super(floatWindowView, context);
    }
}
