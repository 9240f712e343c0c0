// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.SleepChangeListener (not in
// the tree, can't be had), written from WristbandManager, which implements it.
package com.yc.peddemo.sdk;

/**
 * Hears that sleep records from the band were stored.
 */
public interface SleepChangeListener {

    void onSleepChange();
}
