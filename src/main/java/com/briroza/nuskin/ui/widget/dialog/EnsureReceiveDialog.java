/*
 * Asks the user to confirm receipt of a gift and reports the confirmation to the server. The
 * caller sets the gift with setGift before the yes button is used. That button posts the gift's
 * id, and on success a preference flag is set and the dialog closes. The loading overlay opened by
 * submit is closed on both the success and the error path. Width is fixed to four fifths of the
 * screen after each show.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.briroza.common.BaseActivity;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Gift;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class EnsureReceiveDialog extends Dialog implements android.view.View.OnClickListener {
    private SharedPreferences mSharedPreferences;
    private Gift mGift;
    private LoadingDialog mLoadingDialog;


    private BaseActivity mActivity;

    /**
     * The context must be a BaseActivity, since it is cast here and later used for the HTTP call
     * and the loading overlay.
     */
    public EnsureReceiveDialog(Context context) {
        super(context, R.style.Dialog_Transparent);
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.mActivity = (BaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ensure_receive_gif);
        View cancle = findViewById(R.id.cancel);
        cancle.setOnClickListener(this);
        View yes = findViewById(R.id.yes);
        yes.setOnClickListener(this);
    }

    public void setGift(Gift gift) {
        this.mGift = gift;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Set after super.show() so the window attributes are in place. The multiply comes first
        // in integer math, so a 1080-pixel wide screen gives 1080 * 4 / 5 = 864.
        lp.width = getScreenSize()[0] * 4 / 5;
        window.setAttributes(lp);
    }

    public int[] getScreenSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;

            case R.id.yes:
                submit();
                break;
        }
    }

    /**
     * mGift must have been set through setGift before the yes button is tapped, because its id is
     * read here.
     */
    private void submit() {
        mLoadingDialog = LoadingDialog.show(mActivity);
        JSONObject json = new JSONObject();
        json.put("recordId", mGift.id);

        NuskinHttp.post(mActivity, Url.receiveGift(), json.toJSONString(), new HttpCallBack(mActivity) {

            @Override
            public boolean onError(
                    String errorMessage, int type, Exception e) {
                // The overlay is closed before delegating, and the base handler's return value is
                // passed through unchanged.
                LoadingDialog.dismiss(mLoadingDialog);
                return super.onError(errorMessage, type, e);
            }

            @Override
            public void onSuccess(String response) {
                // commit() writes the flag synchronously, so it is stored before the dialog is
                // dismissed below.
                mSharedPreferences.edit().putBoolean("key_refresh_point_exchanged_history", true).commit();
                LoadingDialog.dismiss(mLoadingDialog);
                EnsureReceiveDialog.this.dismiss();
            }
        });
    }

    private void dialog(int message) {
        BaseDialog dialog = new BaseDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(R.string.yes, null)
                .create();
        dialog.show();
    }
}
