// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.DataProcessing (not in the
// tree, can't be had), written from WristbandManager (listeners) and BluetoothLeService (data). The
// record layout is this stand-in's own design; see processData.
package com.yc.peddemo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yc.peddemo.utils.CalendarUtils;
import com.yc.peddemo.utils.GlobalVariable;

import java.util.Locale;

/**
 * Turns the step and sleep records the band notifies into stored data (through UTESQLOperate)
 * and tells the listeners.
 */
public class DataProcessing {

    private static final String TAG = "DataProcessing";

    /** [F1, year hi, year lo, month, day, hour, steps hi, steps lo]: steps of one hour. */
    static final int RECORD_HOUR_STEP = 0xF1;
    /**
     * [F2, year hi, year lo, month, day, steps (3 bytes), distance in m (2), kcal (2)]: a day's
     * step total.
     */
    static final int RECORD_DAY_STEP = 0xF2;
    /** [F3, year hi, year lo, month, day, hour, minute, status]: one 15-minute sleep row; status 0
     * deep, 1 light, 2 awake. */
    static final int RECORD_SLEEP = 0xF3;

    private static final int HOUR_STEP_LENGTH = 8;
    private static final int DAY_STEP_LENGTH = 12;
    private static final int SLEEP_LENGTH = 8;

    private static DataProcessing instance;

    private final Context context;
    private final UTESQLOperate sqlOperate;
    private final SharedPreferences settingPrefs;
    private StepChangeListener stepChangeListener;
    private SleepChangeListener sleepChangeListener;

    public static synchronized DataProcessing getInstance(Context context) {
        if (instance == null) {
            instance = new DataProcessing(context.getApplicationContext());
        }
        return instance;
    }

    private DataProcessing(Context context) {
        this.context = context;
        this.sqlOperate = new UTESQLOperate(context);
        this.settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP,
                Context.MODE_PRIVATE);
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        this.stepChangeListener = listener;
    }

    public void setOnSleepChangeListener(SleepChangeListener listener) {
        this.sleepChangeListener = listener;
    }

    /**
     * Reads the records of one notification (several may follow each other) and stores them.
     * Anything after an unknown or cut-off record is dropped.
     */
    synchronized void processData(byte[] data) {
        if (data == null) {
            return;
        }
        boolean sleepChanged = false;
        int offset = 0;
        while (offset < data.length) {
            int type = data[offset] & 0xff;
            int length = recordLength(type);
            if (length == 0 || offset + length > data.length) {
                Log.w(TAG, "dropped data at " + offset + ", type " + Integer.toHexString(type));
                break;
            }
            String date = String.format(Locale.US, "%04d%02d%02d",
                    unsigned(data, offset + 1, 2), data[offset + 3] & 0xff,
                    data[offset + 4] & 0xff);
            if (type == RECORD_HOUR_STEP) {
                int hour = data[offset + 5] & 0xff;
                int steps = unsigned(data, offset + 6, 2);
                sqlOperate.insertOneHourStep(hour * 60, steps, date);
            } else if (type == RECORD_DAY_STEP) {
                int steps = unsigned(data, offset + 5, 3);
                float distance = unsigned(data, offset + 8, 2) / 1000f;
                int calories = unsigned(data, offset + 10, 2);
                onDayTotal(date, steps, distance, calories);
            } else {
                int time = (data[offset + 5] & 0xff) * 60 + (data[offset + 6] & 0xff);
                int status = data[offset + 7] & 0xff;
                sqlOperate.inserChangeCalendar(time, status, date);
                sleepChanged = true;
            }
            offset += length;
        }
        if (sleepChanged && sleepChangeListener != null) {
            sleepChangeListener.onSleepChange();
        }
    }

    private void onDayTotal(String date, int steps, float distance, int calories) {
        sqlOperate.inserOneDayOffLineAndBefore(date, steps, distance, 0, calories);
        if (!date.equals(CalendarUtils.getCalendar(0))) {
            return;
        }
        // today's running counters, which UTESQLOperate rolls over at the day's end
        settingPrefs.edit()
                .putInt("steps", steps)
                .putFloat("distance", distance)
                .putFloat("calories", calories)
                .commit();
        if (stepChangeListener != null) {
            stepChangeListener.onStepChange(steps, distance, calories);
        }
    }

    private static int recordLength(int type) {
        switch (type) {
            case RECORD_HOUR_STEP:
                return HOUR_STEP_LENGTH;
            case RECORD_DAY_STEP:
                return DAY_STEP_LENGTH;
            case RECORD_SLEEP:
                return SLEEP_LENGTH;
            default:
                return 0;
        }
    }

    private static int unsigned(byte[] data, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }
}
