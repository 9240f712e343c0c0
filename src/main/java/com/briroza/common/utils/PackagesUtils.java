package com.briroza.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackagesUtils {

    /**
     * versionCode of this app, 0 when it cannot be read.
     */
    public static int getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * versionName of this app, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    /**
     * The checked exception becomes null, which the callers turn into 0 or "". Flags 0 asks for no
     * extra details.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
