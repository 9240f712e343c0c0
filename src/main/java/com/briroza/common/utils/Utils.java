package com.briroza.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 通用工具
 */
public class Utils {

    /**
     * Joins the string forms of the given values; a null value is written as "null", like
     * string concatenation.
     */
    public static String plusString(Object... values) {
        StringBuilder builder = new StringBuilder();
        // No arguments, or a null array, gives "".
        if (values != null) {
            for (Object value : values) {
                builder.append(value);
            }
        }
        return builder.toString();
    }

    /**
     * 屏幕尺寸
     *
     * @return {宽, 高}, in pixels
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height swap when the orientation changes.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
