/*
 * Downloads an APK from a URL into the app's external Downloads directory and tracks each URL's
 * state and result file in concurrent maps. Progress, failure and success go to one shared
 * listener. installApp opens the system package installer only if the file exists and its package
 * name and signing certificates match the running app.
 */
package com.briroza.nuskin.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.briroza.common.utils.http.okhttp.OkHttpUtils;
import com.briroza.common.utils.http.okhttp.callback.FileCallBack;
import com.briroza.nuskin.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

/**
 * 下载管理
 */

public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static DownloadManager sInstance;
    private Context mContext;
    /**
     * An absent URL means DOWNLOAD_READY. Otherwise the value is DOWNLOADING, DOWNLOAD_ERROR or
     * DOWNLOAD_SUCCESS.
     */
    private Map<String, Integer> mDownloadUrls = new ConcurrentHashMap<>();
    /**
     * Filled only when a download succeeds.
     */
    private Map<String, File> mDownloadFiles = new ConcurrentHashMap<>();
    /**
     * One listener serves every download. setCallBack replaces it, and null silences the events.
     */
    private OnCallBack mCallBack;

    public static final int DOWNLOAD_READY = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOAD_ERROR = 3;
    public static final int DOWNLOAD_SUCCESS = 4;

    private DownloadManager(Context context) {
        mContext = context;
    }

    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public int getDownloadState(String url) {
        return !mDownloadUrls.containsKey(url) ? DOWNLOAD_READY : mDownloadUrls.get(url);
    }

    public File getDownloadFile(String url) {
        // Null until that URL's download has succeeded.
        return !mDownloadUrls.containsKey(url) ? null : mDownloadFiles.get(url);
    }

    public void download(final String url) {
        Log.i(TAG, "download: url = " + url);
        // Only an active download is skipped. A URL in the ERROR or SUCCESS state downloads again.
        // The state is set before the request, so a second call while the download is running only
        // logs.
        if (!mDownloadUrls.containsKey(url) || (mDownloadUrls.get(url) != DOWNLOADING)) {
            mDownloadUrls.put(url, DOWNLOADING);
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .connTimeOut(15 * 60 * 1000)
                    .readTimeOut(15 * 60 * 1000)
                    .writeTimeOut(15 * 60 * 1000)
                    .execute(new FileCallBack(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "nuskin.apk") {
                        @Override
                        public void inProgress(float progress, long total) {
                            super.inProgress(progress, total);
                            Log.i(TAG, "inProgress: progress = " + progress);
                            if (mCallBack != null) {
                                mCallBack.onProgress(progress, total);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            mDownloadUrls.put(url, DOWNLOAD_ERROR);
                            if (mCallBack != null) {
                                mCallBack.onFail(e);
                            }
                        }

                        @Override
                        public void onResponse(File response) {
                            mDownloadUrls.put(url, DOWNLOAD_SUCCESS);
                            mDownloadFiles.put(url, response);
                            Log.i(TAG, "onResponse: file = " + response.getAbsolutePath());
                            if (mCallBack != null) {
                                mCallBack.onSuccess(response);
                            }
                        }
                    });
        } else {
            Log.i(TAG, "download: this is downloading");
        }


    }

    public void installApp(File apk) {
        if (apk == null || !apk.exists()) {

            // A missing file shows a toast, while a signature mismatch below only logs.
            Toast.makeText(mContext, R.string.no_exits, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "installApp:  file not exist");
            return;
        }
        if (!isSignedAsThisApp(apk)) {
            Log.i(TAG, "installApp:  package or signature does not match this app");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is required because the stored context is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void setCallBack(OnCallBack callBack) {
        mCallBack = callBack;
    }

    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The archive must parse, carry at least one signature, and declare this app's package
        // name.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The signatures are compared as sets, so order is ignored but both sides must match
            // exactly. For example, installed {A} against archive {A, B} gives false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package cannot be found, so the check fails.
            return false;
        }
    }

    public interface OnCallBack {

        void onSuccess(File file);

        void onProgress(float progress, long total);

        void onFail(Exception e);
    }

}
