/*
 * Returns the screen width in pixels from the context's display metrics.
 */
package com.fenvoro.tourist.utils;

import android.content.Context;

public class DensityUtil {
    /**
     * 屏幕宽度(像素)
     */
    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
