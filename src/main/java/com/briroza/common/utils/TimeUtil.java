package com.briroza.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具, times are epoch milliseconds in the device's time zone.
 */
public class TimeUtil {
    /** 默认格式 */
    private static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    /** 列表中显示的时间 */
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";
    /** 年-月-日 */
    public static final String Format4 = "yyyy-MM-dd";

    public static String format(long time) {
        return format(time, FORMAT_DEFAULT);
    }

    public static String format(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    private static String format(Date date, String pattern) {
        // A new formatter each call, because a SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    /**
     * 当前时间
     */
    public static long getCurrentDate() {
        return System.currentTimeMillis();
    }

    /**
     * Whether the time falls on the current calendar day.
     */
    public static boolean isToday(long time) {
        // Compares day starts, so 23:59 and 00:01 of the next day are different days though only
        // two minutes apart.
        return removeDms(time) == removeDms(System.currentTimeMillis());
    }

    /**
     * 去掉时分秒和毫秒, giving the start (00:00:00.000) of the time's day.
     */
    public static long removeDms(long time) {
        // Uses the default time zone, so the result depends on it. For example, midnight in UTC+8
        // is 16:00 UTC of the day before.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // HOUR_OF_DAY, not HOUR, so afternoon times also go to 00:00 rather than 12:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
