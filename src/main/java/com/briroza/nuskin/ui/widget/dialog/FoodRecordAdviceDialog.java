/*
 * Shows a summary after a food record: four food amounts rated less, normal or more, three
 * labelled colour-group values, and an optional fruit note. All values arrive through the
 * constructor and are bound to views in onCreate. There, each of the four amounts is compared with
 * two string resources to choose both a label and a colour. The dialog cannot be cancelled, and
 * its commit button finishes the host activity.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.nuskin.R;

public class FoodRecordAdviceDialog extends Dialog {

    private TextView tvRice;
    private TextView tvFruit;
    private TextView tvEgg;
    private TextView tvMeat;
    private TextView tvFruitAdvice;
    private TextView tvGreen;
    private TextView tvGreenNum;
    private TextView tvRed;
    private TextView tvRedNum;
    private TextView tvYellow;
    private TextView tvYellowNum;
    private LinearLayout llRed;
    private LinearLayout llGreen;
    private LinearLayout llYellow;
    private Button btnCommit;

    private Activity activity;
    private String riceStr;
    private String fruitStr;
    private String eggStr;
    private String meatStr;
    /**
     * Only decides whether the fruit note is visible; the note's wording comes from a fixed
     * resource.
     */
    private boolean showFruitAdvice;
    private String greenStr;
    private String greenNumStr;
    private String redStr;
    private String redNumStr;
    private String yellowStr;
    private String yellowNumStr;

    /**
     * Rice, fruit, egg and meat must be non-null, since onCreate calls equals on them. The six
     * colour-group strings may be null or empty.
     */
    public FoodRecordAdviceDialog(Activity activity,String rice,String fruit,String egg,String meat,String green,String greenNum,String red,String redNum,String yellow,String yellowNum,boolean showFruitAdvice) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        this.riceStr = rice;
        this.fruitStr = fruit;
        this.eggStr = egg;
        this.meatStr = meat;
        this.greenStr = green;
        this.greenNumStr = greenNum;
        this.redStr = red;
        this.redNumStr = redNum;
        this.yellowStr = yellow;
        this.yellowNumStr = yellowNum;
        this.showFruitAdvice = showFruitAdvice;
        // The back key does not close the dialog, so the commit button is the way out offered
        // here.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_food_record_advice);
        tvRice = (TextView) findViewById(R.id.tv_rice);
        tvFruit = (TextView) findViewById(R.id.tv_fruit);
        tvEgg = (TextView) findViewById(R.id.tv_egg);
        tvMeat = (TextView) findViewById(R.id.tv_meat);
        tvFruitAdvice = (TextView) findViewById(R.id.tv_advice_fruit);
        tvGreen = (TextView) findViewById(R.id.tv_green);
        tvGreenNum = (TextView) findViewById(R.id.tv_green_num);
        tvRed = (TextView) findViewById(R.id.tv_red);
        tvRedNum = (TextView) findViewById(R.id.tv_red_num);
        tvYellow = (TextView) findViewById(R.id.tv_yellow);
        tvYellowNum = (TextView) findViewById(R.id.tv_yellow_num);
        llRed = (LinearLayout)findViewById(R.id.ll_red);
        llGreen = (LinearLayout)findViewById(R.id.ll_green);
        llYellow = (LinearLayout)findViewById(R.id.ll_yellow);
        btnCommit = (Button) findViewById(R.id.btn_commit);

        // Three-way rating: a value equal to str_food_record_0 shows the less label in orange, and
        // one equal to str_food_record_1 shows normal in green. Any other value, including an
        // unexpected string, falls through to more in red.
        if (riceStr.equals(activity.getString(R.string.str_food_record_0))){
            tvRice.setText(activity.getString(R.string.str_food_record_less));
            tvRice.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_orange));
        }else if (riceStr.equals(activity.getString(R.string.str_food_record_1))){
            tvRice.setText(activity.getString(R.string.str_food_record_normal));
            tvRice.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_green));
        }else{
            tvRice.setText(activity.getString(R.string.str_food_record_more));
            tvRice.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_red));
        }
        // Same rating rule as rice, applied to the fruit amount.
        if (fruitStr.equals(activity.getString(R.string.str_food_record_0))){
            tvFruit.setText(activity.getString(R.string.str_food_record_less));
            tvFruit.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_orange));
        }else if (fruitStr.equals(activity.getString(R.string.str_food_record_1))){
            tvFruit.setText(activity.getString(R.string.str_food_record_normal));
            tvFruit.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_green));
        }else{
            tvFruit.setText(activity.getString(R.string.str_food_record_more));
            tvFruit.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_red));
        }
        // Same rating rule, applied to the egg amount.
        if (eggStr.equals(activity.getString(R.string.str_food_record_0))){
            tvEgg.setText(activity.getString(R.string.str_food_record_less));
            tvEgg.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_orange));
        }else if (eggStr.equals(activity.getString(R.string.str_food_record_1))){
            tvEgg.setText(activity.getString(R.string.str_food_record_normal));
            tvEgg.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_green));
        }else{
            tvEgg.setText(activity.getString(R.string.str_food_record_more));
            tvEgg.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_red));
        }
        // Same rating rule, applied to the meat amount.
        if (meatStr.equals(activity.getString(R.string.str_food_record_0))){
            tvMeat.setText(activity.getString(R.string.str_food_record_less));
            tvMeat.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_orange));
        }else if (meatStr.equals(activity.getString(R.string.str_food_record_1))){
            tvMeat.setText(activity.getString(R.string.str_food_record_normal));
            tvMeat.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_green));
        }else{
            tvMeat.setText(activity.getString(R.string.str_food_record_more));
            tvMeat.setTextColor(activity.getResources().getColor(R.color.food_record_cook_way_red));
        }

        // A null or empty value becomes an empty string, so a missing group shows blank text
        // instead of keeping any text from the layout. For example, greenStr null sets "".
        tvGreen.setText(TextUtils.isEmpty(greenStr) ? "" : greenStr);
        tvGreenNum.setText(TextUtils.isEmpty(greenNumStr) ? "" : greenNumStr);
        tvRed.setText(TextUtils.isEmpty(redStr) ? "" : redStr);
        tvRedNum.setText(TextUtils.isEmpty(redNumStr) ? "" : redNumStr);
        tvYellow.setText(TextUtils.isEmpty(yellowStr) ? "" : yellowStr);
        tvYellowNum.setText(TextUtils.isEmpty(yellowNumStr) ? "" : yellowNumStr);

        // When hidden the note is GONE rather than invisible, so it takes no space in the layout.
        if (showFruitAdvice){
            tvFruitAdvice.setVisibility(View.VISIBLE);
            tvFruitAdvice.setText(activity.getResources().getString(R.string.str_food_record_fruit_more));
        }else{
            tvFruitAdvice.setVisibility(View.GONE);
        }

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the advice ends the whole host activity, not just this dialog.
                activity.finish();
            }
        });
    }
}
