/*
 * Reads the screen size in pixels, first from the context's resource display metrics. When those
 * report a zero or negative dimension, it reads the default display of the WindowManager instead.
 * The width and Point helpers are built on getScreenDisplayMetrics, while
 * getRealScreenDisplayMetrics asks the Activity's display for its real metrics.
 */
package com.belritec.wangxiao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class XwxScreenUtils {

    public static int getHostPageContentWidth(Context context) {
        return getScreenWidth(context);
    }

    public static DisplayMetrics getRealScreenDisplayMetrics(Activity act) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including areas taken by system
        // decorations, unlike the resource metrics used below.
        act.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The width pixel value of the screen
     */
    public static int getScreenWidth(Context context) {
        return getScreenMetrics(context).x;
    }

    /**
     * Get the screen resolution
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics displayMetric = getScreenDisplayMetrics(context);
        int screenWidth = displayMetric.widthPixels;
        int screenHeight = displayMetric.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    public static DisplayMetrics getScreenDisplayMetrics(Context context) {
        DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetric.widthPixels;
        int screenHeight = displayMetric.heightPixels;

        if (screenWidth <= 0 || screenHeight <= 0) {
            // Fall back to the WindowManager when the resource metrics report no size
            try {
                // An exception in this fallback is printed rather than thrown, so callers still
                // get a DisplayMetrics, possibly with a non-positive size.
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                displayMetric = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetric);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return displayMetric;
    }
}
