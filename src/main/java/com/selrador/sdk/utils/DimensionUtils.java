/*
 * Converts dp and sp values to whole pixels using the given context's display metrics.
 */
package com.selrador.sdk.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimensionUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values, e.g. 10dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * sp 转 px
     */
    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
