package com.briroza.nuskin.health;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.briroza.nuskin.ui.widget.PersonInfoItem;
import com.briroza.nuskin.ui.widget.pickview.WheelView;

/** The health screens' own aids: their form rows, tapping a wheel of their pickers. */
final class Health {
    private Health() {
    }

    static PersonInfoItem item(Activity a, int id) {
        // Throws ClassCastException if the id is not a PersonInfoItem.
        return (PersonInfoItem) a.findViewById(id);
    }

    /** Focuses the row's input and types the text, as a finger and keyboard would. */
    static void type(PersonInfoItem item, String text) {
        // Focus comes first. Typing into another row later then moves focus away from this one,
        // and that is when the form checks the value.
        item.getFocus();
        item.setInputText(text);
    }

    static void type(Activity a, int id, String text) {
        type(item(a, id), text);
    }

    /** Taps the wheel's item this many rows below (+) or above (-) its centre. */
    static void tapWheel(WheelView wheel, int rows) {
        // Each visible row takes height / visibleItems. With a height of 300 and 5 rows, rows = 1
        // gives y = 150 + 60 = 210.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / (float) wheel.getVisibleItems();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0);
        // The up comes 50 ms after the down at the same point, so it reads as a tap and not a
        // fling.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(down);
        wheel.dispatchTouchEvent(up);
        // Obtained events come from a pool, so they are handed back.
        down.recycle();
        up.recycle();
    }

    /** The index-th enabled WheelView under the root (a date picker's year, month, day; a time picker's hour, minute). */
    static WheelView wheel(View root, int index) {
        java.util.List<WheelView> out = new java.util.ArrayList<>();
        collect(root, out);
        return out.get(index);
    }

    private static void collect(View v, java.util.List<WheelView> out) {
        // Disabled wheels are skipped, so the index counts only enabled ones, in depth-first child
        // order.
        if (v instanceof WheelView && v.isEnabled()) {
            out.add((WheelView) v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
