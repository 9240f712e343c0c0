/*
 * Gives every screen that extends it the same lifecycle behaviour. onResume reports to the
 * statistics service and, when InitService flags a new version and the subclass allows it, builds
 * an update dialog from the version JSON saved under "key_detail". onPause closes that dialog,
 * reports the pause and asks LanguageManager to check the language. onDestroy cancels HTTP
 * requests tagged with this activity and empties mHandler's queue; mHandler is never created here,
 * so a subclass that wants one must assign it.
 */
package com.briroza.nuskin.ui.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.briroza.common.BaseActivity;
import com.briroza.common.utils.http.okhttp.OkHttpUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.LanguageManager;
import com.briroza.nuskin.model.Version;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.receiver.JPushReceiver;
import com.briroza.nuskin.ui.service.InitService;
import com.briroza.nuskin.ui.widget.dialog.UpdateVersionDialog;
import com.briroza.nuskin.util.HelpUtils;

/**
 * Base activity for the app screens: records page statistics, offers the version-update dialog on
 * resume, lets the lock screen back when the app is left and cancels pending work on destroy.
 */
public class NuskinActivity extends BaseActivity {
    private static final String TAG = NuskinActivity.class.getSimpleName();
    /**
     * Left null by this class; if a subclass assigns it, onDestroy removes everything still queued
     * on it and drops the reference.
     */
    protected Handler mHandler;
    /**
     * The dialog currently built by showUpdateVersionDialog, kept so onPause can close it.
     */
    private UpdateVersionDialog mVersionDialog;

    /**
     * 获取Application
     */
    protected NuskinApplication getNuskinApplication() {
        return (NuskinApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so an override already has the base setup; the default body
        // does nothing.
        resetStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Both conditions must hold; a subclass returns false from needShowUpdateVersionDialog to
        // keep the dialog off its screen.
        if (InitService.isVersionUpdate() && needShowUpdateVersionDialog()) {
            showUpdateVersionDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume builds a new dialog on every resume, so closing the old one here keeps dialogs
        // from piling up when the user comes back.
        dissmissVersionDialog();
        StatService.onPause(this);
        LanguageManager.getInstance().checkLanguage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The app is left: a lock screen kept away by a tapped notification comes back.
        if (HelpUtils.isApplicationBroughtToBackground(this)) {
            JPushReceiver.reenableKeyguard();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests started with this activity as their tag are cancelled together.
        OkHttpUtils.getInstance().cancelTag(this);
        if (mHandler != null) {
            // A null token removes every pending callback and message, not just one kind.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 是否需要显示版本升级对话框
     */
    protected boolean needShowUpdateVersionDialog() {
        return true;
    }

    private void showUpdateVersionDialog() {
        //showUpdateVersionDialog, 版本更新对话框
        String versionString = mSharedPreferences.getString("key_detail", "");
        // No stored version details means there is nothing to offer, so no dialog is built.
        if (TextUtils.isEmpty(versionString)) {
            Log.i(TAG, "showUpdateVersionDialog, versionString is null");
            return;
        }
        // The stored JSON gives the newest version, the download link and the force flag that
        // configure the dialog.
        Version version = JSON.parseObject(versionString, Version.class);
        mVersionDialog = new UpdateVersionDialog(NuskinActivity.this);
        mVersionDialog.init(version.newestVersion, version.androidDownload, version.force);
        mVersionDialog.show();
    }

    private void dissmissVersionDialog() {
        //如果已经弹出对话框, 则关闭
        if (mVersionDialog != null && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
            mVersionDialog = null;
        }
    }

    /**
     * 修改状态栏颜色
     */
    protected void resetStatusBar() {
    }

    /**
     * 获取app名称
     *
     * @return app名称
     */
    protected String getAppName() {
        return getString(R.string.app_name_release);
    }
}
