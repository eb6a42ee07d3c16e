/*
 * On click, removes the expanded panel, then shows the floating icon again, both through
 * FloatWindowManager.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

/**
 * Collapses the panel back to the floating icon.
 */
class CloseClickListener implements View.OnClickListener {
    private final Context context;

    /**
     * The view argument is accepted but not kept.
     */
    CloseClickListener(FloatWindowView floatWindowView, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        FloatWindowManager.hideBigWindow(context);
        FloatWindowManager.showSmallWindow(context);
    }
}
