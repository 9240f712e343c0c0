package com.briroza.nuskin.ui.widget.calendar;

import java.util.Calendar;

/**
 * One day cell of a {@link CalendarCard}: cells of the shown month are enabled and carry their
 * date; padding cells from the months around it carry only the day number.
 */
public class GridItemBean {
    /**
     * Stays null unless set; padding cells carry no date.
     */
    private Calendar date;
    private int dayOfMonth;
    private boolean enabled;
    /** Marked: the server reported data on this day. */
    private boolean select;

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
