/*
 * Turns three stored meal times into the next upcoming reminder instant and formats them for
 * display. Each meal getter keeps only the hour and minute of its stored value, or uses a default
 * hour when the value is zero or below, and passes them to getTime. getTime puts that clock time
 * on today or, once it has passed, on tomorrow. Because the result depends on the current time,
 * repeated calls can return different days. Key gathers keys, switch codes, hour bounds, defaults
 * and type codes.
 */
package com.briroza.nuskin.model;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;

import java.util.Calendar;

public class FoodReminder {

    /**
     * Stored times in milliseconds; zero or below means unset, and the date part is ignored.
     */
    public long breakfastTime;
    public long lunchTime;
    public long dinnerTime;

    /**
     * Compared with Key.OPEN (0) and Key.CLOSE (1); a new object holds 0.
     */
    public int isClose;

    /**
     * Marked so fastjson does not serialize this computed value. Example: breakfastTime 0 gives
     * 9:00 from DEFAULT_BREAKFAST_HOUR; checked at 10:30, that becomes tomorrow 9:00.
     */
    @JSONField(serialize = false)
    public long getBreakfastTime() {

        int hour = 0;
        int min = 0;

        if (breakfastTime <= 0) {
            hour = Key.DEFAULT_BREAKFAST_HOUR;
            min = 0;
        } else {

            // Read in the device's default time zone, so the hour depends on that zone.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(breakfastTime);

            hour = cal.get(Calendar.HOUR_OF_DAY);
            min = cal.get(Calendar.MINUTE);
        }

        return getTime(hour, min);
    }

    @JSONField(serialize = false)
    public long getLunchTime() {

        int hour = 0;
        int min = 0;

        if (lunchTime <= 0) {
            hour = Key.DEFAULT_LUNCH_HOUR;
            min = 0;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lunchTime);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            min = cal.get(Calendar.MINUTE);
        }

        return getTime(hour, min);
    }

    @JSONField(serialize = false)
    public long getDinnerTime() {

        int hour = 0;
        int min = 0;

        if (dinnerTime <= 0) {
            hour = Key.DEFAULT_DINNER_HOUR;
            min = 0;
        } else {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dinnerTime);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            min = cal.get(Calendar.MINUTE);
        }

        return getTime(hour, min);
    }

    private long getTime(int hour, int min) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Only a strictly earlier time moves: lunch at 12:00 checked at 12:00:05 becomes the next
        // day's 12:00.
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return cal.getTimeInMillis();
    }

    public String getFormatBreakfastTime(Context context) {
        return TimeUtil.format(getBreakfastTime(), context.getString(R.string.time_format));
    }

    public String getFormatLunchTime(Context context) {
        return TimeUtil.format(getLunchTime(), context.getString(R.string.time_format));
    }

    public String getFormatDinnerTime(Context context) {
        return TimeUtil.format(getDinnerTime(), context.getString(R.string.time_format));
    }

    public static final class Key {

        public static final String CACHE = "key_food_reminder_cache";

        public static final String IS_CLOSE = "isClose";
        public static final String BREAKFAST_TIME = "breakfastTime";
        public static final String LUNCH_TIME = "lunchTime";
        public static final String DINNER_TIME = "dinnerTime";
        
        public static final int OPEN = 0;
        public static final int CLOSE = 1;

        /**
         * Hour bounds per meal; breakfast's upper bound and lunch's lower bound share 10.
         */
        public static final int BREAKFAST_MIN_HOUR = 6;
        public static final int BREAKFAST_MAX_HOUR = 10;

        public static final int LUNCH_MIN_HOUR = 10;
        public static final int LUNCH_MAX_HOUR = 14;

        public static final int DINNER_MIN_HOUR = 16;
        public static final int DINNER_MAX_HOUR = 20;

        public static final int DEFAULT_BREAKFAST_HOUR = 9;
        public static final int DEFAULT_LUNCH_HOUR = 12;
        public static final int DEFAULT_DINNER_HOUR = 18;

        public static final String TYPE = "food_type";

        public static final int TYPE_BREAKFAST = 0x1000;
        public static final int TYPE_LUNCH = 0x1001;
        public static final int TYPE_DINNER = 0x1002;

        public static final int TYPE_OPEN_BREAKFAST= 0x1003;
        public static final int TYPE_OPEN_LUNCH = 0x1004;
        public static final int TYPE_OPEN_DINNER = 0x1005;
    }
}
