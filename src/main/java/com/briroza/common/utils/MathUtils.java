package com.briroza.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * 四舍五入保留 scale 位小数, e.g. (1523.6, 0) gives "1524" and (8.46, 1) gives "8.5".
     */
    public static String roundToString(double value, int scale) {
        return roundToString(value, scale, false);
    }

    /**
     * @param roundUp true rounds away from zero (1.2 gives "2" at scale 0), false rounds half up.
     */
    public static String roundToString(double value, int scale, boolean roundUp) {
        // Double.toString gives the short decimal form, so 2.675 at scale 2 gives "2.68", not the
        // "2.67" of its inexact binary value.
        return round(Double.toString(value), scale, roundUp);
    }

    /**
     * Floats are rounded from their decimal form, so 0.15f keeps its 0.15 instead of the
     * float's binary value.
     */
    public static String roundToString(float value, int scale) {
        return roundToString(value, scale, false);
    }

    public static String roundToString(float value, int scale, boolean roundUp) {
        return round(Float.toString(value), scale, roundUp);
    }

    /** Rounds a number's decimal form; NaN and infinities come back as they are. */
    private static String round(String decimal, int scale, boolean roundUp) {
        // BigDecimal cannot parse these strings and would throw NumberFormatException.
        if ("NaN".equals(decimal) || decimal.endsWith("Infinity")) {
            return decimal;
        }
        // toPlainString avoids exponent form, e.g. 1.0E10 at scale 0 gives "10000000000".
        return new BigDecimal(decimal).setScale(scale, roundUp ? RoundingMode.UP : RoundingMode.HALF_UP).toPlainString();
    }
}
