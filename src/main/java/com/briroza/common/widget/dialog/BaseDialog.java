/*
 * Builder gathers texts, listeners and flags, and create() makes a BaseDialog, copies onto it the
 * bottom flag, the cancel settings and the dismiss listener, and builds a LinearLayout content
 * view only when something to show was set. The dialog keeps that view in mContentView, and its
 * onCreate installs it, clears the window background and sizes the window. Every tap handler is
 * bound through closeOnClick, so listeners receive the dialog itself and the tap then dismisses
 * it.
 */
package com.briroza.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.renrera.common.R;

/**
 * 对话框 built by {@link Builder}: an optional title, message, item list or custom view, and up
 * to two buttons. Every button or item tap calls its listener (if any) and closes the dialog. A
 * dialog shown from the bottom spans the screen width and stacks its buttons.
 */
public class BaseDialog extends Dialog {
    /**
     * Written only by Builder.create() and read in onCreate, so it takes effect only if set before
     * the dialog is first created.
     */
    private boolean mShowFromBottom;
    /**
     * Null when the builder had nothing to show; then onCreate sets no content and keeps the theme
     * background, and a centred dialog also keeps the theme's window size.
     */
    private View mContentView;

    public BaseDialog(Context context) {
        // Same default theme as Builder(Context), so both paths give the same look.
        this(context, R.style.Common_Dialog);
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Dialog calls onCreate once, when the dialog is first created or shown, so the content and
     * window size are fixed from then on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (mContentView != null) {
            setContentView(mContentView);
            if (window != null) {
                // The content brings its own background.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (window != null) {
            // Only the centred case uses this: a 1080 px wide screen gives 1080 * 85 / 100 = 918
            // px; multiplying first keeps integer division from giving 0.
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            if (mShowFromBottom) {
                // From the bottom the window fills the width whatever the content, with its height
                // set by the content.
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else if (mContentView != null) {
                window.setLayout(screenWidth * 85 / 100, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Each setter returns this for chaining; the resource-id overloads resolve their text at once
     * through mContext and store it in the same field, so the later call of either overload wins.
     */
    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;
        private View mView;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        /**
         * Default true; create() applies it both to cancelling by back key and to cancelling by a
         * touch outside.
         */
        private boolean mCancelable = true;
        private boolean mShowFromBottom;
        private DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            this(context, R.style.Common_Dialog);
        }

        public Builder(Context context, @StyleRes int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Builder setTitle(@StringRes int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * A list of choices; the listener gets the index of the tapped one as which.
         */
        public Builder setItems(@ArrayRes int itemsId, DialogInterface.OnClickListener listener) {
            // Resolves the string array now; its order gives the which index passed to the
            // listener.
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        /**
         * Even an empty array counts as content in create(), giving an empty list area.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        /**
         * A view of the caller's own shown as the content.
         */
        public Builder setView(View view) {
            // The view is taken out of its old parent in buildContent, not here, so it may still
            // be attached to another layout when passed in.
            mView = view;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * true shows the dialog at the bottom, full width, with its buttons one under another.
         */
        public Builder isShowFromBottom(boolean showFromBottom) {
            mShowFromBottom = showFromBottom;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        /**
         * A builder given nothing to show gives an empty dialog whose window the caller fills.
         */
        public BaseDialog create() {
            // Each call makes a new dialog with new views, but a view from setView moves to the
            // newest dialog, since buildContent detaches it from the previous one.
            BaseDialog dialog = new BaseDialog(mContext, mTheme);
            dialog.mShowFromBottom = mShowFromBottom;
            dialog.setCancelable(mCancelable);
            // One flag drives both settings, so a dialog can't be closed by back key yet kept open
            // on outside touches.
            dialog.setCanceledOnTouchOutside(mCancelable);
            if (mOnDismissListener != null) {
                dialog.setOnDismissListener(mOnDismissListener);
            }
            // With none of these set the dialog has no content view, and the caller must fill its
            // window.
            if (mTitle != null || mMessage != null || mItems != null || mView != null
                    || mPositiveText != null || mNegativeText != null) {
                dialog.mContentView = buildContent(dialog);
            }
            return dialog;
        }

        private View buildContent(final BaseDialog dialog) {
            int padding = UnitUtils.dip2px(mContext, 16);
            // Math.max keeps dividers at least one pixel thick even if half a dp converts to 0.
            int line = Math.max(1, UnitUtils.dip2px(mContext, 0.5f));
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundResource(R.drawable.common_dialog_bg);

            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setId(R.id.common_dialog_title);
                title.setText(mTitle);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(mContext.getResources().getColor(R.color.common_text_dark));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                // With a message below, the title drops its bottom padding, since the message's
                // own top padding gives the gap.
                title.setPadding(padding, padding, padding, mMessage == null ? padding : 0);
                root.addView(title, matchWrap());
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setId(R.id.common_dialog_message);
                message.setText(mMessage);
                message.setGravity(Gravity.CENTER);
                message.setTextColor(mContext.getResources().getColor(R.color.common_text_grey));
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                message.setPadding(padding, padding, padding, padding);
                message.setMinHeight(UnitUtils.dip2px(mContext, 72));
                // Wrapping the message in a ScrollView lets a long message scroll instead of
                // pushing the buttons out of the window.
                ScrollView scroll = new ScrollView(mContext);
                scroll.addView(message, matchWrap());
                root.addView(scroll, matchWrap());
            }
            if (mItems != null) {
                LinearLayout items = new LinearLayout(mContext);
                items.setId(R.id.common_dialog_items);
                items.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < mItems.length; i++) {
                    // A divider goes above each item except the first when nothing is above it: a
                    // title and 3 items give 3 dividers, 3 items alone give 2.
                    if (i > 0 || mTitle != null || mMessage != null) {
                        items.addView(divider(), dividerParams(true, line));
                    }
                    TextView item = button(mItems[i]);
                    // The item's index i is the which value its listener gets.
                    closeOnClick(item, mItemsListener, i, dialog);
                    items.addView(item, matchWrap());
                }
                ScrollView scroll = new ScrollView(mContext);
                scroll.addView(items, matchWrap());
                root.addView(scroll, matchWrap());
            }
            if (mView != null) {
                // A view can have only one parent, and addView would throw if mView were still
                // attached elsewhere.
                ViewGroup parent = (ViewGroup) mView.getParent();
                if (parent != null) {
                    parent.removeView(mView);
                }
                root.addView(mView, matchWrap());
            }
            if (mPositiveText != null || mNegativeText != null) {
                // Buttons are stacked only when showing from the bottom, matching the full-width
                // window set in onCreate.
                boolean vertical = mShowFromBottom;
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                TextView positive = mPositiveText == null ? null
                        : button(mPositiveText, R.id.common_dialog_positive, DialogInterface.BUTTON_POSITIVE, mPositiveListener, dialog);
                TextView negative = mNegativeText == null ? null
                        : button(mNegativeText, R.id.common_dialog_negative, DialogInterface.BUTTON_NEGATIVE, mNegativeListener, dialog);
                // Side by side the cancel button is on the left; stacked it is at the bottom.
                TextView first = vertical ? positive : negative;
                TextView second = vertical ? negative : positive;
                // The line above the buttons is added only when title, message, items or a view
                // came before them.
                if (root.getChildCount() > 0) {
                    root.addView(divider(), dividerParams(true, line));
                }
                // Either button may be null; a single side-by-side button takes the whole row
                // through its weight.
                if (first != null) {
                    buttons.addView(first, buttonParams(vertical));
                }
                // The middle divider needs both buttons, so one button gives no stray line.
                if (first != null && second != null) {
                    buttons.addView(divider(), dividerParams(vertical, line));
                }
                if (second != null) {
                    buttons.addView(second, buttonParams(vertical));
                }
                root.addView(buttons, matchWrap());
            }
            return root;
        }

        /**
         * Gives the button its id for lookup and its colour by role: positive buttons get their
         * own colour, negative ones grey.
         */
        private TextView button(CharSequence text, int id, int which,
                                DialogInterface.OnClickListener listener, BaseDialog dialog) {
            TextView button = button(text);
            button.setId(id);
            button.setTextColor(mContext.getResources().getColor(which == DialogInterface.BUTTON_POSITIVE
                    ? R.color.common_dialog_positive : R.color.common_text_grey));
            // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can tell the buttons
            // apart.
            closeOnClick(button, listener, which, dialog);
            return button;
        }

        /** A tap on the view calls the listener (if any) with which, then closes the dialog. */
        private static void closeOnClick(View view, final DialogInterface.OnClickListener listener,
                                         final int which, final BaseDialog dialog) {
            // The listener runs before dismiss(), while the dialog is still showing; the dialog
            // closes even with no listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }

        /**
         * Shared base for items and buttons; the 48 dp minimum height keeps short labels easy to
         * tap.
         */
        private TextView button(CharSequence text) {
            TextView button = new TextView(mContext);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(mContext.getResources().getColor(R.color.common_text_dark));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setMinHeight(UnitUtils.dip2px(mContext, 48));
            int padding = UnitUtils.dip2px(mContext, 8);
            button.setPadding(padding, padding, padding, padding);
            button.setBackgroundResource(R.drawable.common_dialog_button_bg);
            button.setClickable(true);
            return button;
        }

        /**
         * Size comes only from the LayoutParams given with it, from dividerParams.
         */
        private View divider() {
            View divider = new View(mContext);
            divider.setBackgroundResource(R.color.common_divider);
            return divider;
        }

        private static LinearLayout.LayoutParams matchWrap() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private static LinearLayout.LayoutParams buttonParams(boolean vertical) {
            // Side by side, zero width with weight 1 splits the row equally between two buttons;
            // stacked, each spans the width.
            return vertical ? matchWrap() : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        }

        /** A line across (horizontal) or a line down between side-by-side views. */
        private static LinearLayout.LayoutParams dividerParams(boolean across, int line) {
            // At the call between buttons, across is the stacked flag: stacked buttons get a line
            // across, side-by-side ones a line down of the row's height.
            return across ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, line)
                    : new LinearLayout.LayoutParams(line, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
