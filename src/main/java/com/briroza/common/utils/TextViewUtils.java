package com.briroza.common.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 文字样式 (spans over the characters from start to end, end excluded)
 */
public class TextViewUtils {

    /**
     * @param color ARGB colour, e.g. 0xFFEF8936
     */
    public static SpannableString getForegroundColorSpan(String text, int start, int end, int color) {
        // setSpan throws IndexOutOfBoundsException when start or end lie outside the text or end
        // comes before start.
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * @param colorRes colour resource id
     */
    public static SpannableString getForegroundColorSpan(Context context, String text, int start, int end,
                                                         @ColorRes int colorRes) {
        // Resolves the resource to an ARGB value first.
        return getForegroundColorSpan(text, start, end, ContextCompat.getColor(context, colorRes));
    }

    /**
     * @param color ARGB colour
     * @param size  text size in pixels
     */
    public static SpannableString getColorAndSizeSpan(String text, int start, int end, int color, int size) {
        SpannableString span = getForegroundColorSpan(text, start, end, color);
        // Both spans cover the same range. The size is in pixels, so convert sp or dp with
        // UnitUtils first.
        span.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
