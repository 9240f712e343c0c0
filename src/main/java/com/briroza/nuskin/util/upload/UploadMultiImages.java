/*
 * Uploads a batch of local image files in parallel, each as one task on AsyncTask's shared thread
 * pool calling UploadHeader.upload, and records every path in the success or fail list of one
 * MultiImage per execute call. An AtomicInteger counts unfinished uploads; the worker that takes
 * it to zero passes the result to complete, which posts the listener call to the main thread.
 */
package com.briroza.nuskin.util.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.briroza.nuskin.model.MultiImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传多张图片：execute(本地路径列表) 同时上传，全部结束后在主线程回调 onComplete，
 * MultiImage 里分别是成功和失败的本地路径。可以多次 execute（例如只重传失败的）。
 */
public class UploadMultiImages {
    private static final String TAG = "UploadMultiImages";
    private final Context mContext;
    /**
     * Bound to the main looper, so onComplete runs on the main thread whichever pool thread
     * finished last.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnUploadListener mListener;

    public UploadMultiImages(Context context) {
        mContext = context;
    }

    public void setOnUploadListener(OnUploadListener listener) {
        mListener = listener;
    }

    public void execute(List<String> images) {
        // A null list counts as empty; the copy keeps the loop and the count fixed even if the
        // caller edits its list.
        final List<String> list = images == null ? new ArrayList<String>() : new ArrayList<>(images);
        final MultiImage result = new MultiImage();
        // Empty input still gets exactly one callback, with both lists empty.
        if (list.isEmpty()) {
            complete(result);
            return;
        }
        // Each execute call gets its own counter and result. For 3 paths the counter starts at 3
        // and only the third worker to finish sees 0.
        final AtomicInteger left = new AtomicInteger(list.size());
        for (final String image : list) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The returned address is dropped; only whether the call threw decides the
                        // list.
                        UploadHeader.upload(mContext, image);
                        result.success.add(image);
                    } catch (Exception e) {
                        Log.i(TAG, "upload failed: " + image + " " + e);
                        result.fail.add(image);
                    }
                    // decrementAndGet is atomic, so exactly one worker sees zero and completes
                    // once.
                    if (left.decrementAndGet() == 0) {
                        complete(result);
                    }
                }
            });
        }
    }

    private void complete(final MultiImage result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read at delivery, so setting it after execute still works; with
                // none, the result is dropped.
                if (mListener != null) {
                    mListener.onComplete(result);
                }
            }
        });
    }

    public interface OnUploadListener {
        void onComplete(MultiImage result);
    }
}
