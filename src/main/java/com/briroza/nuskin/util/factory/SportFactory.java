/*
 * Builds a Sport model for a numeric sport type by filling in its display title, icon, category
 * label, an isOxygen flag and a ruleKcal factor from a fixed table of cases. Each call returns a
 * new object, and the Context is used only to resolve string resources.
 */
package com.briroza.nuskin.util.factory;

import android.content.Context;

import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Sport;

/**
 * 运动Bean工厂
 */

public class SportFactory {

    /**
     * Returns a new Sport on every call. Any type not listed, such as 0 or 11, skips the switch
     * and returns an object with only id and sportsType set, leaving title, tip, icon, type,
     * isOxygen and ruleKcal at the model's defaults. Every listed case reads strings through the
     * context, so it must be non-null for those types.
     */
    public static Sport create(Context context, int sportsType) {
        Sport sport = new Sport();
        sport.id = "";
        sport.sportsType = sportsType;
        // Types 1 to 6 share the aerobic label with isOxygen 0, and types 7 to 10 share the
        // anaerobic label with isOxygen 1. Only types 2, 3 and 10 set a tip, so for the others tip
        // stays at the model's default.
        switch (sportsType) {
            case 1:
                sport.title = context.getString(R.string.sport_walk);
                sport.icon = R.drawable.icon_walk;
                sport.type = context.getString(R.string.sport_type_aerobic);
                sport.isOxygen = 0;
                sport.ruleKcal = 5.5f;
                break;
            case 2:
                sport.title = context.getString(R.string.sport_run);
                sport.tip = context.getString(R.string.sport_run_tip);
                sport.icon = R.drawable.icon_run;
                sport.type = context.getString(R.string.sport_type_aerobic);
                sport.isOxygen = 0;
                sport.ruleKcal = 12.7f;
                break;
            case 3:
                sport.title = context.getString(R.string.sport_bike);
                sport.tip = context.getString(R.string.sport_bike_tip);
                sport.icon = R.drawable.icon_bike;
                sport.type = context.getString(R.string.sport_type_aerobic);
                sport.isOxygen = 0;
                sport.ruleKcal = 8.4f;
                break;
            case 4:
                sport.title = context.getString(R.string.sport_dance);
                sport.icon = R.drawable.icon_dance;
                sport.type = context.getString(R.string.sport_type_aerobic);
                sport.isOxygen = 0;
                sport.ruleKcal = 4f;
                break;
            case 5:
                sport.title = context.getString(R.string.sport_ball);
                sport.icon = R.drawable.icon_ball;
                sport.type = context.getString(R.string.sport_type_aerobic);
                sport.isOxygen = 0;
                sport.ruleKcal = 7f;
                break;
            case 6:
                sport.title = context.getString(R.string.sport_swim);
                sport.icon = R.drawable.icon_swim;
                sport.type = context.getString(R.string.sport_type_aerobic);
                sport.isOxygen = 0;
                sport.ruleKcal = 8f;
                break;
            case 7:
                sport.title = context.getString(R.string.sport_fwc);
                sport.icon = R.drawable.icon_fwc;
                sport.type = context.getString(R.string.sport_type_anaerobic);
                sport.isOxygen = 1;
                sport.ruleKcal = 33f;
                break;
            case 8:
                sport.title = context.getString(R.string.sport_pbzc);
                sport.icon = R.drawable.icon_pbzc;
                sport.type = context.getString(R.string.sport_type_anaerobic);
                sport.isOxygen = 1;
                sport.ruleKcal = 20f;
                break;
            case 9:
                sport.title = context.getString(R.string.sport_yoga);
                sport.icon = R.drawable.icon_yoga;
                sport.type = context.getString(R.string.sport_type_anaerobic);
                sport.isOxygen = 1;
                sport.ruleKcal = 17f;
                break;
            case 10:
                sport.title = context.getString(R.string.sport_zl);
                sport.tip = context.getString(R.string.sport_zl_tip);
                sport.icon = R.drawable.icon_zl;
                sport.type = context.getString(R.string.sport_type_anaerobic);
                sport.isOxygen = 1;
                sport.ruleKcal = 6f;
                break;
            // Type 100 sets only the title and icon, so its type label, isOxygen and ruleKcal keep
            // the model's defaults.
            case 100:
                sport.title = context.getString(R.string.step);
                sport.icon = R.drawable.icon_step;
                break;
        }
        return sport;
    }
}
