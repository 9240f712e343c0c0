/*
 * Sport and sleep figures; the sleep times are divided by 60 and rounded to one decimal for
 * display.
 */
package com.briroza.nuskin.model;

import com.briroza.common.utils.MathUtils;

public class MineSport {

    public float sleepTotalTime;

    public float calorie;

    public float deepTime;

    public float lightTime;

    public int stepNum;

    /**
     * Ignores the sleepTotalTime field and sums the two rounded strings parsed back to floats, so
     * 90 and 30 give 1.5 plus 0.5, and the 2.0 is rounded again.
     */
    public String getSleepTotalTime() {
        float total = Float.valueOf(getDeepTimeString()) + Float.valueOf(getLightTimeString());
        return (total == 0) ? "0" : MathUtils.roundToString(total, 1);
    }

    public String getDeepTimeString() {
        return (deepTime == 0) ? "0" : MathUtils.roundToString(deepTime / 60, 1);
    }

    public String getLightTimeString() {
        return (lightTime == 0) ? "0" : MathUtils.roundToString(lightTime / 60, 1);
    }
}
