// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.utils.CalendarUtils (not in the
// tree, can't be had), written from WristbandManager, which keys the SDK's day tables with it.
package com.yc.peddemo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    /**
     * @param dayOffset days from today, e.g. -1 for yesterday
     * @return that day as yyyyMMdd, the form the SDK's table names use
     */
    public static String getCalendar(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    private CalendarUtils() {
    }
}
