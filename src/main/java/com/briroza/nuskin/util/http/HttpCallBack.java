/*
 * Base class for HTTP result handlers: subclasses implement onSuccess, and the shared onError
 * turns failures into feedback for the user. onError checks the exception type first, then the
 * error code, then the message text. Cancellation is silent and network exceptions map to fixed
 * toasts. A token error opens a dialog that clears the stored token and restarts at the login
 * screen, and a deleted error opens a dialog that closes the current activity. The context passed
 * to the constructor is shared by every method: dialogs appear only when it is an Activity, and
 * toasts use its application context.
 */
package com.briroza.nuskin.util.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.briroza.common.utils.http.okhttp.exception.CanceledException;
import com.briroza.common.widget.YToast;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.LoginActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class HttpCallBack {
    private static final String TAG = "HttpCallBack";
    protected Context mContext;
    public static final int ERROR_NORMAL = 0;
    public static final int ERROR_TOKEN = 1;
    public static final int ERROR_DELETED = 2;


    public HttpCallBack(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true once the error is shown or ignored, and false only when showing UI throws
     * BadTokenException. Exception checks come before code checks, so a SocketTimeoutException
     * arriving with ERROR_TOKEN shows the server error toast and never asks the user to log in.
     */
    public boolean onError(String errorMsg, int errorCode, Exception e) {
        try {
            if (e instanceof CanceledException) {
                return true;
            }
            if (e instanceof ConnectException) {
                toast(R.string.net_poor_connections);
            } else if (e instanceof SocketTimeoutException) {
                toast(R.string.server_error);
            } else if (e instanceof UnknownHostException) {
                toast(R.string.server_path_error);
            }else if (errorCode == ERROR_TOKEN){
                dialogTogoLogin();
            }else if (errorCode == ERROR_DELETED){
                dialogGoBack(errorMsg);
            }else if (!TextUtils.isEmpty(errorMsg)) {
                toast(errorMsg);
            } else {
                toast(R.string.net_poor_connections);
            }
            return true;
        } catch (WindowManager.BadTokenException bt) {
            return false;
        }
    }

    abstract public void onSuccess(String data);

    /**
     * When the context is null or not an Activity, this only logs and the user sees nothing. The
     * dialog cannot be cancelled, so the user must press the button to dismiss it.
     */
    protected void dialogTogoLogin() {
        if (mContext == null) {
            Log.i(TAG, "mContext is null");
        } else if (!(mContext instanceof Activity)) {
            Log.i(TAG, "mContext  not a activity");
        } else {
            BaseDialog dialog = new BaseDialog.Builder(mContext).setMessage(R.string.token_error_need_login)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                            // Removing "token" from the default preferences forces a fresh login,
                            // and apply writes the change asynchronously.
                            sp.edit().remove("token").apply();
                            Intent login = new Intent(mContext, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK starts login in a new task that
                            // replaces the existing back stack, and the current activity is then
                            // finished as well.
                            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(login);
                            Activity activity = (Activity) mContext;
                            activity.finish();
                        }
                    })
                    .setCancelable(false).create();
            dialog.show();
        }
    }

    /**
     * Shows the server's message in a dialog that cannot be cancelled, and its button finishes the
     * current activity.
     */
    protected void dialogGoBack(String errorMsg) {
        if (mContext == null) {
            Log.i(TAG, "mContext is null");
        } else if (!(mContext instanceof Activity)) {
            Log.i(TAG, "mContext  not a activity");
        } else {
            BaseDialog dialog = new BaseDialog.Builder(mContext).setMessage(errorMsg)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity activity = (Activity) mContext;
                            activity.finish();
                        }
                    })
                    .setCancelable(false).create();
            dialog.show();
        }
    }

    /**
     * Both toast overloads do nothing when the context is null and pass 0 as the duration
     * argument.
     */
    public void toast(String message) {
        if (mContext != null) {
            YToast.makeText(mContext.getApplicationContext(), message, 0).show();
        }
    }

    public void toast(int resId) {
        if (mContext != null) {
            YToast.makeText(mContext.getApplicationContext(), resId, 0).show();
        }
    }
}
