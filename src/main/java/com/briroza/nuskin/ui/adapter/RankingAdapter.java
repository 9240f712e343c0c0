/*
 * Shows a leaderboard whose first row is a podium for the top three entries, with every later row
 * listing one entry from fourth place down. getCount reports two fewer rows than mData holds, but
 * at least one. Row 0 therefore covers mData[0..2], and each row p of 1 or more maps to
 * mData[p+2]. The value chosen with setType decides which figure each Ranking reports and which
 * icon body rows show. Paging starts at 1, and getParam returns a URL with query parameters rather
 * than a JSON body.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Ranking;
import com.briroza.nuskin.ui.widget.RankingPeople;

public class RankingAdapter extends ListAdapter<Ranking, RankingAdapter.ViewHolder> {
    /**
     * Read when rows are bound and when body holders are created. A holder's icon is fixed at
     * creation, so setType must come before body rows are inflated for the icons to match.
     */
    private int mType;

    public RankingAdapter(Context context) {
        super(context);
    }

    {
        // This instance initializer runs after the superclass constructor, so the first request
        // already uses page 1.
        mPagerNumber = 1;
    }

    @Override
    public void resetPagerNumber() {
        mPagerNumber = 1;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getCount() {
        // Five entries give 3 rows: the podium, then 4th and 5th place. Zero to three entries give
        // 1 row: the podium alone.
        return Math.max(1, mData.size() - 2);
    }

    public int getRealCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header type, so onCreateViewHolder and onBindViewHolder branch on
        // it.
        return (position == 0) ? ADAPTER_ITEM_TYPE0 : ADAPTER_ITEM_TYPE1;
    }

    @Override
    public String getParam() {
        // Appends the paging query to getUrl(); page 1 ends in "?pageNo=1&pageSize=10".
        return Utils.plusString(getUrl(), "?pageNo=", getPagerNumber(), "&pageSize=10");
    }

    @Override
    public ViewHolder onCreateViewHolder(int parent, int type) {
        View item = null;
        if (type == ADAPTER_ITEM_TYPE0) {
            item = mLayoutInflater.inflate(R.layout.item_ranking_header, null);
        } else {
            item = mLayoutInflater.inflate(R.layout.item_ranking, null);
        }
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        if (type == ADAPTER_ITEM_TYPE0) {
            bindHeader(holder);
        } else {
            bindBody(holder, position);
        }
    }

    private void bindHeader(ViewHolder holder) {
        int count = getRealCount();
        // Slots with no entry are set INVISIBLE rather than GONE, so the remaining podium members
        // keep their positions.
        if (count >= 3) {
            Ranking number1 = mData.get(0);
            Ranking number2 = mData.get(1);
            Ranking number3 = mData.get(2);
            bindPodiumMember(holder.number1, number1);
            bindPodiumMember(holder.number2, number2);
            bindPodiumMember(holder.number3, number3);
        } else if (count == 2) {
            Ranking number1 = mData.get(0);
            Ranking number2 = mData.get(1);
            bindPodiumMember(holder.number1, number1);
            bindPodiumMember(holder.number2, number2);
            holder.number3.setVisibility(View.INVISIBLE);
        } else if (count == 1) {
            Ranking number1 = mData.get(0);
            bindPodiumMember(holder.number1, number1);
            holder.number2.setVisibility(View.INVISIBLE);
            holder.number3.setVisibility(View.INVISIBLE);
        } else {
            holder.number1.setVisibility(View.INVISIBLE);
            holder.number2.setVisibility(View.INVISIBLE);
            holder.number3.setVisibility(View.INVISIBLE);
        }
    }

    private void bindPodiumMember(RankingPeople people, Ranking ranking) {
        // Set visible again because a reused header may have had this slot hidden by an earlier
        // bind with fewer entries.
        people.setVisibility(View.VISIBLE);
        people.setName(ranking.userName);
        people.setValue(ranking.getValue(mType));
        GlideUtils.loadHeader(mContext, ranking.headPic, people.getHeader());
    }

    private void bindBody(ViewHolder holder, int position) {
        // Skips the podium entries. Position 1 reads mData[3] and is labelled rank 4.
        Ranking ranking = mData.get(position + 2);
        holder.ranking.setText(String.valueOf(position + 3));
        GlideUtils.loadHeader(mContext, ranking.headPic, holder.header);
        holder.name.setText(ranking.userName);
        holder.value.setText(ranking.getValue(mType));
    }

    public class ViewHolder extends Holder {

        RankingPeople number1;
        RankingPeople number2;
        RankingPeople number3;

        TextView ranking;
        ImageView header;
        TextView name;
        TextView value;

        public ViewHolder(View item, int type) {
            super(item, type);
            // A holder finds only the views of its own type; the other type's fields stay null.
            if (type == ADAPTER_ITEM_TYPE0) {
                createHeader(item);
            } else {
                createBody(item);
            }
        }

        private void createHeader(View item) {
            number1 = (RankingPeople) item.findViewById(R.id.number_1);
            number2 = (RankingPeople) item.findViewById(R.id.number_2);
            number3 = (RankingPeople) item.findViewById(R.id.number_3);
        }

        private void createBody(View item) {
            ranking = (TextView) item.findViewById(R.id.ranking);
            header = (ImageView) item.findViewById(R.id.header);
            name = (TextView) item.findViewById(R.id.name);
            value = (TextView) item.findViewById(R.id.value);
            // The icon is attached once, when the body holder is created, and is not changed on
            // rebind.
            value.setCompoundDrawablesWithIntrinsicBounds(getDrawable(), null, null, null);
        }

        /**
         * mType 11 and 10 each select their own icon; every other value gets the third drawable.
         */
        private Drawable getDrawable() {
            return mType == 11 ?
                    mContext.getResources().getDrawable(R.drawable.icon_jianzhi) :
                    mType == 10 ? mContext.getResources().getDrawable(R.drawable.icon_rangking_jifen) : mContext.getResources().getDrawable(R.drawable.icon_bushu);
        }

    }

}
