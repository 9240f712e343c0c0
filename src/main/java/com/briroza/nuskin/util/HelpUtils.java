package com.briroza.nuskin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 辅助工具
 */
public class HelpUtils {

    /**
     * 根据值取键: the first key whose value equals the given one, or null when none does.
     */
    public static String getKeyByValue(String value, Map<String, String> map) {
        if (map == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // TextUtils.equals treats two nulls as equal, so a null value matches a null-valued
            // entry. "First" follows the map's own iteration order.
            if (TextUtils.equals(entry.getValue(), value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 按键排序: a copy ordered by key, numerically when both keys are numbers (so "2" comes before
     * "10"), else by text. Null or empty maps come back as given.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return map;
        }
        // Works on a copy; the given map is left untouched. Collections.sort is stable, so keys
        // that compare equal keep the map's order.
        List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                return compareKeys(a.getKey(), b.getKey());
            }
        });
        // LinkedHashMap keeps the sorted order on iteration.
        Map<String, String> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    private static int compareKeys(String a, String b) {
        // Null keys sort first.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            // Keys are trimmed before parsing, so " 2" counts as 2. "1" and "1.0" compare equal
            // but stay separate keys. A pair with any non-number compares as text: "10" sorts
            // before "9a".
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * 应用是否在后台: true when no process of this app is in the foreground.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service the app is reported as in the foreground.
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is reported as background.
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && (packageName.equals(process.processName) || contains(process.pkgList, packageName))) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(String[] list, String value) {
        if (list != null) {
            for (String item : list) {
                if (value.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 毫秒转日期 "yyyy-MM-dd"; text that is not a number comes back as given.
     */
    public static String long2Date(String millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * 毫秒转具体时间 "yyyy-MM-dd HH:mm"; text that is not a number comes back as given.
     */
    public static String long2SpecificDate(String millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    private static String format(String millis, String pattern) {
        // Null or empty gives "", not the text back.
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        try {
            long time = Long.parseLong(millis.trim());
            // A new formatter each call, since SimpleDateFormat isn't thread-safe. It uses the
            // default locale and time zone.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
