// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.StepChangeListener (not in the
// tree, can't be had), written from WristbandManager, which implements it.
package com.yc.peddemo.sdk;

/**
 * Hears today's step total whenever the band sends it.
 */
public interface StepChangeListener {

    /**
     * @param steps today's steps
     * @param distance today's distance in km
     * @param calories today's calories in kcal
     */
    void onStepChange(int steps, float distance, int calories);
}
