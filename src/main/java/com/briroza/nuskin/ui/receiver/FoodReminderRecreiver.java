/*
 * Turns a scheduled meal broadcast into a local notification that travels the same path as a push
 * notification. onReceive reads the cached user from the default shared preferences, works out
 * which day of product use it is, and dispatches on meal type to one of three builders. Each
 * builder gathers that meal's strings and hands them to makePushMessage, which picks text by
 * eating status and day range. notifiy then broadcasts the message inside the app and posts a
 * system notification that broadcasts again when tapped.
 */
package com.briroza.nuskin.ui.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.PushMessage;
import com.briroza.nuskin.model.User;

public class FoodReminderRecreiver extends BroadcastReceiver {

    private static final String TAG = "FoodReminderRecreiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("food_type", 0);//4096 早餐;4097 午餐;4098 晚餐
        Log.i(TAG, "onReceive: type = " + type);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sp.getString("key_user_cache_", null);
        User user = JSON.parseObject(json, User.class);
        // When the user cache is empty or does not parse into a user, only a log line is written
        // and no reminder is posted.
        if(TextUtils.isEmpty(json) || user == null) {
            Log.i(TAG, "notifyBreakfast:  user is null");
        }
        else {
            long now = TimeUtil.removeDms(System.currentTimeMillis());
            long useDate = TimeUtil.removeDms(user.useProdDate);
            // The day count starts at 1. Equal dates give 1, and dates 86,400,000 ms apart give 2.
            // Integer division truncates toward zero, so a start date less than two days ahead
            // still yields 0 or 1.
            long day = (now - useDate) / 1000 / 60 / 60 / 24 + 1;
            Log.d(TAG, "onReceive: now day = " + TimeUtil.format(now));
            Log.d(TAG, "onReceive: use day = " + TimeUtil.format(useDate));

            // Only a start date at least two days in the future goes negative. For example,
            // -172,800,000 ms gives -2 + 1 = -1, which is skipped.
            if (day < 0) {
                Log.i(TAG, "onReceive:  day < 0");
            } else {
                Log.i(TAG, "onReceive: day = " + day);
                // Any other type, including the default 0 when the extra is absent, posts nothing.
                switch (type) {
                    case 4096:
                        notifyBreakfast(context, user, day);
                        break;
                    case 4097:
                        notifyLunch(context, user, day);
                        break;
                    case 4098:
                        notifyDinner(context, user, day);
                        break;
                }
            }
        }
    }


    private void notifyBreakfast(Context context, User user, long day) {
        String remindToEat = context.getString(R.string.breakfast_food_reminder_to_eat);
        String breakfast_food_reminder_food_0_15 = context.getString(R.string.breakfast_food_reminder_food_0_15);
        String breakfast_food_reminder_food_15_90 = context.getString(R.string.breakfast_food_reminder_food_15_90);
        PushMessage pushMessage = makePushMessage(context, user.isEatingBreakfast(), day,
                R.string.breakfast_food_reminder_notify_not_eat,
                R.string.breakfast_food_reminder_notify_have_eat,
                breakfast_food_reminder_food_0_15,
                breakfast_food_reminder_food_15_90,
                remindToEat);
        // The meal value is also the notification id, so a new reminder replaces that meal's
        // previous one. The separate request codes 4099–4101 keep the three tap intents apart.
        notifiy(context, R.drawable.icon_food_record_breakfast_nor, 4096, 4099, pushMessage);
    }

    private void notifyLunch(Context context, User user, long day) {
        String remindToEat = context.getString(R.string.lunch_food_reminder_to_eat);
        String lunch_food_reminder_food_0_15 = context.getString(R.string.lunch_food_reminder_food_0_15);
        String lunch_food_reminder_food_15_90 = context.getString(R.string.lunch_food_reminder_food_15_90);
        PushMessage pushMessage = makePushMessage(context, user.isEatingLunch(), day,
                R.string.lunch_food_reminder_notify_not_eat,
                R.string.lunch_food_reminder_notify_have_eat,
                lunch_food_reminder_food_0_15,
                lunch_food_reminder_food_15_90,
                remindToEat);
        notifiy(context, R.drawable.icon_food_record_lunch_nor, 4097, 4100, pushMessage);
    }

    private void notifyDinner(Context context, User user, long day) {
        String remindToEat = context.getString(R.string.dinner_food_reminder_to_eat);
        String dinner_food_reminder_food_0_15 = context.getString(R.string.dinner_food_reminder_food_0_15);
        String dinner_food_reminder_food_15_90 = context.getString(R.string.dinner_food_reminder_food_15_90);
        PushMessage pushMessage = makePushMessage(context, user.isEatingDinner(), day,
                R.string.dinner_food_reminder_notify_not_eat,
                R.string.dinner_food_reminder_notify_have_eat,
                dinner_food_reminder_food_0_15,
                dinner_food_reminder_food_15_90,
                remindToEat);
        notifiy(context, R.drawable.icon_food_record_dinner_nor, 4098, 4101, pushMessage);
    }

    /**
     * Day 1–15 uses food_0_15 and day 16–90 uses food_15_90, so day 15 gets the first text and day
     * 16 the second. Past day 90, neither remindEatType nor notificationContent is assigned here.
     * isEating only picks the have-eat or not-eat template and whether remindToEat is filled or
     * blanked.
     */
    private PushMessage makePushMessage(Context context, boolean isEating, long day, @StringRes int notify_not_eat,
                                        @StringRes int notify_have_eat,
                                        String food_0_15, String food_15_90, String remindToEat) {

        PushMessage pushMessage = new PushMessage();
        pushMessage.setType("1");
        if (isEating) {
            pushMessage.remindToEat = "";
            if (day <= 15) {
                pushMessage.remindEatType = context.getString(R.string.food_reminder_tip, food_0_15);
                pushMessage.notificationContent = context.getString(notify_have_eat, food_0_15);
            } else if (day <= 90) {
                pushMessage.remindEatType = context.getString(R.string.food_reminder_tip, food_15_90);
                pushMessage.notificationContent = context.getString(notify_have_eat, food_15_90);
            }
        } else {
            pushMessage.remindToEat = remindToEat;
            if (day <= 15) {
                pushMessage.remindEatType = context.getString(R.string.food_reminder_tip, food_0_15);
                pushMessage.notificationContent = context.getString(notify_not_eat, food_0_15);
            } else if (day <= 90) {
                pushMessage.remindEatType = context.getString(R.string.food_reminder_tip, food_15_90);
                pushMessage.notificationContent = context.getString(notify_not_eat, food_15_90);
            }
        }

        return pushMessage;
    }

    private void notifiy(Context context, int iconId, int id, int openId, PushMessage pushMessage) {
        // When the content is empty, for example a day past 90 if nothing was assigned, this
        // returns with no broadcast and no notification.
        if (TextUtils.isEmpty(pushMessage.getNotificationContent())) {
            Log.i(TAG, "notifiy: content is null");
        } else {
            //此Action的作用是，接收到消息后，界面判断，如果处于前台，则直接打印出消息内容在界面上
            Intent notificationIntent = new Intent();
            notificationIntent.setAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
            // Setting the package restricts the broadcast to receivers inside this app.
            notificationIntent.setPackage(context.getPackageName());
            notificationIntent.putExtra(JPushInterface.EXTRA_EXTRA,
                    JSON.toJSONString(pushMessage));
            notificationIntent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
            // The broadcast goes out before the action is changed. The in-app receiver therefore
            // sees the received action, while the PendingIntent below carries the opened action
            // with the same extras.
            context.sendBroadcast(notificationIntent);

            //点击了消息
            notificationIntent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
            // With flags 0, an existing PendingIntent with this request code and an equal intent
            // is returned as it is, including its earlier extras.
            PendingIntent pi = PendingIntent.getBroadcast(context, openId, notificationIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(pushMessage.getRemind())
                    .setContentText(pushMessage.getNotificationContent())
                    .setSmallIcon(iconId)
                    .setAutoCancel(true)
                    .setContentIntent(pi);

            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping fires the opened broadcast through pi, and auto-cancel removes the
            // notification.
            notiManager.notify(id, builder.build());
        }
    }
}
