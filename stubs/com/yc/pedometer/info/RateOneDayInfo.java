// Stand-in for the wristband vendor SDK's missing class com.yc.pedometer.info.RateOneDayInfo (not in the tree,
// can't be had), written from UTESQLOperate, which builds it from the heart-rate tables.
package com.yc.pedometer.info;

/**
 * Heart rate of one day: either one reading (minute of the day and rate) or the day's summary
 * (lowest, average, highest and latest rate).
 */
public class RateOneDayInfo {

    private int time;
    private int rate;
    private int lowestRate;
    private int averageRate;
    private int highestRate;
    private int currentRate;

    /** One reading taken at the given minute of the day. */
    public RateOneDayInfo(int time, int rate) {
        this.time = time;
        this.rate = rate;
    }

    /** The day's summary. */
    public RateOneDayInfo(int lowestRate, int averageRate, int highestRate, int currentRate) {
        this.lowestRate = lowestRate;
        this.averageRate = averageRate;
        this.highestRate = highestRate;
        this.currentRate = currentRate;
    }
}
