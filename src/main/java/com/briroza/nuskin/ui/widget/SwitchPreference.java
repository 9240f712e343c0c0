/*
 * A single row that inflates a title and a Switch from a layout and acts as its own click
 * listener, so a tap anywhere on the row toggles the switch. The checked-change listener is
 * attached to the switch itself, so row taps, direct taps on the switch and setChecked all reach
 * the same listener.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.briroza.nuskin.R;

/**
 * Settings row with the food reminder title and a switch; a tap anywhere on the row flips the
 * switch.
 */
public class SwitchPreference extends LinearLayout implements View.OnClickListener {
    private TextView mTitle;
    private Switch mSwitch;

    public SwitchPreference(Context context) {
        this(context, null);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated views are attached to this row, so the id lookups below find them as its
        // children.
        LayoutInflater.from(context).inflate(R.layout.widget_switch_preference, this, true);
        mTitle = (TextView) findViewById(R.id.switch_preference_title);
        mSwitch = (Switch) findViewById(R.id.switch_preference_switch);
        // The title is always this fixed string, and it replaces any text set in the layout.
        mTitle.setText(R.string.switch_preference_food_reminder);
        // Row taps only flip the switch while this row is its own click listener; calling
        // setOnClickListener again would break that.
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /** Sets the switch; the listener hears of a change. */
    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The listener is kept by the switch, not by the row, so the switch is the only place that
        // reports a state change.
        mSwitch.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onClick(View v) {
        // toggle flips the state, and the switch's checked-change listener hears of it just as it
        // does for setChecked.
        mSwitch.toggle();
    }
}
