/*
 * Pairs a label with one or two values held as text, and converts either value from minutes to
 * hours.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;

/**
 * 数据
 */
public class ChartEntry {
    public String itemName;
    public String itemValue;
    public String itemValueB;

    public ChartEntry() {

    }

    public ChartEntry(String name, String value) {
        itemName = name;
        itemValue = value;
    }

    public Float getFormatToHour() {
        // Empty text gives 0; "90" becomes 1.5f.
        return TextUtils.isEmpty(itemValue) ? 0f : Float.valueOf(itemValue) / 60f;
    }

    public Float getBFormatToHour() {
        return TextUtils.isEmpty(itemValueB) ? 0f : Float.valueOf(itemValueB) / 60f;
    }
}
