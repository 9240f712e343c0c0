/*
 * Sets breakfast and dinner reminder times on the notification settings screen, saves them, and
 * checks both the repeating alarms the app schedules and the notification that one of them posts.
 * The expected times also hold 12:00, the lunch time the test leaves untouched. Firing the
 * breakfast alarm's PendingIntent by hand shows that the alarm's intent alone is enough to post
 * the reminder.
 */
package com.briroza.nuskin.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.NotificationSettings;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.ui.widget.pickview.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class FoodReminderTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Needs the field click to make a DateTimePickerDialog the latest dialog; the time is set on
     * the TimePicker found inside it and then confirmed.
     */
    private void pick(NotificationSettings s, int field, int hour, int minute) {
        s.findViewById(field).performClick();
        DateTimePickerDialog d = (DateTimePickerDialog) Ui.dialog();
        Host.find(d.getWindow().getDecorView(), TimePicker.class).setDate(hour, minute);
        d.findViewById(R.id.picker_ok).performClick();
    }

    @Test
    public void savedTimesSetDailyAlarmsThatPostTheMealNotification() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        NotificationSettings s = host.launch(NotificationSettings.class, null);
        host.pump(1000, null);
        pick(s, R.id.breakfast, 7, 30);
        pick(s, R.id.dinner, 19, 15);
        Ui.topRight(s);
        // Saving finishes the settings screen, so isFinishing serves as the sign that the save
        // went through.
        assertTrue(host.pump(10000, s::isFinishing));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        List<String> at = new ArrayList<>();
        // Each alarm must repeat daily and first fire within the next 24 hours: run at 20:00, for
        // example, 07:30 and 19:15 both fall on the next day.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.getTriggerAtMs());
            at.add(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
            assertTrue(a.getTriggerAtMs() > System.currentTimeMillis()
                    && a.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        }
        // Sorting makes the check independent of the order in which the alarms were scheduled.
        java.util.Collections.sort(at);
        assertEquals("[07:30, 12:00, 19:15]", at.toString());

        // the breakfast alarm going off posts the breakfast reminder
        ShadowAlarmManager.ScheduledAlarm breakfast = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // The alarm whose saved intent carries food_type 0x1000 is taken as breakfast.
            if (i.getIntExtra("food_type", 0) == 0x1000) breakfast = a;
        }
        try {
            breakfast.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted under an id equal to its food_type value.
        assertTrue(host.pump(3000, () -> shadowOf(nm).getNotification(0x1000) != null));
        assertTrue(shadowOf(shadowOf(nm).getNotification(0x1000)).getContentText().toString().startsWith("Breakfast time"));
    }
}
