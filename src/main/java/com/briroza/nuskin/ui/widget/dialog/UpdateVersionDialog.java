/*
 * An update prompt whose contents depend on the DownloadManager's state for the url and on whether
 * the update is forced. onCreate reads the url at once through updateUI, so init must be called
 * before the first show. The update button opens the url in a browser. Cancel saves the version to
 * skip in the default shared preferences and clears InitService's update flag. As the download
 * manager's callback, the dialog fills the progress bar. On success it redraws and installs the
 * file, and on failure it redraws.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroza.common.utils.IntentUtils;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.DownloadManager;
import com.briroza.nuskin.ui.service.InitService;

import java.io.File;

public class UpdateVersionDialog extends Dialog implements View.OnClickListener, DownloadManager.OnCallBack {
    private static final String TAG = "UpdateVersionDialog";

    private String mUrl;
    private String mVersion;
    /**
     * When true the update is forced, and the prompt shows one full-width button with no cancel.
     */
    private boolean isFore;
    private DownloadManager mDownloadManager;

    private TextView mMessage;
    private Button mCancelButton;
    private Button mOKButton;
    private ProgressBar mProgressBar;
    private View mLine;
    private View mLineH;

    public UpdateVersionDialog(Context context) {
        super(context, R.style.Dialog_Transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_version);
        mMessage = (TextView) findViewById(R.id.message);
        mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);
        mOKButton = (Button) findViewById(R.id.update);
        mOKButton.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mLine = findViewById(R.id.line);
        mLineH = findViewById(R.id.line_h);
        // The manager is a shared instance, and registering this dialog routes its progress,
        // success and failure calls here.
        mDownloadManager = DownloadManager.getInstance(getContext());
        mDownloadManager.setCallBack(this);
        // Back and touches outside the dialog don't close it; only the buttons call dismiss.
        setCancelable(false);
        updateUI();
    }

    public void init(String version, String url, boolean fore) {
        mUrl = url;
        mVersion = version;
        isFore = fore;
    }

    private void updateUI() {
        // Any state other than downloading or finished is treated as not downloaded.
        int state = mDownloadManager.getDownloadState(mUrl);
        // While downloading, the progress bar is the only visible view.
        if (state == DownloadManager.DOWNLOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            mOKButton.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mLineH.setVisibility(View.GONE);
        } else if (state == DownloadManager.DOWNLOAD_SUCCESS) {
            mMessage.setText(R.string.version_already_download_install);
            mMessage.setVisibility(View.VISIBLE);
            // A forced update offers only install, so that button takes the background rounded at
            // both bottom corners.
            if (isFore) {
                mLine.setVisibility(View.GONE);
                mLineH.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mOKButton.setVisibility(View.VISIBLE);
                mOKButton.setText(R.string.install);
                mOKButton.setBackgroundResource(R.drawable.white_alpha_0_8_5_corner_bottom_16dp_bg);
            } else {
                // Two buttons split the bottom edge, each with a background rounded on its own
                // corner, and mLine is shown with them.
                mLine.setVisibility(View.VISIBLE);
                mLineH.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.VISIBLE);
                mOKButton.setVisibility(View.VISIBLE);
                mCancelButton.setBackgroundResource(R.drawable.white_alpha_0_8_5_corner_bottom_left_16dp_bg);
                mOKButton.setText(R.string.install);
                mOKButton.setBackgroundResource(R.drawable.white_alpha_0_8_5_corner_bottom_right_16dp_bg);
            }
        } else {
            // With no url there is nothing to open, so only the message is shown and both buttons
            // and dividers are hidden.
            if (TextUtils.isEmpty(mUrl)) {
                mMessage.setText(R.string.update_version_content_nuskin_store);
                mProgressBar.setVisibility(View.GONE);
                mMessage.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.GONE);
                mOKButton.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                mLineH.setVisibility(View.GONE);
            } else {
                if (isFore) {
                    mMessage.setText(R.string.update_version_force_content);
                    mMessage.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mLineH.setVisibility(View.VISIBLE);
                    mCancelButton.setVisibility(View.GONE);
                    mOKButton.setVisibility(View.VISIBLE);
                    mOKButton.setText(android.R.string.ok);
                    mOKButton.setBackgroundResource(R.drawable.white_alpha_0_8_5_corner_bottom_16dp_bg);
                } else {
                    mMessage.setText(R.string.update_version_content);
                    mMessage.setVisibility(View.VISIBLE);
                    mLine.setVisibility(View.VISIBLE);
                    mLineH.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.VISIBLE);
                    mOKButton.setVisibility(View.VISIBLE);
                    mCancelButton.setBackgroundResource(R.drawable.white_alpha_0_8_5_corner_bottom_left_16dp_bg);
                    mOKButton.setText(R.string.update);
                    mOKButton.setBackgroundResource(R.drawable.white_alpha_0_8_5_corner_bottom_right_16dp_bg);
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Integer math on four fifths of the screen width: a 1080 px screen gives 1080 * 4 / 5 =
        // 864 px.
        lp.width = Utils.getScreenSize(getContext())[0] * 4 / 5;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                // commit writes the skipped version to storage before the dialog closes.
                sp.edit().putString("sp_key_ignore_version", mVersion).commit();
                InitService.setVersionUpdate(false);
                dismiss();
                break;
            case R.id.update:
                // The same button is used in every state; this handler opens mUrl in a browser
                // whatever its label says.
                IntentUtils.goToBrowser(getContext(), mUrl);
                dismiss();
                break;
        }
    }

    //mDownloadManager callback
    @Override
    public void onProgress(float progress, long total) {
        Log.i(TAG, "onProgress: progress = " + progress);
        // The value is scaled by 100 and truncated, so 0.427 becomes 42.7 and then 42.
        mProgressBar.setProgress((int) (progress * 100));
    }

    @Override
    public void onSuccess(File file) {
        // Redraws into the finished state before handing the downloaded file to the installer.
        updateUI();
        mDownloadManager.installApp(file);
    }

    @Override
    public void onFail(Exception e) {
        // updateUI reads the state again, so the dialog shows whichever layout matches the
        // manager's state after the failure.
        updateUI();
    }
}
