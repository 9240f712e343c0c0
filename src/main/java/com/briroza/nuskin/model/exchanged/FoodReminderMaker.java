/*
 * Wraps one FoodReminder; the getter creates and stores a default FoodReminder when the field is
 * null.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.FoodReminder;

public class FoodReminderMaker {
    public FoodReminder modulePushSetting;

    public FoodReminder getModulePushSetting() {
        if (modulePushSetting == null) {
            modulePushSetting = new FoodReminder();
        }
        return modulePushSetting;
    }
}
