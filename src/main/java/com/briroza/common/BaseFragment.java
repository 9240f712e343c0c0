/*
 * Base fragment that gives subclasses attachment-guarded toasts, typed access to the default
 * shared preferences, top-bar click handling and one-button message dialogs. onCreate loads the
 * preferences, so the save and get helpers are meant for use from onCreate onward. A left top-bar
 * click goes to the host activity's back handling, while the other top-bar hooks do nothing until
 * overridden. The shorter dialog overloads fill in defaults and pass through to one builder path
 * for resource ids and one for plain text.
 */
package com.briroza.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrera.common.R;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.YToast;
import com.briroza.common.widget.dialog.BaseDialog;

public abstract class BaseFragment extends Fragment implements TopBar.OnTopBarListener {
    /**
     * Default shared preferences of the host activity, null until onCreate runs; all six save and
     * get helpers below read or write it.
     */
    protected SharedPreferences mSharedPreferences;

    /**
     * Shows the text only while the fragment is attached, because getActivity() returns null once
     * it is detached.
     */
    public void toast(String toast){
        if(isAdded()){
            YToast.makeText(getActivity(), toast, 0).show();
        }
    }
    /**
     * Same guard as the String version, but takes a string resource id.
     */
    public void toast(int toast){
        if(isAdded()){
            YToast.makeText(getActivity(), toast, 0).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * commit() writes synchronously, so the value is stored before this method returns.
     */
    protected void saveInt(String key, int values) {
        mSharedPreferences.edit().putInt(key, values).commit();
    }

    /**
     * Returns 0 when the key has never been saved.
     */
    protected int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    protected void saveBoolean(String key, boolean values) {
        if (mSharedPreferences != null) mSharedPreferences.edit().putBoolean(key, values).commit();
    }

    protected boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    protected void saveString(String key, String values) {
        if (mSharedPreferences != null) mSharedPreferences.edit().putString(key, values).commit();
    }

    /**
     * A missing key reads as null, so callers must handle that case.
     */
    protected String getString(String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * Lets the host activity handle the top-bar back button as it would the system back key.
     */
    @Override
    public void onLeftClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Left empty so subclasses can override it to react to the right button; onTitleClick below
     * works the same way.
     */
    @Override
    public void onRightClick(View v) {

    }

    @Override
    public void onTitleClick(View v) {

    }

    /**
     * Shortcut overload: the dialog neither finishes the activity nor can be canceled.
     */
    protected Dialog dialog(@StringRes int resId){
        return dialog(resId, false);
    }

    protected Dialog dialog(@StringRes int resId, boolean finishSelf){
        return dialog(resId, finishSelf, false);
    }

    /**
     * Builds and shows a dialog with one yes button. The activity is captured at build time so the
     * button can finish it when finishSelf is true. The shown dialog is returned so callers can
     * dismiss it.
     */
    protected Dialog dialog(@StringRes int resId, final boolean finishSelf , boolean cancelable){
        final Activity activity = getActivity();
        BaseDialog dialog = new BaseDialog.Builder(activity)
                .setMessage(resId)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(finishSelf){
                            activity.finish();
                        }
                    }
                })
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }

    protected Dialog dialog(String message){
        return dialog(message, false);
    }

    protected Dialog dialog(String message, boolean finishSelf){
        return dialog(message, finishSelf, false);
    }

    /**
     * Same flow as the resource-id version, but takes literal message text.
     */
    protected Dialog dialog(String message, final boolean finishSelf , boolean cancelable){
        final Activity activity = getActivity();
        BaseDialog dialog = new BaseDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(finishSelf){
                            activity.finish();
                        }
                    }
                })
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }
}
