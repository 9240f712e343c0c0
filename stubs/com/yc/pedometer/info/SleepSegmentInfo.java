// Stand-in for the wristband vendor SDK's missing class com.yc.pedometer.info.SleepSegmentInfo (not in the tree,
// can't be had), written from UTESQLOperate, which builds sleep segments from sleep table rows.
package com.yc.pedometer.info;

/**
 * A run of sleep rows of one colour (0 deep, 1 light, 2 awake): the minute of the day it is
 * keyed by and the number of 15-minute rows in it.
 */
public class SleepSegmentInfo {

    private int time;
    private int color;
    private int count;

    public SleepSegmentInfo(int time, int color) {
        this.time = time;
        this.color = color;
    }

    public SleepSegmentInfo(int time, int color, int count) {
        this.time = time;
        this.color = color;
        this.count = count;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
