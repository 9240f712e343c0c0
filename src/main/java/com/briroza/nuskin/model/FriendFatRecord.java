/*
 * Pairs a friend's user with their home data and reads that data null-safely: without
 * indexResponse it returns 0 days, null indicators, or Home's five placeholder chart entries.
 */
package com.briroza.nuskin.model;

import java.util.List;

/**
 * <p>朋友的减重记录</p>
 */
public class FriendFatRecord {

    public User moduleUser;

    public Home indexResponse;

    public int getUsedDate() {
        return (indexResponse == null) ? 0 : indexResponse.usedDay;
    }

    public BodyIndicators getBodyIndicators() {
        return (indexResponse == null) ? null : indexResponse.indicators;
    }

    public List<ChartEntry> getFatRatio() {
        return (indexResponse == null) ? new Home().getFatRatio() : indexResponse.getFatRatio();
    }
}
