/*
 * Hosts four on/off toggles inflated from a layout and converts them to and from a list of Privacy
 * entries keyed by type 0 to 3. The toggle fields are filled, and their defaults set, only in
 * onFinishInflate, so getPrivacies and setPrivacies depend on inflation having finished, as when
 * the widget sits in an XML layout.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.briroza.common.widget.ToggleButton;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Privacy;

import java.util.ArrayList;
import java.util.List;

public class PrivacyWidget extends FrameLayout {

    private LayoutInflater mLayoutInflater;

    private ToggleButton mDailyToggle;
    private ToggleButton mFatToggle;
    private ToggleButton mSportToggle;
    private ToggleButton mEatingToggle;

    public PrivacyWidget(Context context) {
        this(context, null);
    }

    public PrivacyWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the inflated children to this view, so the findViewById calls below find them
        // inside the widget.
        mLayoutInflater.inflate(R.layout.layout_privacy, this, true);
        mDailyToggle = (ToggleButton) findViewById(R.id.toggle_daily);
        // Defaults: only the daily toggle starts on; setPrivacies can override these later.
        mDailyToggle.toggleOn();

        mFatToggle = (ToggleButton) findViewById(R.id.toggle_fat);
        mFatToggle.toggleOff();

        mSportToggle = (ToggleButton) findViewById(R.id.toggle_sport);
        mSportToggle.toggleOff();

        mEatingToggle = (ToggleButton) findViewById(R.id.toggle_eating);
        mEatingToggle.toggleOff();
    }

    public List<Privacy> getPrivacies() {
        List<Privacy> privacies = new ArrayList<>();
        // One entry per toggle in fixed type order (0 daily, 1 fat, 2 sport, 3 eating), so the
        // list always has exactly four entries.
        privacies.add(new Privacy(0, mDailyToggle.getToggleStateForInt()));
        privacies.add(new Privacy(1, mFatToggle.getToggleStateForInt()));
        privacies.add(new Privacy(2, mSportToggle.getToggleStateForInt()));
        privacies.add(new Privacy(3, mEatingToggle.getToggleStateForInt()));
        return privacies;
    }

    public void setPrivacies(List<Privacy> privacies) {
        // The list must not be null; toggles whose type is absent keep their current state, and
        // for a repeated type the last entry wins.
        for (Privacy privacy : privacies) {
            switch (privacy.privacyType) {
                case 0:
                    mDailyToggle.setToggle(privacy.getValueToBoolean());
                    break;
                case 1:
                    mFatToggle.setToggle(privacy.getValueToBoolean());
                    break;
                case 2:
                    mSportToggle.setToggle(privacy.getValueToBoolean());
                    break;
                case 3:
                    mEatingToggle.setToggle(privacy.getValueToBoolean());
                    break;
                // Unknown types are skipped without error.
                default:
                    break;
            }
        }
    }


}
