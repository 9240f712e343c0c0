/*
 * Shows pages of body measurement records, one row of indicator views per record. Three
 * indicators, fat ratio, organs and BMI, also show a status text and a level. setType decides
 * whether the date line appears, and setClickAble decides whether indicators open
 * IndicatorInfoActivity. Both values are read only when a holder is built, so they must be set
 * before rows are created. Each indicator view carries a fixed number tag, from 1 to 9, which the
 * click handler passes on as activity_type.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.BodyIndicators;
import com.briroza.nuskin.ui.activity.IndicatorInfoActivity;
import com.briroza.nuskin.ui.widget.BodyIndicatorsView;

public class BodyIndicatorsAdapter extends ListAdapter<BodyIndicators, BodyIndicatorsAdapter.ViewHolder> {
    /**
     * Choices for setType: TYPE_NO_DATE hides the date line and TYPE_WIDTH_DATE shows it.
     * TYPE_NO_DATE is the default.
     */
    public static final int TYPE_NO_DATE = 10001;
    public static final int TYPE_WIDTH_DATE = 10002;
    private int mType = TYPE_NO_DATE;
    /**
     * Read only in the ViewHolder constructor; holders built before a change keep their old
     * listeners.
     */
    private boolean isClickAble;

    public BodyIndicatorsAdapter(Context context) {
        super(context);
    }

    public void setClickAble(boolean clickAble) {
        this.isClickAble = clickAble;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    public String getParam() {
        // For example, page 3 gives the history URL followed by ?pageNo=3&pageSize=10.
        return Utils.plusString(Url.getHistoryData(), "?", "pageNo", "=", mPagerNumber, "&", "pageSize", "=", 10);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_body_indicators, null);
        ViewHolder holder = new ViewHolder(item, type);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        BodyIndicators indicators = getItem(position);
        // Weight only shows a value; status text and level are set just for fat ratio, organs and
        // BMI.
        holder.weight.setValue(indicators.getCurrentWeightString());
        //体脂率
        holder.fatrate.setValue(indicators.getFatRatioString());
        holder.fatrate.setStatus(indicators.getFatRatioLevelDescription());
        holder.fatrate.setStatusLevel(indicators.getFatRatioLevel());
        // The organs indicator shows the lactone value and its level.
        holder.organs.setValue(indicators.getFormatLactoneString());
        holder.organs.setStatus(indicators.getLactoneLevelDescription());
        holder.organs.setStatusLevel(indicators.getLactoneLevel());
        holder.bone_rate.setValue(indicators.getSkeletalRatioString());
        holder.muscle_rate.setValue(indicators.getMuscleRatioString());
        holder.metabolic.setValue(indicators.getMetabolism());
        holder.bmi.setValue(indicators.getBmiString());
        holder.bmi.setStatus(indicators.getBmiLevelDescription());
        holder.bmi.setStatusLevel(indicators.getBmiLevel());
        holder.water.setValue(indicators.getMoistureString());
        // Body age is a number, so it is turned into text before display.
        holder.body_age.setValue(String.valueOf(indicators.getBodyAge()));
        // The date is formatted with the pattern from resources; it is filled in even when the
        // date line is hidden.
        holder.date.setText(TimeUtil.format(indicators.weighingDate, mContext.getString(R.string.date_format)));
    }

    public class ViewHolder extends Holder implements View.OnClickListener {
        TextView date;
        BodyIndicatorsView weight;
        BodyIndicatorsView fatrate;
        BodyIndicatorsView organs;
        BodyIndicatorsView bone_rate;
        BodyIndicatorsView muscle_rate;
        BodyIndicatorsView metabolic;
        BodyIndicatorsView bmi;
        BodyIndicatorsView water;
        BodyIndicatorsView body_age;

        public ViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
            date = (TextView) itemView.findViewById(R.id.date);
            // Uses the adapter's type at the moment the holder is built.
            if (mType == TYPE_NO_DATE) {
                date.setVisibility(View.GONE);
            } else {
                date.setVisibility(View.VISIBLE);
            }
            weight = (BodyIndicatorsView) itemView.findViewById(R.id.weight);
            // Weight gets tag 1 but is disabled and has no listener, so it never opens the details
            // screen.
            weight.setTag(1);
            weight.setEnabled(false);
            fatrate = (BodyIndicatorsView) itemView.findViewById(R.id.fatrate);
            fatrate.setTag(2);
            // When clicking is off, a null listener leaves the view with nothing to react to taps.
            fatrate.setOnClickListener(isClickAble ? this : null);
            organs = (BodyIndicatorsView) itemView.findViewById(R.id.organs);
            organs.setTag(3);
            organs.setOnClickListener(isClickAble ? this : null);
            bone_rate = (BodyIndicatorsView) itemView.findViewById(R.id.bone_rate);
            bone_rate.setTag(4);
            bone_rate.setOnClickListener(isClickAble ? this : null);
            muscle_rate = (BodyIndicatorsView) itemView.findViewById(R.id.muscle_rate);
            muscle_rate.setTag(5);
            muscle_rate.setOnClickListener(isClickAble ? this : null);
            metabolic = (BodyIndicatorsView) itemView.findViewById(R.id.metabolic);
            metabolic.setTag(6);
            metabolic.setOnClickListener(isClickAble ? this : null);
            bmi = (BodyIndicatorsView) itemView.findViewById(R.id.bmi);
            bmi.setTag(7);
            bmi.setOnClickListener(isClickAble ? this : null);
            water = (BodyIndicatorsView) itemView.findViewById(R.id.water);
            water.setTag(8);
            water.setOnClickListener(isClickAble ? this : null);
            body_age = (BodyIndicatorsView) itemView.findViewById(R.id.body_age);
            body_age.setTag(9);
            body_age.setOnClickListener(isClickAble ? this : null);
        }

        @Override
        public void onClick(View v) {
            // The tag from 2 to 9 identifies which indicator was tapped; the view's own getType
            // supplies the title passed along.
            int type = (Integer) v.getTag();
            BodyIndicatorsView view = (BodyIndicatorsView) v;
            Intent intent = new Intent(mContext, IndicatorInfoActivity.class);
            intent.putExtra("activity_type", type);
            intent.putExtra("key_title", view.getType());
            mContext.startActivity(intent);
        }
    }
}
