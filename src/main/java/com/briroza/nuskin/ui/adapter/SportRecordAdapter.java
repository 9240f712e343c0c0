/*
 * Shows a list of Sport records in rows. onCreateViewHolder inflates item_sport_record and wraps
 * it in a ViewHolder, which looks up the five child views once. onBindViewHolder then fills those
 * views from getItem(position). Every view that one branch changes is set again in the other
 * branch, so a row bound a second time carries nothing over from the sport it showed before.
 * getData hands callers the same list the rows read from.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Sport;

import java.util.List;

/**
 * Sport records: icon, title (with its tip), aerobic/anaerobic type, duration in minutes and
 * kcal. The step row (type 100) has no duration.
 */
public class SportRecordAdapter extends ListAdapter<Sport, SportRecordAdapter.ViewHolder> {

    public SportRecordAdapter(Context context) {
        super(context);
    }

    /**
     * The sports shown, the same objects the rows edit (e.g. through SportRulerDialog).
     */
    public List<Sport> getData() {
        return mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        // Passing a null parent means the layout params of the XML root are not applied, because
        // LayoutInflater only builds them when it has a parent.
        View item = mLayoutInflater.inflate(R.layout.item_sport_record, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Sport sport = getItem(position);
        // An icon of 0 means no resource. Clearing the drawable stops a row that is bound again
        // from keeping the icon of an earlier sport.
        if (sport.getIcon() != 0) {
            holder.icon.setImageResource(sport.getIcon());
        } else {
            holder.icon.setImageDrawable(null);
        }
        // getFormatTitle receives the title's current text size in pixels, so the title it builds
        // can depend on how large the title view draws.
        holder.title.setText(sport.getFormatTitle(holder.title.getTextSize()));
        holder.type.setText(sport.getType());
        // GONE lets the layout close the gap left by the hidden time. The else branch makes the
        // view VISIBLE again, because a row that showed a step earlier still has it hidden.
        if (sport.sportsType == Sport.Configure.TYPE_STEP) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(mContext.getString(R.string.link_to_min, sport.getTimeContinued()));
        }
        holder.kcal.setText(mContext.getString(R.string.link_to_kcal, sport.getCalorie()));
    }

    public class ViewHolder extends Holder {
        ImageView icon;
        TextView title;
        TextView type;
        TextView time;
        TextView kcal;

        public ViewHolder(View item, int type) {
            super(item, type);
            icon = (ImageView) item.findViewById(R.id.icon);
            title = (TextView) item.findViewById(R.id.title);
            this.type = (TextView) item.findViewById(R.id.type);
            time = (TextView) item.findViewById(R.id.time);
            kcal = (TextView) item.findViewById(R.id.kcal);
        }
    }
}
