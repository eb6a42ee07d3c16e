package com.taltevel.helper.utils;

import android.content.Context;
import android.view.View;

/**
 * The channel splash: a full-screen view whose background is the splash picture.
 */
public class SplashView extends View {
    public SplashView(Context context) {
        super(context);
    }
}
