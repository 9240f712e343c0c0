/*
 * Holds a count and a list of indicators; getBodyIndicators returns the first entry, or null when
 * the list is null or empty.
 */
package com.briroza.nuskin.model;

import java.util.List;

/**
 * <p>减重必备历史记录数据</p>
 */
public class HistoryData {

    public int countModuleIndicatorsDay;

    public List<BodyIndicators> lstModuleIndicatorsDay;

    public BodyIndicators getBodyIndicators() {
        return ((lstModuleIndicatorsDay == null) || (lstModuleIndicatorsDay.size() == 0)) ? null : lstModuleIndicatorsDay.get(0);
    }
}
