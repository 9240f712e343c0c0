package com.briroza.nuskin.ui.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briroza.nuskin.R;

import java.util.Calendar;

/**
 * Dialog showing one month as a {@link CalendarCard}, starting at the current month, with buttons
 * to the previous and next month. Days that have data are marked; tapping one reports its date to
 * the listener.
 */
public class CalendarDialog extends Dialog implements View.OnClickListener {
    private CalendarCard mCard;
    private Calendar mMonth;
    private CalendarCard.CalendarItemCLickListener mListener;

    public CalendarDialog(Context context) {
        super(context, R.style.Dialog_Transparent);
        // Starts at the current month; only the month and year matter, the card always gets day 1.
        mMonth = Calendar.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar);
        mCard = (CalendarCard) findViewById(R.id.calendar_card);
        findViewById(R.id.calendar_previous).setOnClickListener(this);
        findViewById(R.id.calendar_next).setOnClickListener(this);
        // The card keeps its click listener in a static field: set it again for this dialog.
        CalendarCard.setCalendarItemCLickListener(mListener);
        showMonth();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // 90% of the screen width, for example 972 of 1080 px; applied after super.show() on
            // the shown window.
            lp.width = dm.widthPixels * 9 / 10;
            window.setAttributes(lp);
        }
    }

    /**
     * Listener of taps on marked days; shared by all calendar cards.
     */
    public void setCalendarItemCLickListener(CalendarCard.CalendarItemCLickListener listener) {
        mListener = listener;
        // Set on the card's static field at once, so a card already shown uses it. It is also kept
        // for onCreate, which sets it again.
        CalendarCard.setCalendarItemCLickListener(listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calendar_previous) {
            // Calendar.add carries into the year: January minus one month gives December of the
            // previous year.
            mMonth.add(Calendar.MONTH, -1);
            showMonth();
        } else if (id == R.id.calendar_next) {
            mMonth.add(Calendar.MONTH, 1);
            showMonth();
        }
    }

    /**
     * Fills the card with the days of mMonth and loads its marked days (cached or from the server).
     */
    private void showMonth() {
        // The card gets a copy set to day 1. mMonth keeps its day, which Calendar.add clamps at
        // month ends without changing the month shown.
        Calendar month = (Calendar) mMonth.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        mCard.setDateDisplay(month);
        mCard.initData();
        mCard.getCalendarList();
    }
}
