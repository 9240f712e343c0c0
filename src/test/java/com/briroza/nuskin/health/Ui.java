package com.briroza.nuskin.health;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.widget.PersonInfoItem;
import com.briroza.nuskin.ui.widget.pickview.WheelView;

import org.robolectric.shadows.ShadowDialog;

/** Small view helpers for the health tests: the showing dialog, typing into form rows, tapping a wheel. */
final class Ui {
    private Ui() {
    }

    /** The latest dialog if it is showing, else null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d;
    }

    /** The message of the showing BaseDialog, or null. */
    static String message() {
        Dialog d = dialog();
        TextView m = d == null ? null : (TextView) d.findViewById(R.id.common_dialog_message);
        return m == null ? null : m.getText().toString();
    }

    /** Presses the showing BaseDialog's positive button. */
    static void yes() {
        dialog().findViewById(R.id.common_dialog_positive).performClick();
    }

    /** Focuses the row's input and types the text, as a finger and keyboard would. */
    static void type(PersonInfoItem item, String text) {
        item.getFocus();
        item.setInputText(text);
    }

    /** Taps the wheel's item this many rows below (+) or above (-) its centre. */
    static void tapWheel(WheelView wheel, int rows) {
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / (float) wheel.getVisibleItems();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(down);
        wheel.dispatchTouchEvent(up);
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
