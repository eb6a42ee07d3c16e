package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

/**
 * Collapses the panel back to the floating icon.
 */
final class HideClickListener implements View.OnClickListener {
    final FloatWindowView floatWindowView;
    private final Context context;

    HideClickListener(FloatWindowView floatWindowView, Context context) {
        this.floatWindowView = floatWindowView;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        FloatWindowManager.hideBigWindow(context);
        FloatWindowManager.showSmallWindow(context);
    }
}
