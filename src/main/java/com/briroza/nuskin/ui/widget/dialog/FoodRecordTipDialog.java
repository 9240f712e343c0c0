/*
 * Small cancelable dialog that shows two optional texts and closes from its close icon. The texts
 * are passed to the constructor and applied in onCreate, and a null or empty value leaves the
 * layout's own text in place.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.nuskin.R;

public class FoodRecordTipDialog extends Dialog {
    private TextView tvRice;
    private TextView tvBalance;
    private ImageView ivClose;

    private Activity activity;
    private String riceStr;
    private String balanceStr;

    public FoodRecordTipDialog(Activity activity, String riceStr, String balanceStr) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        this.riceStr = riceStr;
        this.balanceStr = balanceStr;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_food_record_tip);
        tvRice = (TextView) findViewById(R.id.tv_rice);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        // For example, riceStr "" skips setText, so whatever text the layout defines stays
        // visible.
        if (!TextUtils.isEmpty(riceStr)) {
            tvRice.setText(riceStr);
        }
        if (!TextUtils.isEmpty(balanceStr)) {
            tvBalance.setText(balanceStr);
        }

        // The close icon dismisses the dialog; the back key also closes it because the dialog is
        // cancelable.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
