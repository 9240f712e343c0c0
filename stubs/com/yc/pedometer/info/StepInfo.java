// Stand-in for the wristband vendor SDK's missing class com.yc.pedometer.info.StepInfo (not in the tree, can't be
// had), written from UTESQLOperate, which builds it from step_total_table rows.
package com.yc.pedometer.info;

/**
 * Step total of one day (date as yyyyMMdd).
 */
public class StepInfo {

    private final String date;
    private final int step;
    private final int calories;
    private final float distance;
    private final int sportTime;

    public StepInfo(String date, int step, int calories, float distance, int sportTime) {
        this.date = date;
        this.step = step;
        this.calories = calories;
        this.distance = distance;
        this.sportTime = sportTime;
    }
}
