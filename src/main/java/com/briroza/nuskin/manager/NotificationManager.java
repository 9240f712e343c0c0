package com.briroza.nuskin.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.nuskin.model.FoodReminder;
import com.briroza.nuskin.model.exchanged.FoodReminderMaker;
import com.briroza.nuskin.ui.receiver.FoodReminderRecreiver;

import java.util.Calendar;

/**
 * 通知管理: the daily food reminders. Each meal has a repeating alarm that wakes
 * FoodReminderRecreiver with the meal type ("food_type"), which then shows the reminder
 * notification.
 */
public class NotificationManager {
    private static final String TAG = "NotificationManager";

    /**
     * 饮食提醒功能开关: when off, reminder settings are still saved but no alarm is set.
     */
    private static final boolean FOOD_REMINDER_ENABLE = true;

    private static NotificationManager sInstance;
    private final Context mContext;

    private NotificationManager(Context context) {
        mContext = context;
    }

    public static NotificationManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NotificationManager.class) {
                if (sInstance == null) {
                    sInstance = new NotificationManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 饮食提醒功能是否开启
     */
    public static boolean isFoodReminderEnable() {
        return FOOD_REMINDER_ENABLE;
    }

    /**
     * 按保存的提醒设置开始饮食提醒. Without saved settings the defaults apply (on, 9:00, 12:00,
     * 18:00); settings that are switched off stop the alarms.
     */
    public void startFoodReminder() {
        if (!isFoodReminderEnable()) {
            Log.i(TAG, "startFoodReminder: food reminder is disabled");
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String cache = sp.getString(FoodReminder.Key.CACHE, null);
        FoodReminderMaker maker = null;
        if (!TextUtils.isEmpty(cache)) {
            try {
                maker = JSON.parseObject(cache, FoodReminderMaker.class);
            } catch (RuntimeException e) {
                Log.e(TAG, "startFoodReminder: bad cache " + cache, e);
            }
        }
        if (maker == null) {
            maker = new FoodReminderMaker();
        }
        FoodReminder reminder = maker.getModulePushSetting();
        // isClose equal to OPEN means the reminders are on.
        if (reminder.isClose == FoodReminder.Key.OPEN) {
            startFoodReminder(reminder.getBreakfastTime(), reminder.getLunchTime(), reminder.getDinnerTime());
        } else {
            stopFoodReminder();
        }
    }

    /**
     * 开始饮食提醒: one alarm a day for each meal, at the hour and minute of the given times.
     */
    public void startFoodReminder(long breakfastTime, long lunchTime, long dinnerTime) {
        setAlarm(FoodReminder.Key.TYPE_BREAKFAST, breakfastTime);
        setAlarm(FoodReminder.Key.TYPE_LUNCH, lunchTime);
        setAlarm(FoodReminder.Key.TYPE_DINNER, dinnerTime);
    }

    /**
     * 停止饮食提醒: cancels the three alarms and removes reminder notifications still shown.
     */
    public void stopFoodReminder() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // These must be the same types as in startFoodReminder. Cancelling matches on
        // getReminderIntent's request code and intent.
        int[] types = {FoodReminder.Key.TYPE_BREAKFAST, FoodReminder.Key.TYPE_LUNCH, FoodReminder.Key.TYPE_DINNER};
        for (int type : types) {
            PendingIntent pi = getReminderIntent(type);
            if (alarmManager != null) {
                alarmManager.cancel(pi);
            }
            // The PendingIntent itself is cancelled too, after its alarm.
            pi.cancel();
            if (notificationManager != null) {
                // FoodReminderRecreiver posts each meal's notification under its type as id.
                notificationManager.cancel(type);
            }
        }
        Log.i(TAG, "stopFoodReminder");
    }

    private void setAlarm(int type, long time) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e(TAG, "setAlarm: no alarm service");
            return;
        }
        long triggerAt = nextTime(time);
        PendingIntent pi = getReminderIntent(type);
        // Any earlier alarm for this meal is cleared first, so a new time leaves one alarm per
        // meal.
        alarmManager.cancel(pi);
        // RTC_WAKEUP wakes the device. From API 19 on, repeating alarms are inexact and may fire
        // somewhat late.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY, pi);
        Log.i(TAG, "setAlarm: type = " + type + " , at = " + triggerAt);
    }

    /**
     * The next moment, from now on, with the hour and minute of the given time.
     */
    private static long nextTime(long time) {
        // Only the hour and minute of time are used, read in the default time zone. Its date is
        // ignored.
        Calendar source = Calendar.getInstance();
        source.setTimeInMillis(time);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as past. For example, 12:30 asked at 12:00 gives 12:30 today;
        // asked at 12:30 or 13:00 it gives 12:30 tomorrow.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis();
    }

    private PendingIntent getReminderIntent(int type) {
        Intent intent = new Intent(mContext, FoodReminderRecreiver.class);
        // The receiver reads the meal type from this extra.
        intent.putExtra(FoodReminder.Key.TYPE, type);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; from API 31, a PendingIntent must state its
        // mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The meal type is the request code, so the three alarms stay apart.
        return PendingIntent.getBroadcast(mContext, type, intent, flags);
    }
}
