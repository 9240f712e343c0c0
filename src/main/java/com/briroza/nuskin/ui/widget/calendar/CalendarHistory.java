/*
 * Holds a single process-wide cache that maps a yyyyMM month key to the JSON array of signed day
 * numbers, so CalendarCard can skip refetching a month it has already loaded.
 */
package com.briroza.nuskin.ui.widget.calendar;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;

public class CalendarHistory {
    private static CalendarHistory calendarHistory;

    private HashMap<String, JSONArray> historyDays = new HashMap<String, JSONArray>();// 历史已签天数记录

    private CalendarHistory(){};

    /**
     * Created lazily on first use.
     */
    public static CalendarHistory getCalendarHistory() {
        if (calendarHistory == null) {
            calendarHistory = new CalendarHistory();
        }
        return calendarHistory;
    }

    public HashMap<String, JSONArray> getHistoryDays() {
        return historyDays;
    }

    public void setHistoryDays(HashMap<String, JSONArray> historyDays) {
        this.historyDays = historyDays;
    }

    /**
     * Empties and drops the map and the instance, so the next getCalendarHistory call builds a
     * fresh, empty cache.
     */
    public void clear(){
        if (calendarHistory!=null) {
            historyDays.clear();
            historyDays=null;
        }
        calendarHistory=null;
    }

}
