/*
 * Hands a url to whichever app handles ACTION_VIEW for it, usually the browser, and logs instead
 * of crashing when it cannot.
 */
package com.briroza.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * Opens the url in the system browser; an empty url or a missing browser does nothing.
     */
    public static void goToBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            Log.i(TAG, "goToBrowser: url is empty");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "goToBrowser: no browser for " + url, e);
        }
    }
}
