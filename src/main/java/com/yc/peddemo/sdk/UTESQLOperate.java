/*
 * Stores pedometer data in SQLite and reads it back as info objects. Per-day tables are named with
 * a yyyyMMdd suffix: sleep_table_ holds time/color rows, step_table_ holds hourly steps and
 * rate_table_ holds heart-rate readings. Shared tables hold daily totals (step_total_table,
 * sleep_total_table) and refresh snapshots (refresh_table). Most writers first run "create table
 * if not exists" for the day, then query by key and insert or update. Inserting a sleep row
 * recomputes that night's total, and querySleepInfo groups the rows into segments. Step totals are
 * copied from SharedPreferences counters, which are then zeroed.
 */
package com.yc.peddemo.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.RefreshInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneHourInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UTESQLOperate {
    /**
     * Log tag used by the heart-rate summary query.
     */
    private final String logTag = "MySQLOperate";
    /**
     * Singleton helper from DbHelper.getInstance; the constructor opens the writable database
     * through it once.
     */
    private DbHelper dbHelper;
    /**
     * Single handle shared by every method; none of them opens or closes it again.
     */
    private SQLiteDatabase database;
    /**
     * Reassigned from context in each method that reads or resets the step and refresh counters,
     * so it is only valid after such a call.
     */
    private SharedPreferences settingPrefs;
    private Context context;
    /**
     * Rebuilt on each queryOneHourStepSQL call and returned to the caller, so a later call does
     * not alter a list already handed out.
     */
    private List hourStepList;
    /**
     * Shared by queryOneHourStepSQL and both rate queries, which each assign and close it;
     * insertSleepTotal also closes it at its end.
     */
    private Cursor lastCursor;
    private StepOneHourInfo stepHourInfo;

    /**
     * Segment objects built by querySleepInfo while it walks the sleep rows.
     */
    private com.yc.pedometer.info.SleepSegmentInfo timeSegaddTime;
    /**
     * Per-segment arrays filled by querySleepInfo, skipping the placeholder segment at index 0;
     * each has one slot per real segment.
     */
    private int[] sleepStausArray, segTimeArray, durationTimeArray, timePointArray;
    /**
     * Minute totals computed by querySleepInfo; insertSleepTotal declares its own local
     * sleepTotalTime and does not touch this field.
     */
    private int sleepTotalTime, deepTime, lightTime, activeTime, wakeTime, firstTimePoint, lastTimePoint;
    private List segList, totalSegList;
    private SleepTimeInfo sleepInfo;
    /**
     * Time and color of the row querySleepInfo is currently reading.
     */
    private int lastTime, lastColor;

    public final String KEY_CHANGE_CURRENTTIME = "change_time";
    public final String KEY_CHANGE_COLOR = "change_color";

    /**
     * Opens the database once at construction; all other methods depend on the database field set
     * here.
     */
    public UTESQLOperate(Context context) {
        this.context = context;
        dbHelper = DbHelper.getInstance(this.context);
        database = dbHelper.getWritableDatabase();
    }

    private final String sleepDataTableName = "sleep_data";

    /**
     * Gives the current date shifted by dayNumber days as yyyyMMdd, used as a table suffix.
     * Calendar.add handles month and year rollover, so -1 on the first of a month gives the last
     * day of the previous month. A new SimpleDateFormat is built on each call.
     */
    private String formatDate(int dayNumber) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, dayNumber);
        Date date = calendar.getTime();
        SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
        return SDF.format(date);
    }

    /**
     * Removes every sleep row at one minute of the given day. There is no try block, so a missing
     * sleep_table_ for that day throws.
     */
    public void deleteNoSleepData(String data, int time) {
        Cursor cursor = database.query("sleep_table_" + data, null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
        if (cursor.getCount() > 0) {
            // The first delete already removes all rows with that time, so the cursor serves only
            // to check that at least one row exists.
            for (int i = 0; i < cursor.getCount(); i++) {
                database.delete("sleep_table_" + data, "time=?", new String[]{String.valueOf(time)});
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Appends a sleep row to today's table without a duplicate check, then recomputes the night
     * total. Today's table has to exist already, for example through updateSleepSQL.
     */
    public void inserChange(int time, int color) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", time);
        contentValues.put("color", color);
        database.insert("sleep_table_" + formatDate(0), null, contentValues);
        // Picks the night the row belongs to. At 300 (05:00), yesterday's evening rows are paired
        // with today's morning rows and the total is filed under today. At 1320 (22:00), today's
        // evening rows are paired with tomorrow's morning rows and the total is filed under
        // tomorrow.
        if (time <= 1080) {
            insertSleepTotal(formatDate(-1), formatDate(0), time);
        } else {
            insertSleepTotal(formatDate(1), formatDate(0), time);
        }
    }

    /**
     * Creates the given day's sleep table if needed and adds the row only when that minute is not
     * stored yet. A repeated minute keeps its old color, and the night total is not recomputed
     * here.
     */
    public void inserChangeCalendar(int time, int color, String calendar) {
        ContentValues contentValues = new ContentValues();
        database.execSQL("create table if not exists sleep_table_" + calendar + "(id integer primary key,time integer,color integer )");
        Cursor cursor = database.query("sleep_table_" + calendar, null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
        Boolean isExsit = cursor.getCount() > 0;
        if (!isExsit) {

            contentValues.put("time", time);
            contentValues.put("color", color);
            database.insert("sleep_table_" + calendar, null, contentValues);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Upserts one day in step_total_table keyed on date.
     */
    public void inserOneDayOffLineAndBefore(String date, int steps, float distance, int sport_time, int calories) {
        Cursor cursor = database.query("step_total_table", null, "date=?", new String[]{date}, null, null, null);
        Boolean isExsit = cursor.getCount() > 0;
        // A new date is inserted without a sport_time value.
        if (!isExsit) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("date", date);
            contentValues.put("step", steps);
            contentValues.put("calories", calories);
            contentValues.put("distance", distance);
            settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
            database.insert("step_total_table", "id", contentValues);
        } else {
            // An existing date keeps its stored sport_time, which is read back and written again,
            // while step, calories and distance are overwritten.
            cursor.moveToFirst();
            int sport_time2 = cursor.getInt(cursor.getColumnIndex("sport_time"));

            ContentValues contentValues = new ContentValues();
            contentValues.put("date", date);
            contentValues.put("step", steps);
            contentValues.put("calories", calories);
            contentValues.put("distance", distance);
            contentValues.put("sport_time", sport_time2);

            database.update("step_total_table", contentValues, "date=?", new String[]{date});
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * Files the current SharedPreferences step counters under the given date, then zeroes them.
     */
    public void insertLastDayStepSQL(String CalendarString) {
        settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);

        ContentValues contentValues = new ContentValues();
        contentValues.put("date", CalendarString);
        // The counters are read into contentValues before the editor zeroes them below; swapping
        // these steps would store zeros.
        contentValues.put("step", settingPrefs.getInt("steps", 0));
        contentValues.put("calories", settingPrefs.getFloat("calories", 0));
        contentValues.put("distance", settingPrefs.getFloat("distance", 0));
        Cursor cursor = database.query("step_total_table", null, "date=?", new String[]{CalendarString}, null, null, null);
        Boolean isExsit = cursor.getCount() > 0;
        // Upsert keyed on date, so calling again for the same date replaces that day's totals.
        if (!isExsit) {
            database.insert("step_total_table", "id", contentValues);
        } else {
            database.update("step_total_table", contentValues, "date=?", new String[]{CalendarString});
        }
        // Also zeroes pace, speed and the unfinished-hour values; commit writes synchronously, so
        // the reset is on disk before the table is created.
        SharedPreferences.Editor editor = settingPrefs.edit();
        editor.putInt("steps", 0);
        editor.putInt("pace", 0);
        editor.putFloat("distance", 0);
        editor.putFloat("speed", 0);
        editor.putFloat("calories", 0);
        editor.putInt("unfinish_hour_step", 0);
        editor.putInt("unfinish_hour_value", 0);
        editor.commit();
        // Makes sure today's hourly step table exists, whichever date was just archived.
        database.execSQL("create table if not exists step_table_" + formatDate(0) + "(id integer primary key,time integer,step integer )");
    }



    /**
     * Upserts one hourly step value keyed on time in the given day's table. For example, (600,
     * 120) and then (600, 150) leave a single row 600 with 150 steps.
     */
    public void insertOneHourStep(int time, int step, String calendarString) {
        Log.d("insertOneHourStep", "insertOneHourStep calendar =" + calendarString + ",time =" + time + ",step =" + step);
        Boolean isExsit = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", time);
        contentValues.put("step", step);
        // The create statement has to run before the query, because querying a missing table
        // throws here.
        database.execSQL("create table if not exists step_table_" + calendarString + "(id integer primary key,time integer,step integer )");
        Cursor cursor = database.query("step_table_" + calendarString, null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
        isExsit = cursor.getCount() > 0;
        if (!isExsit) {
            database.insert("step_table_" + calendarString, "id", contentValues);
        } else {
            database.update("step_table_" + calendarString, contentValues, "time=?", new String[]{String.valueOf(time)});
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Recomputes one night's sleep minutes from two days' rows and stores them in
     * sleep_total_table. Rows at or before 1080 (18:00) count as the morning half, rows after it
     * as the evening half.
     */
    public void insertSleepTotal(String lastTimeDay, String currentDay, int time) {

        // Both tables are created first because the queries below have no try block.
        database.execSQL("create table if not exists sleep_table_" + currentDay + "(id integer primary key,time integer,color integer )");
        database.execSQL("create table if not exists sleep_table_" + lastTimeDay + "(id integer primary key,time integer,color integer )");
        Cursor cursorG, cursor;
        // When time is at or before 1080, currentDay supplies the morning rows and lastTimeDay the
        // previous evening. Otherwise currentDay supplies the evening and lastTimeDay (the next
        // day, as inserChange passes it) supplies the morning.
        if (time <= 1080) {
            // Grouping by time makes duplicate rows at the same minute count once.
            cursorG = database.query("sleep_table_" + currentDay, null, "time<=?", new String[]{String.valueOf(18 * 60)},
                    "time", null, "time");

            cursor = database.query("sleep_table_" + lastTimeDay, null, "time>?", new String[]{String.valueOf(18 * 60)},
                    "time", null, "time");
        } else {
            cursorG = database.query("sleep_table_" + currentDay, null, "time>?", new String[]{String.valueOf(18 * 60)},
                    "time", null, "time");
            cursor = database.query("sleep_table_" + lastTimeDay, null, "time<=?", new String[]{String.valueOf(18 * 60)},
                    "time", null, "time");
        }
        int gG = cursorG.getCount();
        int g = cursor.getCount();

        // Replaces the field list on each call; rows from currentDay are added before rows from
        // lastTimeDay.
        totalSegList = new ArrayList();
        if (gG > 0) {
            if (cursorG.moveToFirst()) {
                for (int i = 0; i < gG; i++) {
                    int gTime = cursorG.getInt(cursorG.getColumnIndex("time"));
                    int gColor = cursorG.getInt(cursorG.getColumnIndex("color"));
                    com.yc.pedometer.info.SleepSegmentInfo tempSleep = new com.yc.pedometer.info.SleepSegmentInfo(gTime, gColor);
                    totalSegList.add(tempSleep);
                    cursorG.moveToNext();
                }
            }
        }
        if (g > 0) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < g; i++) {
                    int gTime = cursor.getInt(cursor.getColumnIndex("time"));
                    int gColor = cursor.getInt(cursor.getColumnIndex("color"));
                    com.yc.pedometer.info.SleepSegmentInfo tempSleep = new com.yc.pedometer.info.SleepSegmentInfo(gTime, gColor);
                    totalSegList.add(tempSleep);
                    cursor.moveToNext();
                }
            }
        }


        // Rows with color 2 are counted as awake and excluded from the total.
        int wakeNumber = 0;
        for (int i = 0; i < totalSegList.size(); i++) {
            if (((com.yc.pedometer.info.SleepSegmentInfo) totalSegList.get(i)).getColor() == 2) {
                wakeNumber++;
            }
        }
        int sleepTotalTime = 0;
        int sleepCount = cursorG.getCount() + cursor.getCount();
        // Each remaining row counts as 15 minutes: 10 rows with 2 of color 2 give (10 - 2) * 15 =
        // 120. With no rows the result is 0.
        if ((sleepCount - wakeNumber) > 0) {
            sleepTotalTime = (sleepCount - wakeNumber) * 15;
        } else {
            sleepTotalTime = 0;
        }

        if (cursorG != null) {
            cursorG.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        ContentValues contentValues = new ContentValues();
        // The total goes under the day holding the morning half: currentDay when time is at or
        // before 1080, otherwise lastTimeDay.
        if (time <= 1080) {
            contentValues.put("date", currentDay);
            contentValues.put("time", sleepTotalTime);
            // Upsert keyed on date, so recomputing the same night overwrites the earlier total.
            Cursor cursorSleepTotal = database.query("sleep_total_table", null, "date=?", new String[]{String.valueOf(currentDay)}, null, null,
                    null);
            Boolean isExsit = cursorSleepTotal.getCount() > 0;
            if (!isExsit) {
                database.insert("sleep_total_table", "id", contentValues);
            } else {
                database.update("sleep_total_table", contentValues, "date=?", new String[]{String.valueOf(currentDay)});
            }
            cursorSleepTotal.close();

        } else {
            contentValues.put("date", lastTimeDay);
            contentValues.put("time", sleepTotalTime);
            Cursor cursorSleepTotal = database.query("sleep_total_table", null, "date=?", new String[]{String.valueOf(lastTimeDay)}, null, null,
                    null);
            Boolean isExsit = cursorSleepTotal.getCount() > 0;
            if (!isExsit) {
                database.insert("sleep_total_table", "id", contentValues);
            } else {
                database.update("sleep_total_table", contentValues, "date=?", new String[]{String.valueOf(lastTimeDay)});
            }
            cursorSleepTotal.close();
        }
        // Closes any cursor left in the shared field by an earlier query method.
        if (lastCursor != null) {
            lastCursor.close();
        }
    }


    /**
     * Deletes every row at or after the given minute in that day's sleep table. Any error, such as
     * a missing table, is swallowed and leaves cursor null.
     */
    public void isDeleteLastDayDuskSleepData(final String yes, int time) {
        Cursor cursor = null;
        try {

            cursor = database.query("sleep_table_" + yes, null, "time>=?", new String[]{String.valueOf(time)}, null, null, null);

            if (cursor.getCount() > 0) {
                // The first delete removes all matching rows; the cursor serves only to check that
                // some exist.
                for (int i = 0; i < cursor.getCount(); i++) {
                    database.delete("sleep_table_" + yes, "time>=?", new String[]{String.valueOf(time)});
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Empties the day's rate table but keeps it, so saveRate can write into it again. Errors such
     * as a missing table are ignored.
     */
    public void isDeleteRateTable(final String data) {
        try {
            database.delete("rate_table_" + data, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the refresh table, then loads settingPrefs and resets the refresh counters in it.
     */
    public void isDeleteRefreshTable() {
        try {
            database.delete("refresh_table", null, null);
            // Runs only when the delete did not throw, so a missing refresh_table also skips the
            // counter reset.
            settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingPrefs.edit();
            editor.putInt("last_refresh_step", 0);
            editor.putInt("last_refresh_phone_minute", 0);
            editor.commit();
            Log.d("refreshUi", "isDeleteRefreshTable");
        } catch (Exception e) {
        }
    }

    /**
     * Empties the day's sleep table but keeps the table; errors are ignored.
     */
    public void isDeleteSleepTable(final String date) {
        try {
            database.delete("sleep_table_" + date, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Empties the day's hourly step table but keeps the table; errors are ignored.
     */
    public void isDeleteTable(final String yestoday) {
        try {
            database.delete("step_table_" + yestoday, null, null);
        } catch (Exception e) {
        }
    }


    /**
     * Reports whether the day's hourly step table exists and holds rows. A missing table throws
     * inside the try, which leaves the result false.
     */
    public boolean isExistHourStepTable(String yestoday) {
        Boolean isOk = false;
        Cursor cursor = null;
        try {
            // "id" is passed as a bare WHERE expression, which SQLite treats as true for any
            // non-zero id, so the count covers rows with such an id.
            cursor = database.query("step_table_" + yestoday, null, "id", null, null, null, null);
            isOk = cursor.getCount() > 0 ? true : false;
            Log.e("mStepCount", "exist=" + cursor.getCount());
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return isOk;
    }

    /**
     * Returns the day's hourly steps in ascending time order, one entry per distinct time because
     * of the grouping. Returns an empty list when the table is missing or empty.
     */
    public List queryOneHourStepSQL(String date) {
        hourStepList = new ArrayList();
        stepHourInfo = new StepOneHourInfo();
        Boolean isExsit = false;
        try {
            // The exception on a missing table is swallowed; isExsit then stays false and the loop
            // is skipped.
            lastCursor = database.query("step_table_" + date, null, null, null, "time", null, "time");
            isExsit = lastCursor.getCount() > 0;
        } catch (Exception e) {
        }

        if (isExsit) {
            if (lastCursor.moveToFirst()) { // 判断第一行是否存在，不存在表示没有查到数据
                for (int i = 0; i < lastCursor.getCount(); i++) {
                    int time = lastCursor.getInt(lastCursor.getColumnIndex("time"));
                    int step = lastCursor.getInt(lastCursor.getColumnIndex("step"));
                    stepHourInfo = new StepOneHourInfo(time, step);
                    hourStepList.add(stepHourInfo);
                    lastCursor.moveToNext();
                }
            }
        }
        if (lastCursor != null) {
            lastCursor.close();
        }
        return hourStepList;
    }

    /**
     * Returns at most the seven latest readings of the day, oldest first.
     */
    public List queryRateOneDayDetailInfo(String data) {
        List rateDetailList = new ArrayList();
        Boolean isExsit = false;
        try {
            lastCursor = database.query("rate_table_" + data, null, null, null, "time", null, "time asc"); //正序查询
            isExsit = lastCursor.getCount() > 0;

        } catch (Exception e) {
        }

        if (isExsit) {
            int totalCount = lastCursor.getCount();
            if (totalCount > 7) {
                // With 10 readings this starts at position 3 and reads positions 3 to 9. With 7 or
                // fewer readings the else branch reads them all.
                if (lastCursor.moveToPosition(totalCount - 7)) {
                    for (int i = 0; i < 7; i++) {
                        int time = lastCursor.getInt(lastCursor.getColumnIndex("time"));
                        int rate = lastCursor.getInt(lastCursor.getColumnIndex("rate"));
                        rateDetailList.add(new RateOneDayInfo(time, rate));
                        lastCursor.moveToNext();
                    }
                }
            } else {
                if (lastCursor.moveToFirst()) {
                    for (int i = 0; i < totalCount; i++) {
                        int time = lastCursor.getInt(lastCursor.getColumnIndex("time"));
                        int rate = lastCursor.getInt(lastCursor.getColumnIndex("rate"));
                        rateDetailList.add(new RateOneDayInfo(time, rate));
                        lastCursor.moveToNext();
                    }
                }
            }
        }
        if (lastCursor != null) {
            lastCursor.close();
        }
        return rateDetailList;
    }

    /**
     * Summarizes a day's heart rate as minimum, integer average, maximum and latest value. Returns
     * null when the table is missing or empty.
     */
    public RateOneDayInfo queryRateOneDayMainInfo(String data) {
        RateOneDayInfo rateOneDayInfo = null;
        Boolean isExsit = false;
        try {
            lastCursor = database.query("rate_table_" + data, null, null, null, "time", null, "time asc"); //正序查询
            isExsit = lastCursor.getCount() > 0;
        } catch (Exception e) {
        }

        if (isExsit) {
            // leastRate starts at 1000 and maxRate at 0, so the first reading replaces both.
            int leastRate = 1000, maxRate = 0, currentRate = 0, verageRate = 0, sumValue = 0;
            int count = lastCursor.getCount();
            if (lastCursor.moveToFirst()) { // 判断第一行是否存在，不存在表示没有查到数据
                for (int i = 0; i < count; i++) {
                    int time = lastCursor.getInt(lastCursor.getColumnIndex("time"));
                    int rate = lastCursor.getInt(lastCursor.getColumnIndex("rate"));
                    // Rows come back in ascending time, so the last row holds the latest reading.
                    if (i == (count - 1)) {
                        currentRate = rate;
                    }
                    if (rate > maxRate) {
                        maxRate = rate;
                    }
                    if (rate <= leastRate) {
                        leastRate = rate;
                    }

                    sumValue = sumValue + rate;
                    Log.d(logTag, "取出time=" + time + ",rate=" + rate);
                    lastCursor.moveToNext();
                }
            }


            // count is at least 1 in this branch, so there is no division by zero. Integer
            // division truncates: readings 60, 80 and 71 sum to 211, giving an average of 70.
            verageRate = sumValue / count;
            Log.i(logTag, "rate sum=" + sumValue + ",verageRate=" + verageRate);
            rateOneDayInfo = new RateOneDayInfo(leastRate, verageRate, maxRate, currentRate);
        }
        if (lastCursor != null) {
            lastCursor.close();
        }
        return rateOneDayInfo;
    }

    /**
     * Creates refresh_table if needed, so the query below always has a table. Returns all
     * snapshots with the highest refresh_current_minute first, or an empty list.
     */
    public List queryRefreshData() {
        List refreshList = new ArrayList();
        database.execSQL("create table if not exists refresh_table(id integer primary key,refresh_last_minute"
                + " integer,refresh_current_minute integer,refresh_minute_distance integer,"
                + "refresh_steps_distance integer,distance integer,calories integer" + " )");

        Cursor cr = database.query("refresh_table", null, null, null, null, null, "refresh_current_minute DESC");
        Boolean isExsit = cr.getCount() > 0;
        if (isExsit) {
            if (cr.moveToFirst()) {
                for (int i = 0; i < cr.getCount(); i++) {
                    int lastNumber = cr.getInt(cr.getColumnIndex("refresh_last_minute"));
                    int currentNumber = cr.getInt(cr.getColumnIndex("refresh_current_minute"));
                    int minuteDistance = cr.getInt(cr.getColumnIndex("refresh_minute_distance"));
                    int stepDistance = cr.getInt(cr.getColumnIndex("refresh_steps_distance"));
                    float distance = cr.getFloat(cr.getColumnIndex("distance"));
                    int calories = cr.getInt(cr.getColumnIndex("calories"));
                    refreshList.add(new RefreshInfo(lastNumber, currentNumber, minuteDistance, stepDistance, distance, calories));
                    cr.moveToNext();
                }
            }
        }
        if (cr != null) {
            cr.close();
        }
        return refreshList;
    }

    /**
     * Returns the stored sleep minutes for a date, as written by insertSleepTotal. Gives 0 when no
     * row exists; with several rows for a date, the last one read wins.
     */
    public int querySleepDate(String date) {
        int number = 0;
        Cursor cursorSleepTotal = database.rawQuery("select * from sleep_total_table where date = ?", new String[]{String.valueOf(date)});
        Boolean isExsit = cursorSleepTotal.getCount() > 0;
        if (isExsit) {
            int sleepTime = 0;
            if (cursorSleepTotal.moveToFirst()) {
                for (int i = 0; i < cursorSleepTotal.getCount(); i++) {
                    sleepTime = cursorSleepTotal.getInt(cursorSleepTotal.getColumnIndex("time"));
                    number = sleepTime;
                    cursorSleepTotal.moveToNext();
                }
            }

        }
        if (cursorSleepTotal != null) {
            cursorSleepTotal.close();
        }
        return number;
    }

    /**
     * Builds segments from sleep rows, reading today's rows with time >= 1080 (18:00 in minutes)
     * first and then lastTimeDay's rows with time <= 1080. Both cursors start before their first
     * row, and moveToNext() in the while loops steps onto row 0, so no row is skipped. Returns
     * null when neither query finds a row. Both tables are created first so that the queries
     * cannot fail on a missing table.
     */
    public SleepTimeInfo querySleepInfo(String currentDay, String lastTimeDay) {
        // Replaces the shared segment list and result object, so an object returned earlier is not
        // changed by a later call.
        segList = new ArrayList();
        sleepInfo = new SleepTimeInfo();
        Cursor cursorG = null, cursor = null;
        Boolean isExsitG = false, isExsit = false;
        database.execSQL("create table if not exists sleep_table_" + currentDay + "(id integer primary key,time integer,color integer )");
        database.execSQL("create table if not exists sleep_table_" + lastTimeDay + "(id integer primary key,time integer,color integer )");

        try {
            cursor = database.query("sleep_table_" + lastTimeDay, null, "time<=?", new String[]{String.valueOf(18 * 60)},
                    "time", null, "time");
            cursorG = database.query("sleep_table_" + currentDay, null, "time>=?", new String[]{String.valueOf(18 * 60)},
                    "time", null, "time");

            isExsit = cursor.getCount() > 0;
            isExsitG = cursorG.getCount() > 0;
        } catch (Exception e) {
        }

        // State carries over from the first loop into the second, so a run of one color can
        // continue across midnight. A morning row at 0 following an evening row at 1425 gives a
        // negative difference, which is not above 15 and counts as contiguous.
        if (isExsit || isExsitG) {
            int count = cursorG.getCount();
            int countLast = cursor.getCount();
            int sumCount = countLast + count;

            int sleepCount = 0;
            // Starting at -1 makes the first row always emit a placeholder segment with time -1,
            // color -1 and count 1: its gap is above 15, or its color differs from -1 (unless a
            // stored color is -1). Later code skips index 0 because of this.
            int mLastTime = -1;
            int mLastColor = -1;
            int currentTimeDiff = 0;
            int currentColorDiff = 0;
            if (isExsitG) {
                while (cursorG.moveToNext()) { // 移到下一行，如果不存在，返回false
                    sleepCount++;

                    lastTime = cursorG.getInt(cursorG.getColumnIndex("time"));
                    lastColor = cursorG.getInt(cursorG.getColumnIndex("color"));
                    currentTimeDiff = lastTime - mLastTime;
                    boolean greater15 = currentTimeDiff > 15;
                    currentColorDiff++;
                    // A segment is closed when its color changes or when the gap reaches 16
                    // minutes or more. It records the previous color, the time of the last row in
                    // the run and the rows counted since the previous close.
                    if (!greater15) {
                        if (lastColor != mLastColor) {
                            timeSegaddTime = new com.yc.pedometer.info.SleepSegmentInfo(lastTime, lastColor, currentColorDiff);
                            timeSegaddTime.setColor(mLastColor);
                            timeSegaddTime.setTime(mLastTime);
                            timeSegaddTime.setCount(currentColorDiff);
                            segList.add(timeSegaddTime);
                            currentColorDiff = 0;
                        }
                    } else {
                        timeSegaddTime = new com.yc.pedometer.info.SleepSegmentInfo(lastTime, lastColor, currentColorDiff);
                        timeSegaddTime.setColor(mLastColor);
                        timeSegaddTime.setTime(mLastTime);
                        timeSegaddTime.setCount(currentColorDiff);
                        segList.add(timeSegaddTime);
                        currentColorDiff = 0;
                    }

                    // On the last row across both cursors, the open run is closed with one extra
                    // count for that row. Example: rows 1320/1, 1335/1, 1350/0, 1365/0 give the
                    // placeholder, then (1, 1335, 2), then (0, 1365, 2).
                    if (sleepCount == sumCount) {
                        timeSegaddTime = new com.yc.pedometer.info.SleepSegmentInfo(lastTime, lastColor, currentColorDiff);
                        timeSegaddTime.setColor(lastColor);
                        timeSegaddTime.setTime(lastTime);
                        timeSegaddTime.setCount(currentColorDiff + 1);
                        segList.add(timeSegaddTime);

                    }

                    mLastTime = lastTime;
                    mLastColor = lastColor;
                }
            }

            if (isExsit) {
                while (cursor.moveToNext()) { // 移到下一行，如果不存在，返回false
                    sleepCount++;

                    lastTime = cursor.getInt(cursor.getColumnIndex("time"));
                    lastColor = cursor.getInt(cursor.getColumnIndex("color"));
                    // 比较是否相差超过15分钟
                    currentTimeDiff = lastTime - mLastTime;
                    boolean greater15 = currentTimeDiff > 15;
                    currentColorDiff++;
                    // Same segmenting rules as the evening loop above.
                    if (!greater15) {
                        if (lastColor != mLastColor) {
                            timeSegaddTime = new com.yc.pedometer.info.SleepSegmentInfo(lastTime, lastColor, currentColorDiff);
                            timeSegaddTime.setColor(mLastColor);
                            timeSegaddTime.setTime(mLastTime);
                            timeSegaddTime.setCount(currentColorDiff);
                            segList.add(timeSegaddTime);
                            currentColorDiff = 0;
                        }
                    } else {
                        timeSegaddTime = new com.yc.pedometer.info.SleepSegmentInfo(lastTime, lastColor, currentColorDiff);
                        timeSegaddTime.setColor(mLastColor);
                        timeSegaddTime.setTime(mLastTime);
                        timeSegaddTime.setCount(currentColorDiff);
                        segList.add(timeSegaddTime);
                        currentColorDiff = 0;
                    }

                    if (sleepCount == sumCount) {
                        timeSegaddTime = new com.yc.pedometer.info.SleepSegmentInfo(lastTime, lastColor, currentColorDiff);
                        timeSegaddTime.setColor(lastColor);
                        timeSegaddTime.setTime(lastTime);
                        timeSegaddTime.setCount(currentColorDiff + 1);
                        segList.add(timeSegaddTime);

                    }

                    mLastTime = lastTime;
                    mLastColor = lastColor;
                }
            }

            deepTime = 0;
            lightTime = 0;
            activeTime = 0;
            // Colors 0, 1 and 2 map to deep, light and active minutes at 15 per counted row. Index
            // 0 uses count - 1, which is 0 for the placeholder. In the example above, light = 30
            // and deep = 30.
            for (int i = 0; i < segList.size(); i++) {
                int sleepDrawA = ((com.yc.pedometer.info.SleepSegmentInfo) segList.get(i)).getColor();
                int endSleep = 0;
                if (i == 0) {
                    endSleep = ((com.yc.pedometer.info.SleepSegmentInfo) segList.get(i)).getCount() - 1;
                } else {
                    endSleep = ((com.yc.pedometer.info.SleepSegmentInfo) segList.get(i)).getCount();
                }
                if (sleepDrawA == 0) {
                    deepTime = deepTime + endSleep * 15;
                } else if (sleepDrawA == 1) {
                    lightTime = lightTime + endSleep * 15;
                } else if (sleepDrawA == 2) {
                    activeTime = activeTime + endSleep * 15;
                }
            }
            wakeTime = 0;
            // Index 1 is the first real segment, because index 0 is the placeholder.
            if (segList.size() > 1) {
                firstTimePoint = ((com.yc.pedometer.info.SleepSegmentInfo) segList.get(1)).getTime();
                lastTimePoint = ((com.yc.pedometer.info.SleepSegmentInfo) segList.get(segList.size() - 1)).getTime();
            }

            if (segList.size() != 0) {
                // Arrays have one slot per real segment, so the example yields durations [30, 30],
                // states [1, 0] and time points [1335, 1365].
                segTimeArray = new int[segList.size() - 1];
                sleepStausArray = new int[segList.size() - 1];
                durationTimeArray = new int[segList.size() - 1];
                timePointArray = new int[segList.size() - 1];
                for (int j = 1; j < segList.size(); j++) {
                    segTimeArray[j - 1] = ((com.yc.pedometer.info.SleepSegmentInfo) segList.get(j)).getCount();
                    durationTimeArray[j - 1] = segTimeArray[j - 1] * 15;
                    sleepStausArray[j - 1] = ((com.yc.pedometer.info.SleepSegmentInfo) segList.get(j)).getColor();
                    timePointArray[j - 1] = ((com.yc.pedometer.info.SleepSegmentInfo) segList.get(j)).getTime();
                }
                // Active minutes are reported separately and are not part of the total.
                sleepTotalTime = deepTime + lightTime;// 睡眠总时长

                sleepInfo.setSleepTotalTime(sleepTotalTime);
                sleepInfo.setDeepTime(deepTime);
                sleepInfo.setLightTime(lightTime);
                sleepInfo.setActiveTime(activeTime);
                sleepInfo.setDurationTimeArray(durationTimeArray);
                sleepInfo.setSleepStatueArray(sleepStausArray);
                sleepInfo.setTimePointArray(timePointArray);
            }
        } else {
            if (cursorG != null) {
                cursorG.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        if (cursorG != null) {
            cursorG.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return sleepInfo;
    }

    /**
     * Returns the stored step count for a date from step_total_table, or 0 when the date has no
     * row; with several rows, the last one read wins.
     */
    public int queryStepDate(String date) {
        int stepNumber = 0;
        Cursor cursorSleepTotal = database.rawQuery("select * from step_total_table where date = ?", new String[]{String.valueOf(date)});
        Boolean isExsit = cursorSleepTotal.getCount() > 0;
        if (isExsit) {
            int step = 0;
            if (cursorSleepTotal.moveToFirst()) {
                for (int i = 0; i < cursorSleepTotal.getCount(); i++) {
                    step = cursorSleepTotal.getInt(cursorSleepTotal.getColumnIndex("step"));
                    stepNumber = step;
                    cursorSleepTotal.moveToNext();
                }
            }

        }
        if (cursorSleepTotal != null) {
            cursorSleepTotal.close();
        }
        return stepNumber;
    }

    /**
     * Builds a StepInfo from the date's row in step_total_table, or returns null when there is
     * none. With several rows, the last one read wins.
     */
    public StepInfo queryStepInfo(String calendar) {
        StepInfo stepInfo = null;
        Cursor cursor = database.rawQuery("select * from step_total_table where date = ?", new String[]{String.valueOf(calendar)});
        Boolean isExsit = cursor.getCount() > 0;
        if (isExsit) {
            if (cursor.moveToFirst()) { // 判断第一行是否存在，不存在表示没有查到数据
                for (int i = 0; i < cursor.getCount(); i++) {
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    int step = cursor.getInt(cursor.getColumnIndex("step"));
                    int calories = cursor.getInt(cursor.getColumnIndex("calories"));
                    float distance = cursor.getFloat(cursor.getColumnIndex("distance"));
                    int sport_time = cursor.getInt(cursor.getColumnIndex("sport_time"));
                    stepInfo = new StepInfo(date, step, calories, distance, sport_time);
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return stepInfo;
    }



    /**
     * Upserts one heart-rate reading keyed on time in the given day's table, creating the table
     * first, so a repeated minute keeps only its newest rate.
     */
    public void saveRate(String calendarString, int time, int rate) {
        // store rate heart to ContentValues
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", time);
        contentValues.put("rate", rate);
        database.execSQL("create table if not exists rate_table_" + calendarString + "(id integer primary key,time integer,"
                + "rate integer )"); // 表中有的话可以新建的
        Cursor cursor = database.query("rate_table_" + calendarString, null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
        Boolean isExsit = cursor.getCount() > 0;
        if (!isExsit) {
            database.insert("rate_table_" + calendarString, "id", contentValues);
        } else {
            database.update("rate_table_" + calendarString, contentValues, "time=?", new String[]{String.valueOf(time)});
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Appends a snapshot with no duplicate check. refresh_table has to exist already, for example
     * through queryRefreshData.
     */
    public void saveRefreshData(int LastTime, int time, int minuteDistance, int stepDistance, float distance, int calories) {
        // store refresh data to ContentValues
        ContentValues contentValues = new ContentValues();
        contentValues.put("refresh_last_minute", LastTime);
        contentValues.put("refresh_current_minute", time);
        contentValues.put("refresh_minute_distance", minuteDistance);
        contentValues.put("refresh_steps_distance", stepDistance);
        contentValues.put("distance", distance);
        contentValues.put("calories", calories);
        database.insert("refresh_table", "id", contentValues);
    }

    /**
     * Makes sure today's rate table exists without touching its rows.
     */
    public void updateRateSQL() {
        database.execSQL("create table if not exists rate_table_" + formatDate(0) + "(id integer primary key,time integer,"
                + "rate integer )");
    }

    /**
     * Makes sure today's sleep table exists, which inserChange needs before it writes.
     */
    public void updateSleepSQL() {
        database.execSQL("create table if not exists sleep_table_" + formatDate(0) + "(id integer primary key,time integer,color"
                + " integer )");
    }

    /**
     * Files the SharedPreferences counters under formatDate(-1), the day before the call, then
     * zeroes them and creates today's hourly step table.
     */
    public void updateStepSQL() {
        settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);

        ContentValues contentValues = new ContentValues();
        // The key is the day before the call, so a call on a given day stores its counters under
        // the previous date.
        contentValues.put("date", formatDate(-1));
        contentValues.put("step", settingPrefs.getInt("steps", 0));
        contentValues.put("calories", settingPrefs.getFloat("calories", 0));
        contentValues.put("distance", settingPrefs.getFloat("distance", 0));

        Cursor cursor = database.query("step_total_table", null, "date=?", new String[]{formatDate(-1)}, null, null, null);
        Boolean isExsit = cursor.getCount() > 0;
        if (!isExsit) {
            database.insert("step_total_table", "id", contentValues);
        } else {
            database.update("step_total_table", contentValues, "date=?", new String[]{formatDate(-1)});
        }
        // Unlike insertLastDayStepSQL, this also zeroes current_day_saved_step_count and leaves
        // pace and speed alone.
        SharedPreferences.Editor editor = settingPrefs.edit();
        editor.putInt("steps", 0);
        editor.putFloat("distance", 0);
        editor.putFloat("calories", 0);
        editor.putInt("unfinish_hour_step", 0);
        editor.putInt("unfinish_hour_value", 0);
        editor.putInt("current_day_saved_step_count", 0);
        editor.commit();
        int stepNow = settingPrefs.getInt("steps", 0);
        float distanceN = settingPrefs.getFloat("distance", 0);
        distanceN += 0.000001F;
        // Runs after the counters are reset, so the new day starts with an existing table and
        // zeroed counters.
        database.execSQL("create table if not exists step_table_" + formatDate(0) + "(id integer primary key,time integer,step"
                + " integer )"); // create today table
        if (cursor != null) {
            cursor.close();
        }
    }
}
