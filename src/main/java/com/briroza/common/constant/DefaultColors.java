/*
 * Shared ARGB color constants, with alpha in the top byte. Most are opaque, and TEXT reuses GERY.
 */
package com.briroza.common.constant;

public class DefaultColors {

    public static final int BLUE = 0xFF10A4E8;
    public static final int GREEN = 0xFF94A545;
    public static final int GERY = 0xFF696969;
    /**
     * Alpha 0x88 leaves this color partly transparent, unlike the others.
     */
    public static final int AXIS_COLOR = 0x88C8C8C8;
    public static final int CIRCLE_PROGRESS_TITLE_COLOR = 0xFF87989A;//进度条数值颜色
    public static final int TEXT = GERY;
    public static final int RED = 0xFFFF0A0A;
    public static final int ORANGE = 0xFFEF8936;

    public static final int GERY_LIGHT = 0xFFC8C8C8;
    public static final int GERY_DARK = 0xFF333333;
    public static final int GERY_LIGHT_LESS = 0xFFa0a0a0;
}
