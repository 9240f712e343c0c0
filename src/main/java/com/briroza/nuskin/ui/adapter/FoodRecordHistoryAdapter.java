/*
 * Displays a paged history of food records, one row per day, with three meals in each row. For
 * every meal the row shows a time, four intake amounts, four cooking-type texts and a sign image
 * whose visibility comes from the record. It also shows an arrow only when that meal has a photo
 * URL. getParam builds the page request, which fetches either the user's own records or another
 * user's records chosen by mAuthId, depending on the adapter type. Binding stores each meal's
 * photo URL as a tag on that meal's container. The holder's click handler reads the tag back and
 * opens ShowPhotoActivity.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.ImageTextView;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.FoodRecordHistory;
import com.briroza.nuskin.ui.activity.ShowPhotoActivity;

public class FoodRecordHistoryAdapter extends ListAdapter<FoodRecordHistory, FoodRecordHistoryAdapter.ViewHolder> {

    /**
     * User id sent as moduleUserId in the request. It is read only when the adapter type is not 1.
     */
    private String mAuthId;
    /**
     * Defaults to 0, so until setAdapterType(1) is called getParam builds the other-user record
     * request.
     */
    private int mAdapterType;

    public FoodRecordHistoryAdapter(Context context) {
        super(context);
    }

    /**
     * Takes effect the next time getParam is called. Type 1 requests the user's own records and
     * any other value requests the records of mAuthId.
     */
    public void setAdapterType(int adapterType) {
        mAdapterType = adapterType;
    }

    public void setAuthId(String authId) {
        this.mAuthId = authId;
    }

    @Override
    public String getParam() {
        // type 1: own records; otherwise: records of the user given by mAuthId
        if (mAdapterType == 1) {
            // mPagerNumber is the current page from the base class and the page size is fixed at
            // 10. For page 2 the pieces form the own-record URL followed by ?pageNo=2&pageSize=10.
            return Utils.plusString(Url.getFoodRecord(), "?", "pageNo", "=", mPagerNumber, "&", "pageSize", "=", 10);
        } else {
            // Same paging query plus &moduleUserId=<mAuthId>. For page 1 and id 42 the tail is
            // ?pageNo=1&pageSize=10&moduleUserId=42.
            return Utils.plusString(Url.getFriendFoodRecord(), "?", "pageNo", "=", mPagerNumber, "&", "pageSize", "=", 10, "&", "moduleUserId=", this.mAuthId);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int itemType) {
        // Inflating with a null parent means the root LayoutParams in the XML are not applied to
        // the row.
        View rootView = mLayoutInflater.inflate(R.layout.item_food_record_history, null);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int itemType) {
        // Positions map directly to data here because this adapter has no header row.
        FoodRecordHistory recordHistory = getItem(position);
        holder.date.setText(recordHistory.getDate());
        //第一餐
        holder.breakfastTime.setText(recordHistory.getFood().getRecordTime1());
        // Getters with suffix 1 fill the first meal. corn goes to the rice view, fruit to fruit,
        // nonMeat to egg and meat to meat.
        holder.breakfastRiceIntake.setText(recordHistory.getFood().getCorn1());
        holder.breakfastFruitIntake.setText(recordHistory.getFood().getFruit1());
        holder.breakfastEggIntake.setText(recordHistory.getFood().getNonMeat1());
        holder.breakfastMeatIntake.setText(recordHistory.getFood().getMeat1());

        // The Cook getters fill the matching cooking-type views using the same corn, fruit,
        // nonMeat, meat to rice, fruit, egg, meat pairing.
        holder.beakfastRiceType.setText(recordHistory.getFood().getCornCook1());
        holder.breakfastFruitType.setText(recordHistory.getFood().getFruitCook1());
        holder.breakfastEggType.setText(recordHistory.getFood().getNonMeatCook1());
        holder.breakfastMeatType.setText(recordHistory.getFood().getMeatCook1());

        // The value is passed straight to setVisibility, so the record must supply one of
        // View.VISIBLE, INVISIBLE or GONE.
        holder.breakfastSign.setVisibility(recordHistory.getFood().getBreakfastSigned());
        //第二餐
        holder.launchTime.setText(recordHistory.getFood().getRecordTime2());
        // Suffix 2 getters fill the second meal, whose views are the launch fields.
        holder.launchRiceIntake.setText(recordHistory.getFood().getCorn2());
        holder.launchFruitIntake.setText(recordHistory.getFood().getFruit2());
        holder.launchEggIntake.setText(recordHistory.getFood().getNonMeat2());
        holder.launchMeatIntake.setText(recordHistory.getFood().getMeat2());

        holder.launchRiceType.setText(recordHistory.getFood().getCornCook2());
        holder.launchFruitType.setText(recordHistory.getFood().getFruitCook2());
        holder.launchEggType.setText(recordHistory.getFood().getNonMeatCook2());
        holder.launchMeatType.setText(recordHistory.getFood().getMeatCook2());

        // The lunch sign follows the same rule as the breakfast sign: the record gives the
        // visibility constant directly.
        holder.lunchSign.setVisibility(recordHistory.getFood().getLunchSigned());
        //第三餐
        holder.dinnerTime.setText(recordHistory.getFood().getRecordTime3());
        // Suffix 3 getters fill the third meal.
        holder.dinnerRiceIntake.setText(recordHistory.getFood().getCorn3());
        holder.dinnerFruitIntake.setText(recordHistory.getFood().getFruit3());
        holder.dinnerEggIntake.setText(recordHistory.getFood().getNonMeat3());
        holder.dinnerMeatIntake.setText(recordHistory.getFood().getMeat3());

        holder.dinnerRiceType.setText(recordHistory.getFood().getCornCook3());
        holder.dinnerFruitType.setText(recordHistory.getFood().getFruitCook3());
        holder.dinnerEggType.setText(recordHistory.getFood().getNonMeatCook3());
        holder.dinnerMeatType.setText(recordHistory.getFood().getMeatCook3());

        holder.dinnerSign.setVisibility(recordHistory.getFood().getDinnerSigned());

        // A null or empty URL hides the arrow and tags the container with an empty string. Both
        // branches write the tag, so the holder never keeps a URL from an earlier bind.
        if (TextUtils.isEmpty(recordHistory.getFood().getImgUrl1())) {
            holder.breakfastArrow.setVisibility(View.GONE);
            holder.llBreakfast.setTag(R.id.tag_1, "");
        } else {
            // A visible arrow is what onClick checks before opening the photo, and the tag holds
            // the URL it will open.
            holder.breakfastArrow.setVisibility(View.VISIBLE);
            holder.llBreakfast.setTag(R.id.tag_1, recordHistory.getFood().getImgUrl1());
        }

        // Same photo rule for the second meal, using getImgUrl2.
        if (TextUtils.isEmpty(recordHistory.getFood().getImgUrl2())) {
            holder.launchArrow.setVisibility(View.GONE);
            holder.llLaunch.setTag(R.id.tag_1, "");
        } else {
            holder.launchArrow.setVisibility(View.VISIBLE);
            holder.llLaunch.setTag(R.id.tag_1, recordHistory.getFood().getImgUrl2());
        }

        // Same photo rule for the third meal, using getImgUrl3.
        if (TextUtils.isEmpty(recordHistory.getFood().getImgUrl3())) {
            holder.dinnerArrow.setVisibility(View.GONE);
            holder.llDinner.setTag(R.id.tag_1, "");
        } else {
            holder.dinnerArrow.setVisibility(View.VISIBLE);
            holder.llDinner.setTag(R.id.tag_1, recordHistory.getFood().getImgUrl3());
        }

    }


    /**
     * Holds every view of one day row and handles clicks on the three meal containers. It opens a
     * meal's photo only when that meal's arrow is showing.
     */
    public class ViewHolder extends Holder implements View.OnClickListener {
        ImageTextView date;
        TextView breakfastTime;
        TextView breakfastRiceIntake;//早餐米类摄入
        TextView beakfastRiceType;//早餐米类烹饪方式
        TextView breakfastFruitIntake;//早餐水果摄入
        TextView breakfastFruitType;//早餐水果烹饪方式
        TextView breakfastEggIntake;//早餐蛋类摄入
        TextView breakfastEggType;//早餐蛋类烹饪方式
        TextView breakfastMeatIntake;//早餐肉类摄入
        TextView breakfastMeatType;//早餐肉类烹饪方式

        TextView launchTime;
        TextView launchRiceIntake;
        TextView launchRiceType;
        TextView launchFruitIntake;
        TextView launchFruitType;
        TextView launchEggIntake;
        TextView launchEggType;
        TextView launchMeatIntake;
        TextView launchMeatType;

        TextView dinnerTime;
        TextView dinnerRiceIntake;
        TextView dinnerRiceType;
        TextView dinnerFruitIntake;
        TextView dinnerFruitType;
        TextView dinnerEggIntake;
        TextView dinnerEggType;
        TextView dinnerMeatIntake;
        TextView dinnerMeatType;

        /**
         * Visible only when the meal has a photo URL, so these arrows also act as the click gate
         * in onClick.
         */
        ImageView breakfastArrow;//早餐图片箭头
        ImageView launchArrow;//午餐图片箭头
        ImageView dinnerArrow;//晚餐图片箭头

        ImageView breakfastSign;//早餐右边标记图片
        ImageView lunchSign;//午餐右边标记图片
        ImageView dinnerSign;//晚餐右边标记图片

        /**
         * Meal containers that carry the meal's photo URL under R.id.tag_1 and receive the clicks.
         */
        LinearLayout llBreakfast;
        LinearLayout llLaunch;
        LinearLayout llDinner;

        public ViewHolder(View itemView) {
            // The item type is fixed at 1 because this adapter inflates a single row layout.
            super(itemView, 1);
            date = (ImageTextView) itemView.findViewById(R.id.tv_date);

            breakfastTime = (TextView) itemView.findViewById(R.id.breakfast_time);
            breakfastRiceIntake = (TextView) itemView.findViewById(R.id.tv_breakfast_rice_num);
            beakfastRiceType = (TextView) itemView.findViewById(R.id.tv_breakfast_rice_type);
            breakfastFruitIntake = (TextView) itemView.findViewById(R.id.tv_breakfast_fruit_num);
            breakfastFruitType = (TextView) itemView.findViewById(R.id.tv_breakfast_fruit_type);
            breakfastEggIntake = (TextView) itemView.findViewById(R.id.tv_breakfast_egg_num);
            breakfastEggType = (TextView) itemView.findViewById(R.id.tv_breakfast_egg_type);
            breakfastMeatIntake = (TextView) itemView.findViewById(R.id.tv_breakfast_meat_num);
            breakfastMeatType = (TextView) itemView.findViewById(R.id.tv_breakfast_meat_type);

            launchTime = (TextView) itemView.findViewById(R.id.launch_time);
            launchRiceIntake = (TextView) itemView.findViewById(R.id.tv_launch_rice_num);
            launchRiceType = (TextView) itemView.findViewById(R.id.tv_launch_rice_type);
            launchFruitIntake = (TextView) itemView.findViewById(R.id.tv_launch_fruit_num);
            launchFruitType = (TextView) itemView.findViewById(R.id.tv_launch_fruit_type);
            launchEggIntake = (TextView) itemView.findViewById(R.id.tv_launch_egg_num);
            launchEggType = (TextView) itemView.findViewById(R.id.tv_launch_egg_type);
            launchMeatIntake = (TextView) itemView.findViewById(R.id.tv_launch_meat_num);
            launchMeatType = (TextView) itemView.findViewById(R.id.tv_launch_meat_type);

            dinnerTime = (TextView) itemView.findViewById(R.id.dinner_time);
            dinnerRiceIntake = (TextView) itemView.findViewById(R.id.tv_dinner_rice_num);
            dinnerRiceType = (TextView) itemView.findViewById(R.id.tv_dinner_rice_type);
            dinnerFruitIntake = (TextView) itemView.findViewById(R.id.tv_dinner_fruit_num);
            dinnerFruitType = (TextView) itemView.findViewById(R.id.tv_dinner_fruit_type);
            dinnerEggIntake = (TextView) itemView.findViewById(R.id.tv_dinner_egg_num);
            dinnerEggType = (TextView) itemView.findViewById(R.id.tv_dinner_egg_type);
            dinnerMeatIntake = (TextView) itemView.findViewById(R.id.tv_dinner_meat_num);
            dinnerMeatType = (TextView) itemView.findViewById(R.id.tv_dinner_meat_type);

            breakfastArrow = (ImageView) itemView.findViewById(R.id.iv_breakfast_arrow);
            launchArrow = (ImageView) itemView.findViewById(R.id.iv_launch_arrow);
            dinnerArrow = (ImageView) itemView.findViewById(R.id.iv_dinner_arrow);

            breakfastSign = (ImageView) itemView.findViewById(R.id.breakfast_sign);//早餐右边标记图片
            lunchSign = (ImageView) itemView.findViewById(R.id.lunch_sign);//午餐右边标记图片
            dinnerSign = (ImageView) itemView.findViewById(R.id.dinner_sign);//晚餐右边标记图片

            llBreakfast = (LinearLayout) itemView.findViewById(R.id.ll_breakfast);
            llLaunch = (LinearLayout) itemView.findViewById(R.id.ll_launch);
            llDinner = (LinearLayout) itemView.findViewById(R.id.ll_dinner);

            // All three containers share this holder as listener, and onClick tells them apart by
            // view id.
            llBreakfast.setOnClickListener(this);
            llLaunch.setOnClickListener(this);
            llDinner.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_breakfast:
                    // isShown is true only if the arrow and all its ancestors are visible. A tap
                    // on a meal without a photo therefore does nothing.
                    if (breakfastArrow.isShown()) {
                        // The single tagged URL is wrapped in an array because photo_url is passed
                        // as a String array. photo_position 0 selects that only element.
                        String breakfastUrls[] = new String[]{(String) v.getTag(R.id.tag_1)};

                        Intent intent = new Intent();
                        intent.setClass(mContext, ShowPhotoActivity.class);
                        intent.putExtra("photo_position", 0);
                        intent.putExtra("photo_url", breakfastUrls);
                        mContext.startActivity(intent);
                    }
                    break;

                case R.id.ll_launch:
                    // Same as breakfast: open the second meal's photo only when its arrow is
                    // showing.
                    if (launchArrow.isShown()) {
                        String launchUrls[] = new String[]{(String) v.getTag(R.id.tag_1)};

                        Intent intent = new Intent();
                        intent.setClass(mContext, ShowPhotoActivity.class);
                        intent.putExtra("photo_position", 0);
                        intent.putExtra("photo_url", launchUrls);
                        mContext.startActivity(intent);
                    }
                    break;

                case R.id.ll_dinner:
                    // Same as breakfast: open the third meal's photo only when its arrow is
                    // showing.
                    if (dinnerArrow.isShown()) {
                        String dinnerUrls[] = new String[]{(String) v.getTag(R.id.tag_1)};

                        Intent intent = new Intent();
                        intent.setClass(mContext, ShowPhotoActivity.class);
                        intent.putExtra("photo_position", 0);
                        intent.putExtra("photo_url", dinnerUrls);
                        mContext.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
