/*
 * Field names match the sync and sleep keys in Wristband.Key.
 */
package com.briroza.nuskin.model;

public class WristbandData {

    public String debugTime;
    public long synchroDate;
    public int stepNum;
    public int lightTime;
    public int deepTime;
}
