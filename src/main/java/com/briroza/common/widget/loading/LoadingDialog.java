package com.briroza.common.widget.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.renrera.common.R;

/**
 * 加载中: a spinner with a short text over the screen. The back key closes it, a touch outside
 * does not. Use the static show/dismiss forms.
 */
public class LoadingDialog extends Dialog {

    /**
     * The theme Common_LoadingDialog sets the dialog's look; the view itself is built in onCreate.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.Common_LoadingDialog);
        // Cancelling also dismisses, so a dismiss listener hears the back key as well as
        // dismiss().
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = UnitUtils.dip2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundResource(R.drawable.common_loading_bg);
        root.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        // A fixed id lets the text be looked up by R.id.common_loading_text after the dialog is
        // built.
        text.setId(R.id.common_loading_text);
        text.setText(R.string.common_loading);
        text.setTextColor(context.getResources().getColor(R.color.common_loading_text));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half the padding: with 20dp padding, a 10dp gap between spinner and text.
        lp.topMargin = padding / 2;
        root.addView(text, lp);
        setContentView(root);
    }

    /**
     * Creates and shows a loading dialog; over a finishing activity it is created but not shown.
     */
    public static LoadingDialog show(Context context) {
        return show(context, null);
    }

    /**
     * @param listener told when the dialog closes, by dismiss or by the back key
     */
    public static LoadingDialog show(Context context, DialogInterface.OnDismissListener listener) {
        LoadingDialog dialog = new LoadingDialog(context);
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }
        // Only a finishing activity skips show(); any other context, including the application,
        // shows it. The dialog is returned either way, and dismiss() on it does nothing because it
        // is not showing.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Closes the dialog if it is showing; null is fine.
     */
    public static void dismiss(LoadingDialog dialog) {
        // A dialog that is not showing is left alone.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with the activity
            }
        }
    }
}
