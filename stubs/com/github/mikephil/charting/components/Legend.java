// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (chart library not served here).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
