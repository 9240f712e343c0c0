/*
 * A vertical, horizontally centred LinearLayout that inflates a fixed child layout and keeps its
 * picture, name and value views. Callers fill in the name and value through setters and load the
 * picture themselves through getHeader.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.nuskin.R;

/**
 * One podium place of the ranking header: head picture, name and value, stacked.
 */
public class RankingPeople extends LinearLayout {
    private ImageView mHeader;
    private TextView mName;
    private TextView mValue;

    public RankingPeople(Context context) {
        this(context, null);
    }

    public RankingPeople(Context context, AttributeSet attrs) {
        // Orientation and gravity are set on this view itself, so they apply to whatever children
        // the inflated layout adds.
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // With attachToRoot set to true, the layout's views become children of this view, and the
        // lookups below search those children.
        LayoutInflater.from(context).inflate(R.layout.widget_ranking_people, this, true);
        // Each lookup relies on the ids in widget_ranking_people; an id the layout lacks gives
        // null, and the matching setter would then throw NullPointerException.
        mHeader = (ImageView) findViewById(R.id.ranking_people_header);
        mName = (TextView) findViewById(R.id.ranking_people_name);
        mValue = (TextView) findViewById(R.id.ranking_people_value);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setValue(String value) {
        mValue.setText(value);
    }

    /** The head picture's view, for the caller to load the picture into. */
    public ImageView getHeader() {
        return mHeader;
    }
}
