// Stand-in for the wristband vendor SDK's missing class com.yc.pedometer.info.StepOneHourInfo (not in the tree,
// can't be had), written from UTESQLOperate, which builds it from the hourly step tables.
package com.yc.pedometer.info;

/**
 * Steps of one hour; time is the minute of the day the hour starts at.
 */
public class StepOneHourInfo {

    private int time;
    private int step;

    public StepOneHourInfo() {
    }

    public StepOneHourInfo(int time, int step) {
        this.time = time;
        this.step = step;
    }
}
