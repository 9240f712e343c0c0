// Stand-in for the wristband vendor SDK's missing class com.yc.pedometer.info.RefreshInfo (not in the tree, can't be
// had), written from UTESQLOperate, which builds it from refresh_table rows.
package com.yc.pedometer.info;

/**
 * One refresh record: the previous and current minute of a step refresh, the minutes and steps
 * between them, and the distance and calories at that time.
 */
public class RefreshInfo {

    private final int lastMinute;
    private final int currentMinute;
    private final int minuteDistance;
    private final int stepDistance;
    private final float distance;
    private final int calories;

    public RefreshInfo(int lastMinute, int currentMinute, int minuteDistance, int stepDistance,
            float distance, int calories) {
        this.lastMinute = lastMinute;
        this.currentMinute = currentMinute;
        this.minuteDistance = minuteDistance;
        this.stepDistance = stepDistance;
        this.distance = distance;
        this.calories = calories;
    }
}
