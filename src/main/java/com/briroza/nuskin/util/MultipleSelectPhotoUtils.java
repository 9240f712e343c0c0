/*
 * Lets an activity choose photos from the camera or from a multi-image gallery screen, compresses
 * each chosen image into a new JPEG in an external cache folder, and delivers the list of
 * compressed paths to a CallBack. select shows a bottom dialog whose click listener starts the
 * camera or gallery activity with a request code. The host activity must forward its result to
 * onActivityResult, which fills mPhotos and runs one CompressRunnable per image on a short-lived
 * thread pool. Each runnable replaces its slot with the compressed path and posts to mHandler,
 * which delivers the list once after the pool has terminated.
 */
package com.briroza.nuskin.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.MultiImageSelectorActivity;
import com.briroza.nuskin.util.photocrop.CompressImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多选照片方案
 */
public class MultipleSelectPhotoUtils implements DialogInterface.OnDismissListener {
    private static final String TAG = MultipleSelectPhotoUtils.class.getSimpleName();
    private static final String CACHE_FOLDER = "nuskin";
    private static final int SELECT_PHOTO_CAMERA = 0;
    private static final int SELECT_PHOTO_GALLERY = 1;

    /**
     * Default maximum passed to the gallery screen when select() is called without a count.
     */
    public static final int MAX_PHOTO_COUNT = 9;
    public BaseDialog mSelectDialog;
    private int mCount;
    /**
     * Output file handed to the camera; onActivityResult reads it back, so it must stay set
     * between the two calls.
     */
    private Uri mCameraFileUri = Uri.EMPTY;
    private Activity mContext;
    /**
     * Stops the same batch from being delivered more than once, since every finished runnable
     * posts a message.
     */
    private boolean isAreadyOk = false;

    public MultipleSelectPhotoUtils(Activity context) {
        mContext = context;
    }

    public class Request {
        public static final int REQUEST_CAMERA = 1;
        public static final int REQUEST_PICK = 2;
        public static final int REQUEST_CROP = 3;
    }

    public void select() {
        select(MAX_PHOTO_COUNT);
    }

    public void select(int count) {
        mCount = count;
        // The dialog is built once and reused while it exists; mCount is read only when an item is
        // clicked, so a new count still applies.
        if (mSelectDialog == null)
            mSelectDialog = new BaseDialog.Builder(mContext, R.style.Dialog_SelectPhoto)
                    .setTitle(R.string.select_photo_title)
                    .setNegativeButton(R.string.cancel, null).setItems(R.array.select_photos, mDialogClickListener)
                    .isShowFromBottom(true).setOnDismissListener(this).create();

        if (!mSelectDialog.isShowing())
            mSelectDialog.show();
    }

    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case SELECT_PHOTO_CAMERA:
                    // A new file name for each capture, so earlier shots are not overwritten.
                    mCameraFileUri = generateUri();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFileUri);
                    mContext.startActivityForResult(intent, Request.REQUEST_CAMERA);
                    break;

                case SELECT_PHOTO_GALLERY:
                    intent = new Intent(mContext, MultiImageSelectorActivity.class);
                    intent.putExtra("max_select_count", mCount);
                    mContext.startActivityForResult(intent, Request.REQUEST_PICK);
                    break;

                default:
                    break;
            }
        }
    };

    private LoadingDialog mLoadingDialog;

    private ExecutorService mExecutorService;
    private List<String> mPhotos = Collections.synchronizedList(new ArrayList<String>());

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results leave mPhotos and the loading state untouched.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            case Request.REQUEST_CAMERA://相机
                mLoadingDialog = LoadingDialog.show(mContext);

                mPhotos.clear(); // 防止不同步
                // The placeholder makes index 0 exist, because the runnable writes with set(key,
                // ...), which needs the slot to be present already.
                mPhotos.add("holder");//占位置

                isAreadyOk = false;
                mExecutorService = Executors.newFixedThreadPool(2);
                mExecutorService.execute(new CompressRunnable(mCameraFileUri.getPath(), 0));
                // shutdown refuses new tasks but lets submitted ones finish; isTerminated becomes
                // true only after all of them have run.
                mExecutorService.shutdown();
                break;

            case Request.REQUEST_PICK://相册
                List<String> photots = data.getStringArrayListExtra("select_result");

                mLoadingDialog = LoadingDialog.show(mContext);

                mPhotos.clear(); // 防止不同步
                // Pre-filling with the original paths gives each index a slot. Each runnable then
                // overwrites slot i, so the selection order is kept whatever order the threads
                // finish in.
                mPhotos.addAll(photots);

                isAreadyOk = false;
                mExecutorService = Executors.newFixedThreadPool(3);
                for (int i = 0; i < photots.size(); i++) {
                    String photo = photots.get(i);
                    mExecutorService.execute(new CompressRunnable(photo, i));
                }
                mExecutorService.shutdown();
                break;

            default:
                break;
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * onResult and dismissing the dialog run there rather than on pool threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mCallBack == null){
                LoadingDialog.dismiss(mLoadingDialog);
            }else if (mExecutorService.isTerminated() && !isAreadyOk) { //支持重复选择图片
                isAreadyOk = true;
                mCallBack.onResult(mPhotos);
                Log.i(TAG, "mCallBack  = =" + mPhotos.size());
                LoadingDialog.dismiss(mLoadingDialog);
            }
        }
    };

    /**
     * key is the slot in mPhotos that this task overwrites.
     */
    private class CompressRunnable implements Runnable {
        String path;
        int key;

        public CompressRunnable(String path, int key) {
            this.path = path;
            this.key = key;
        }

        @Override
        public void run() {
            String compressPath = generateUri().getPath();
            CompressImageUtils.compreeImage(path, compressPath);
            mPhotos.set(key, compressPath);
            // The 100 ms delay leaves time for the pool to reach the terminated state after the
            // last task returns.
            mHandler.sendEmptyMessageDelayed(0,100);
        }
    }

    private Uri generateUri() {
        // Prefers the app's external cache directory; when that is null, falls back to a
        // CACHE_FOLDER directory at the external storage root.
        File cacheFolder = mContext.getExternalCacheDir();
        if (cacheFolder == null) {
            File target = Environment.getExternalStorageDirectory();
            cacheFolder = new File(target + File.separator + CACHE_FOLDER);
        }
        Log.d(TAG, "cacheFolder path = " + cacheFolder.getAbsolutePath());
        if (!cacheFolder.exists()) {
            try {
                // mkdir creates only the last path element; a failure is logged and the URI is
                // still built.
                boolean result = cacheFolder.mkdir();
                Log.d(TAG, "generateUri " + cacheFolder + " result: " + (result ? "succeeded" : "failed"));
            } catch (Exception e) {
                Log.e(TAG, "generateUri failed: " + cacheFolder, e);
            }
        }

        // An uppercased random UUID plus ".jpg", so each call yields a distinct file name.
        String name = String.format("%s.jpg", UUID.randomUUID().toString().toUpperCase());
        return Uri.fromFile(cacheFolder).buildUpon().appendPath(name).build();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference makes the next select() build a new dialog.
        mSelectDialog = null;
    }


    public interface CallBack {
        void onResult(List<String> photos);
    }

    /**
     * When null, images are still compressed, but the handler only closes the loading dialog.
     */
    private CallBack mCallBack;

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

}
