/*
 * A dialog anchored to the bottom of the screen at full width, where a ruler picks a duration in
 * minutes and shows the calories that sport burns at the given body weight. init supplies the
 * sport and weight. onCreate starts the ruler at the sport's stored time. Each ruler change runs
 * update, which writes the minutes and the kcal string as text and also as view tags. The top
 * bar's right button reads those tags back, stores them on the sport and calls the callback; every
 * top bar action dismisses.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Sport;
import com.briroza.nuskin.ui.widget.RulerView;

public class SportRulerDialog extends Dialog {
    private static final String TAG = "SportRulerDialog";
    private Sport mSport;
    private float mWeight;

    private RulerView mRulerView;
    private TextView mTimeView;
    private TextView mKcalView;
    private CallBack mCallBack;

    /**
     * Passes each value the ruler reports to update, so both labels follow the ruler.
     */
    private RulerView.OnValueChangeListener mValueChangeListener = new RulerView.OnValueChangeListener() {
        @Override
        public void onValueChange(int value) {
            update(value);
        }
    };

    public SportRulerDialog(Context context) {
        super(context, R.style.Dialog_Bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sport_ruler);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(mTopBarListener);
        mTimeView = (TextView) findViewById(R.id.time);
        mKcalView = (TextView) findViewById(R.id.kcal);
        mRulerView = (RulerView) findViewById(R.id.ruler);
        mRulerView.setValueChangeListener(mValueChangeListener);
        // Dialog runs onCreate on the first show, so the sport must be set through init before
        // then, or the ruler starts at 0.
        mRulerView.setCurrentIndex(getCurrentIndex());
    }

    public void init(Sport sport, float weight) {
        // A null sport or zero weight is ignored and the previous values stay; update and
        // onRightClick then skip the sport while mSport is null.
        if (sport == null || weight == 0) {
            Log.i(TAG, "init: sport is null or weight is 0");
            return;
        }
        mSport = sport;
        mWeight = weight;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show because mRulerView only exists once onCreate has run; it fills the
        // labels before the user moves the ruler.
        update(mRulerView.getValue());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the full screen width in pixels, and the gravity pins the window to the bottom
        // edge.
        lp.width = getScreenSize()[0];
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    public int[] getScreenSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    private int getCurrentIndex() {
        return mSport == null ? 0 : Integer.valueOf(mSport.getTimeContinued());
    }

    private void update(int value) {
        String time = getContext().getString(R.string.link_to_min, value);
        mTimeView.setText(time);
        // The raw minute count goes into the tag, so onRightClick can read it without parsing the
        // formatted text.
        mTimeView.setTag(value);
        // Without a sport the kcal label and its tag keep whatever they held before.
        if (mSport == null) {
            return;
        }
        String kcal = mSport.computeKcal(value, mWeight);
        String kcalString = getContext().getString(R.string.link_to_kcal, kcal);
        mKcalView.setText(kcalString);
        mKcalView.setTag(kcal);
    }

    private TopBar.OnTopBarListener mTopBarListener = new TopBar.OnTopBarListener() {
        @Override
        public void onLeftClick(View v) {
            dismiss();
        }

        @Override
        public void onRightClick(View v) {
            if (mCallBack != null && mSport != null) {
                Object ob = mTimeView.getTag();
                // A tag is null only if update never ran for that view, so "0" is stored instead.
                String time = ob == null ? "0" : ob.toString();

                ob = mKcalView.getTag();
                String s = ob == null ? "0" : ob.toString();

                // mSport is the object passed to init, so the caller holding it sees the new time
                // and calorie fields when select runs.
                mSport.timeContinued = time;
                mSport.calorie = s;
                mCallBack.select();
            }
            dismiss();
        }

        @Override
        public void onTitleClick(View v) {
            dismiss();
        }
    };

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public interface CallBack {
        void select();
    }

}
