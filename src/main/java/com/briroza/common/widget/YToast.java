/*
 * Builds Toasts centred on the screen: each makeText overload creates a platform Toast, sets
 * centre gravity with zero offsets and returns it unshown, so the caller still calls show().
 */
package com.briroza.common.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的 Toast.
 */
public class YToast {

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        // The resource text is resolved right away, then handled like the text overload.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
