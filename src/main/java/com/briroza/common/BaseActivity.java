package com.briroza.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrera.common.R;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.YToast;
import com.briroza.common.widget.dialog.BaseDialog;

/**
 * Base of the app's activities. setContentView runs initViews() right after the layout is set, so
 * subclasses find their views there and can use them in onCreate after setContentView. Its
 * default top bar handling goes back on left click and ignores right and title clicks.
 */
public abstract class BaseActivity extends AppCompatActivity implements TopBar.OnTopBarListener {
    protected Context mContext;
    protected SharedPreferences mSharedPreferences;
    protected LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so fragments restored there already see them.
        mContext = this;
        // Default preferences, which the save helpers below write to.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mLayoutInflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
        initNecessaryData();
    }

    /**
     * Called from onCreate before the subclass sets its layout: read the intent and other data the
     * views need here.
     */
    protected void initNecessaryData() {
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    /**
     * Called by setContentView once the layout is in place: find and set up the views here.
     */
    protected void initViews() {
    }

    /**
     * Does nothing once the activity is finishing, so late callbacks can call it without checking
     * first.
     */
    public void toast(String toast) {
        if (!isFinishing()) {
            YToast.makeText(this, toast, 0).show();
        }
    }

    public void toast(@StringRes int toast) {
        if (!isFinishing()) {
            YToast.makeText(this, toast, 0).show();
        }
    }

    /**
     * commit writes synchronously and returns only after the write; the three save helpers all
     * behave this way.
     */
    protected void saveInt(String key, int values) {
        mSharedPreferences.edit().putInt(key, values).commit();
    }

    protected void saveBoolean(String key, boolean values) {
        mSharedPreferences.edit().putBoolean(key, values).commit();
    }

    protected void saveString(String key, String values) {
        mSharedPreferences.edit().putString(key, values).commit();
    }

    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    public void onTitleClick(View v) {

    }

    protected Dialog dialog(@StringRes int resId) {
        return dialog(resId, false);
    }

    protected Dialog dialog(@StringRes int resId, boolean finishSelf) {
        return dialog(resId, finishSelf, false);
    }

    /**
     * Shows the dialog at once and returns it; by default it cannot be cancelled and the yes
     * button only closes this activity when finishSelf is true.
     */
    protected Dialog dialog(@StringRes int resId, boolean finishSelf, boolean cancelable) {
        return dialog(null, getString(resId), finishSelf, cancelable);
    }

    protected Dialog dialog(String message) {
        return dialog(message, false);
    }

    protected Dialog dialog(String message, boolean finishSelf) {
        return dialog(message, finishSelf, false);
    }

    protected Dialog dialog(String message, boolean finishSelf, boolean cancelable) {
        return dialog(null, message, finishSelf, cancelable);
    }

    /**
     * A dialog with a title and a message; the yes button only closes it.
     */
    protected Dialog dialog(@StringRes int titleId, @StringRes int messageId) {
        return dialog(getString(titleId), getString(messageId));
    }

    protected Dialog dialog(String title, String message) {
        return dialog(title, message, false, false);
    }

    /**
     * Every dialog overload ends here. A null title leaves the builder's title unset.
     */
    private Dialog dialog(String title, String message, final boolean finishSelf, boolean cancelable) {
        BaseDialog.Builder builder = new BaseDialog.Builder(this);
        if (title != null) {
            builder.setTitle(title);
        }
        BaseDialog dialog = builder
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The yes button finishes this activity only when finishSelf is true;
                        // otherwise the click does nothing here.
                        if (finishSelf) {
                            finish();
                        }
                    }
                })
                .setCancelable(cancelable)
                .create();
        // A finishing activity may no longer have a window to show a dialog in, so it is not shown
        // then. The caller still gets the dialog, unshown.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
