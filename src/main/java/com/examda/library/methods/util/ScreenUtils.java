package com.examda.library.methods.util;

import android.content.Context;

/**
 * The screen's size in pixels, as the display reports it for the current orientation.
 */
public class ScreenUtils {
    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
