// Stand-in for the wristband vendor SDK's missing class com.yc.pedometer.info.SleepTimeInfo (not in the tree,
// can't be had), written from UTESQLOperate, which fills it, and WristbandManager, which reads it.
package com.yc.pedometer.info;

/**
 * Sleep of one night in minutes, with its segments (duration, status and starting minute).
 */
public class SleepTimeInfo {

    private int sleepTotalTime;
    private int deepTime;
    private int lightTime;
    private int activeTime;
    private int[] durationTimeArray;
    private int[] sleepStatueArray;
    private int[] timePointArray;

    public SleepTimeInfo() {
    }

    public void setSleepTotalTime(int sleepTotalTime) {
        this.sleepTotalTime = sleepTotalTime;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public void setDeepTime(int deepTime) {
        this.deepTime = deepTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public void setDurationTimeArray(int[] durationTimeArray) {
        this.durationTimeArray = durationTimeArray;
    }

    public void setSleepStatueArray(int[] sleepStatueArray) {
        this.sleepStatueArray = sleepStatueArray;
    }

    public void setTimePointArray(int[] timePointArray) {
        this.timePointArray = timePointArray;
    }
}
