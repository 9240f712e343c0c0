/*
 * Drives the app's push handling end to end under Robolectric: each test starts a Host, logs in,
 * then feeds the app JPush broadcasts or a fired alarm and pumps the main looper until the
 * expected screen or dialog is current. The helper background() rewrites the running process list
 * that ActivityManager reports, so the code under test sees the app as in front or in the
 * background. push() builds the intent a JPush message arrives as. The host field is set by each
 * test and torn down by the @After method, so every test must call Host.start before anything
 * else.
 */
package com.briroza.nuskin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.briroza.common.utils.AndroidInfo;
import com.briroza.common.utils.EncryptUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.AdvisoryDetailActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.PushDialogActivity;
import com.briroza.nuskin.ui.receiver.FoodReminderRecreiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.time.Duration;
import java.util.Collections;

import apiserver.Host;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Set at the top of each test and shared with stop(), which tears the host down after every
     * test.
     */
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Replaces the whole process list with one entry for the app's package: importance CACHED when
     * back is true, FOREGROUND otherwise. The tests call it just before each broadcast whose
     * handling depends on whether the app is in front.
     */
    private static void background(boolean back) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                Host.app().getPackageName(), 1, new String[]{Host.app().getPackageName()});
        p.importance = back ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(p));
    }

    /**
     * Joins the texts Ui.dialogTexts returns with '|', so one contains() checks all of them, and
     * an empty string means no text is there yet.
     */
    private static String dialogTexts() {
        return String.join("|", Ui.dialogTexts());
    }

    /**
     * Builds the broadcast a JPush message arrives as: the action, the app's own package, the
     * extras JSON under EXTRA_EXTRA and the notification id. A null extra puts the string "not
     * json" there, so the receiver's handling of unparseable extras can be exercised.
     */
    private static Intent push(String action, JSONObject extra, int id) {
        Intent i = new Intent(action);
        i.setPackage(Host.app().getPackageName());
        i.putExtra(JPushInterface.EXTRA_EXTRA, extra == null ? "not json" : extra.toJSONString());
        i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        return i;
    }

    @Test
    public void loginSetsPushAliasAndAreaTagAndTheBreakfastAlarmShowsTheDialogAndItsNotificationOpensMain() throws Exception {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        // Read after login because the expected alias below is built from this user id.
        String uid = ((NuskinApplication) Host.app()).getUser_2().id;
        // the splash screen's delayed removals were cancelled by the log-in's new alias and tags
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Expected alias: the MD5 of the user id followed by the device id, e.g. id 42 and device
        // abc give md5("42abc").
        assertEquals(EncryptUtils.md5(uid + AndroidInfo.deviceId(Host.app())), JPushInterface.getAlias());
        // Exactly one tag, "1", is expected after this login.
        assertEquals(Collections.singleton("1"), JPushInterface.getTags());

        // the breakfast alarm goes off while the app is in front
        background(false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        PendingIntent breakfast = null;
        // Scans every scheduled alarm for the one whose saved intent carries food_type 4096; if
        // several match, the last one scanned is kept.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("food_type", 0) == 4096) breakfast = a.operation;
        }
        assertNotNull(breakfast);
        // the system hands the alarm's explicit broadcast to the receiver it names (Robolectric
        // delivers broadcasts by intent filter only, and this receiver has none), with a context
        // whose sendBroadcast copies the intent at once, as the system's parcelling does
        Intent fired = shadowOf(breakfast).getSavedIntent();
        assertEquals(FoodReminderRecreiver.class.getName(), fired.getComponent().getClassName());
        new FoodReminderRecreiver().onReceive(new ContextWrapper(Host.app()) {
            @Override
            public void sendBroadcast(Intent intent) {
                super.sendBroadcast(new Intent(intent));
            }
        }, fired);
        // pump returns true once the condition holds within 3000 ms; the text check waits for the
        // dialog to be filled in, not just for the activity to start.
        assertTrue(host.pump(3000, () -> host.current instanceof PushDialogActivity && !dialogTexts().isEmpty()));
        PushDialogActivity dialogScreen = (PushDialogActivity) host.current;
        String food = Host.app().getString(R.string.breakfast_food_reminder_food_15_90); // day 21 of use
        assertTrue(dialogTexts(), dialogTexts().contains(Host.app().getString(R.string.food_reminder_tip, food)));
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder's notification is posted under the same id, 4096, as the alarm's food_type.
        Notification n = shadowOf(nm).getNotification(4096);
        assertNotNull(n);

        // Closing the dialog must both cancel notification 4096 and finish the dialog activity;
        // the 300 ms pump gives that time to happen.
        Ui.clickDialog(R.id.close);
        host.pump(300, null);
        assertNull(shadowOf(nm).getNotification(4096));
        assertTrue(dialogScreen.isFinishing());

        // tapping the notification while the app is in the background opens the main screen
        background(true);
        // Replays the notification's saved content intent as a broadcast in place of the tap,
        // while the app counts as in the background.
        Host.app().sendBroadcast(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(host.pump(3000, () -> host.current instanceof MainActivity));
    }

    @Test
    public void newsPushShowsItsDialogInForegroundOnlyAndOpensTheArticleWhichBacksToMain() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        // Any article the server holds will do; its id and newTitle feed the push and the later
        // checks.
        JSONObject article = Srv.articles(host).values().iterator().next();
        // An ordered fastjson object, so the keys are serialised in insertion order.
        JSONObject news = new JSONObject(true);
        news.put("type", "2");
        news.put("id", article.getString("id"));
        news.put("remind", "新文章：" + article.getString("newTitle"));

        // in the background, or without valid JSON, nothing is shown
        background(true);
        // Three pushes that must not open the dialog: a valid one while in the background, one
        // with unparseable extras, and one without a type. After all three the main screen must
        // still be current.
        Host.app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, news, 7));
        host.pump(300, null);
        background(false);
        Host.app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, 8));
        JSONObject noType = new JSONObject();
        noType.put("remind", "x");
        Host.app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, noType, 9));
        host.pump(500, null);
        assertTrue(String.valueOf(host.current), host.current instanceof MainActivity);

        // The same news push, now in the foreground, must raise the dialog showing the remind
        // text.
        Host.app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, news, 7));
        assertTrue(host.pump(3000, () -> host.current instanceof PushDialogActivity
                && dialogTexts().contains("新文章：" + article.getString("newTitle"))));
        // Tapping the dialog's content opens the article by the pushed id; the pump waits until
        // its title is on screen.
        Ui.clickDialog(R.id.content);
        assertTrue(host.pump(5000, () -> host.current instanceof AdvisoryDetailActivity
                && Ui.texts(host.current).contains(article.getString("newTitle"))));
        AdvisoryDetailActivity detail = (AdvisoryDetailActivity) host.current;
        // The detail screen records that it was opened from a push, and backing out of it must
        // lead to the main screen rather than just closing.
        assertTrue(detail.isFromNotif);
        detail.onBackPressed();
        assertTrue(host.pump(3000, () -> host.current instanceof MainActivity));
        assertTrue(detail.isFinishing());

        // opened from the notification bar while the app is in the background and the phone locked:
        // straight to the article over the lock screen, which comes back once the app is left again
        background(true);
        host.home();
        KeyguardManager km = (KeyguardManager) Host.app().getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard report the phone as locked; the extracted lock
        // shadow lets the test see whether the app disabled the keyguard.
        shadowOf(km).setinRestrictedInputMode(true);
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(km.newKeyguardLock("test"));
        // OPENED is the action a tap in the notification bar delivers; idling the main looper runs
        // the receiver before the app is switched back to the foreground.
        Host.app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, news, 7));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        background(false); // the article is in front
        assertTrue(host.pump(5000, () -> host.current instanceof AdvisoryDetailActivity && host.current != detail
                && Ui.texts(host.current).contains(article.getString("newTitle"))));
        // While the article shows, the keyguard is disabled; once the app is left with home, it
        // must be enabled again.
        assertFalse(keyguard.isEnabled());
        background(true);
        host.home();
        assertTrue(keyguard.isEnabled());
    }
}
