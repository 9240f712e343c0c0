package com.briroza.nuskin.util;

import android.content.SharedPreferences;

/**
 * Flags are stored as booleans and read with default false, so a removed key means not ignored.
 */
public class CheckUtils {

    /**
     * Sets ignoring the tr90 target setting flag
     */
    public static void ignoreTR90Target(SharedPreferences sp){
        // commit writes synchronously, so the flag is persisted before this method returns.
        sp.edit().putBoolean("key_target", true).commit();
    }

    /**
     * Removes ignoring the tr90 target flag
     */
    public static void removeTR90TargetFlag(SharedPreferences sp){
        sp.edit().remove("key_target").commit();
    }

    public static boolean isIgnoreTR90Target(SharedPreferences sp){
        return sp.getBoolean("key_target", false);
    }

    /**
     * Sets ignoring the weight target setting flag
     */
    public static void ignoreWeightTarget(SharedPreferences sp){
        // The key here is key_tr90_date, while the TR90 methods use key_target; keep each pair on
        // the same key.
        sp.edit().putBoolean("key_tr90_date", true).commit();
    }

    /**
     * Removes ignoring the weight target flag
     */
    public static void removeWeightTargetFlag(SharedPreferences sp){
        sp.edit().remove("key_tr90_date").commit();
    }

    public static boolean isIgnoreWeightTarget(SharedPreferences sp){
        return sp.getBoolean("key_tr90_date", false);
    }
}
