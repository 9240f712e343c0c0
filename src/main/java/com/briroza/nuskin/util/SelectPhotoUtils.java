/*
 * select stores the size and aspect settings and shows a bottom dialog. Choosing camera starts
 * capture into a new cache file Uri, and choosing gallery starts a pick. onActivityResult sends OK
 * results to process, which shows a loading dialog and runs makePhoto on a new thread. The result
 * is posted through a main-looper handler that dismisses the dialog and calls the CallBack.
 * makePhoto copies non-file Uris into the cache, optionally crops, and compresses into a further
 * cache file. Dismissing the dialog clears its reference, so the next select builds it again.
 */
package com.briroza.nuskin.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.util.photocrop.CompressImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 单张照片方案: offers camera or gallery, crops the photo to the asked aspect ratio (centre part),
 * scales and compresses it off the UI thread and hands the result file's Uri to the CallBack.
 * The activity passes its onActivityResult on to {@link #onActivityResult}.
 */
public class SelectPhotoUtils implements DialogInterface.OnDismissListener {
    private static final String TAG = SelectPhotoUtils.class.getSimpleName();
    /**
     * Folder name used only when getExternalCacheDir returns null.
     */
    private static final String CACHE_FOLDER = "nuskin";
    /**
     * Item positions in R.array.select_photos that the click listener receives as which.
     */
    private static final int SELECT_PHOTO_CAMERA = 0;
    private static final int SELECT_PHOTO_GALLERY = 1;

    public static class Request {
        /**
         * Request codes the activity must forward to onActivityResult; other codes are ignored
         * there.
         */
        public static final int REQUEST_CAMERA = 11;
        public static final int REQUEST_PICK = 12;
    }

    public BaseDialog mSelectDialog;
    private Activity mContext;
    /**
     * Set before the camera starts and read back on REQUEST_CAMERA; starts as Uri.EMPTY.
     */
    private Uri mCameraFileUri = Uri.EMPTY;
    private int mOutputSize;
    private int mAspectX;
    private int mAspectY;
    private LoadingDialog mLoadingDialog;
    private CallBack mCallBack;
    /**
     * Bound to the main looper so dialog dismissal and the callback run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SelectPhotoUtils(Activity context) {
        mContext = context;
    }

    /**
     * @param outputSize longer side of the result in pixels; 0 keeps the photo's size (up to the
     *                   compressor's limit)
     * @param aspectX    crop aspect width; 0 (or aspectY 0) means no crop
     * @param aspectY    crop aspect height
     */
    public void select(int outputSize, int aspectX, int aspectY) {
        mOutputSize = outputSize;
        mAspectX = aspectX;
        mAspectY = aspectY;
        // The dialog is built once and reused until dismissed, when onDismiss nulls it.
        if (mSelectDialog == null)
            mSelectDialog = new BaseDialog.Builder(mContext, R.style.Dialog_SelectPhoto)
                    .setTitle(R.string.select_photo_title)
                    .setNegativeButton(R.string.cancel, null).setItems(R.array.select_photos, mDialogClickListener)
                    .isShowFromBottom(true).setOnDismissListener(this).create();

        // Prevents a second show when select is called while the dialog is open.
        if (!mSelectDialog.isShowing())
            mSelectDialog.show();
    }

    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case SELECT_PHOTO_CAMERA:
                    // A fresh random file per capture; the camera app writes to it through
                    // EXTRA_OUTPUT.
                    mCameraFileUri = generateUri();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFileUri);
                    mContext.startActivityForResult(intent, Request.REQUEST_CAMERA);
                    break;

                case SELECT_PHOTO_GALLERY:
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    mContext.startActivityForResult(intent, Request.REQUEST_PICK);
                    break;

                default:
                    break;
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results end here without any callback.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case Request.REQUEST_CAMERA://相机
                process(mCameraFileUri);
                break;
            case Request.REQUEST_PICK://相册
                if (data == null || data.getData() == null) {
                    Log.i(TAG, "onActivityResult: no picked photo");
                    return;
                }
                process(data.getData());
                break;
            default:
                break;
        }
    }

    private void process(final Uri source) {
        // Dismissed in the posted runnable whether or not a photo was made.
        mLoadingDialog = LoadingDialog.show(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // File copying, decoding and compressing happen off the main thread.
                final Uri result = makePhoto(source);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss(mLoadingDialog);
                        if (result == null) {
                            Log.i(TAG, "process: no photo made from " + source);
                        } else if (mCallBack != null) {
                            mCallBack.onResult(result);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Copies a content Uri to a file, crops and compresses it; returns the result file's Uri, or
     * null when the photo can't be read.
     */
    private Uri makePhoto(Uri source) {
        String sourcePath;
        // File Uris, such as camera output, are used by path directly; content Uris are first
        // copied into the cache because cropping and compressing work on paths.
        if ("file".equals(source.getScheme())) {
            sourcePath = source.getPath();
        } else {
            sourcePath = generateUri().getPath();
            if (!copy(source, sourcePath)) {
                return null;
            }
        }
        // Also catches a camera result whose file was never written.
        if (!new File(sourcePath).exists()) {
            return null;
        }
        String cropPath = sourcePath;
        // Crops when both aspects are positive or an output size is set; with only a size, the
        // crop keeps the whole image and just scales. If crop fails, the uncropped source is
        // compressed.
        if (mAspectX > 0 && mAspectY > 0 || mOutputSize > 0) {
            String path = generateUri().getPath();
            if (crop(sourcePath, path)) {
                cropPath = path;
            }
        }
        String resultPath = generateUri().getPath();
        // Compresses into a third cache file, so the result is independent of the source and crop
        // files.
        if (!CompressImageUtils.compreeImage(cropPath, resultPath)) {
            return null;
        }
        return Uri.fromFile(new File(resultPath));
    }

    /**
     * Cuts the centre part with the asked aspect ratio and scales its longer side to the output
     * size; false when the photo can't be decoded.
     */
    private boolean crop(String srcPath, String dstPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = h;
        if (mAspectX > 0 && mAspectY > 0) {
            // Compares w/h with aspectX/aspectY by cross-multiplying in long to avoid overflow.
            // For example, 4000x3000 at 1:1 gives cropW 3000, and 3000x4000 at 16:9 gives cropH
            // 1687.
            if ((long) w * mAspectY > (long) h * mAspectX) {
                cropW = Math.max(1, (int) ((long) h * mAspectX / mAspectY));
            } else {
                cropH = Math.max(1, (int) ((long) w * mAspectY / mAspectX));
            }
        }
        // Centres the crop; for 4000x3000 at 1:1 the x offset is (4000-3000)/2 = 500.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        if (mOutputSize > 0) {
            cropped = CompressImageUtils.scale(cropped, mOutputSize);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            // Written at quality 100 because compreeImage re-encodes this file afterwards.
            return cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "crop: " + dstPath, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private boolean copy(Uri source, String dstPath) {
        try {
            InputStream in = mContext.getContentResolver().openInputStream(source);
            // A null stream gives false; CompressImageUtils.copy closes the stream it is given.
            return in != null && CompressImageUtils.copy(in, dstPath);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copy: " + source, e);
            return false;
        }
    }

    /**
     * Builds a unique ".jpg" name from an upper-cased random UUID. If the folder can't be made,
     * this is only logged and the returned Uri still points into it.
     */
    private Uri generateUri() {
        // Same cache folder as MultipleSelectPhotoUtils.
        File cacheFolder = mContext.getExternalCacheDir();
        if (cacheFolder == null) {
            File target = Environment.getExternalStorageDirectory();
            cacheFolder = new File(target + File.separator + CACHE_FOLDER);
        }
        if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
            Log.d(TAG, "generateUri: can't make " + cacheFolder);
        }
        String name = String.format("%s.jpg", UUID.randomUUID().toString().toUpperCase());
        return Uri.fromFile(cacheFolder).buildUpon().appendPath(name).build();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Makes the next select build a new dialog.
        mSelectDialog = null;
    }

    public interface CallBack {
        void onResult(Uri uri);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }
}
