/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.briroza.nuskin.util;

import android.util.Log;

public class Debug {
    private static final String TAG = "nuskin";

    public static void log(String log) {
        Log.d(TAG, log);
    }
}
