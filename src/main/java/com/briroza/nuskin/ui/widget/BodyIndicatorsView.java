/*
 * Shows one body indicator made of an icon, a type title, a value, a unit and a status line. The
 * constructor reads four styleable attributes into fields. onFinishInflate inflates
 * widget_body_indicators into this frame, looks up the child views and applies those values. The
 * public setters then change single parts, so they can only be used once inflation has finished
 * and the child fields are set.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.nuskin.R;

public class BodyIndicatorsView extends FrameLayout{

    private int mIconResId;
    private String mTitleStr;
    private String mValueStr;
    private String mValueUnitStr;

    public ImageView mIcon;
    public TextView mType;
    public TextView mUnit;
    public TextView mValue;
    public TextView mStatus;


    public BodyIndicatorsView(Context context) {
        this(context,null);
    }

    public BodyIndicatorsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BodyIndicatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position 0 to 3 (icon, title, value, unit). Their order in
        // R.styleable.BodyIndicatorsView decides the mapping, and a missing attribute yields 0 or
        // null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BodyIndicatorsView);
        mIconResId = a.getResourceId(0,0);
        mTitleStr = a.getString(1);
        mValueStr = a.getString(2);
        mValueUnitStr = a.getString(3);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflating with this as root attaches the layout and returns this, so the lookups below
        // search this view's own tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_body_indicators,this);

        mIcon = (ImageView) view.findViewById(R.id.icon);
        mIcon.setImageResource(mIconResId);

        mType = (TextView) view.findViewById(R.id.type);
        mType.setText(mTitleStr);

        mValue = (TextView) view.findViewById(R.id.value);
        mValue.setText(mValueStr);

        mUnit = (TextView) view.findViewById(R.id.unit);
        mUnit.setText(mValueUnitStr);

        // The status gets no initial text; only setStatus sets its text and visibility.
        mStatus = (TextView) view.findViewById(R.id.status);

    }

    public void setIcon(@DrawableRes int resId){
        mIcon.setImageResource(resId);
    }

    public void setType(@StringRes int resId){
        mType.setText(resId);
    }

    public void setType(String text){
        mType.setText(text);
    }

    /**
     * Returns the type view's current text, including text set by either setType overload.
     */
    public String getType(){
        return mType.getText().toString();
    }

    public void setUnit(@StringRes int resId){
        mUnit.setText(resId);
    }

    public void setUnit(String text){
        mUnit.setText(text);
    }

    public void setValue(@StringRes int resId){
        mValue.setText(resId);
    }

    public void setValue(String text){
        mValue.setText(text);
    }

    /**
     * -1 acts as a marker that hides the status while keeping its space, because INVISIBLE is used
     * rather than GONE. Any other value is used as a string resource.
     */
    public void setStatus(@StringRes int resId){
        if(resId == -1){
            mStatus.setVisibility(View.INVISIBLE);
        }else {
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(resId);
        }
    }

    /**
     * The argument is only compared with zero: 0 picks the first color and any other value picks
     * the second. It is never used as a resource.
     */
    public void  setStatusLevel(int levelResId){
        if (levelResId == 0){
            mStatus.setTextColor(0xFF696969);
        }else{
            mStatus.setTextColor(0xFFEF8936);
        }
    }
}
