/*
 * compreeImage first reads only the bounds to choose a power-of-two sample size, then decodes,
 * scales to MAX_SIDE and turns the bitmap by its EXIF angle. It re-encodes as JPEG at falling
 * quality and writes the bytes to the target file. scale, readDegree and rotate are its steps, and
 * scale and copy are also called directly by the photo picker. The Bitmap-returning helpers
 * recycle their input whenever they return a new bitmap.
 */
package com.briroza.nuskin.util.photocrop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片压缩
 */
public class CompressImageUtils {
    private static final String TAG = "CompressImageUtils";
    /** 最长边 */
    public static final int MAX_SIDE = 1280;
    /** 目标大小 (KB) */
    public static final int MAX_SIZE_KB = 300;

    /**
     * 压缩图片: scales srcPath down to at most MAX_SIDE on its longer side, turns it upright by its
     * EXIF orientation and writes it to dstPath as JPEG, lowering the quality until it fits
     * MAX_SIZE_KB (not below 40). When the source can't be decoded it is copied as it is.
     *
     * @return true when dstPath was written
     */
    public static boolean compreeImage(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; an undecodable file leaves outWidth and outHeight negative, so the
        // loop below keeps sample at 1.
        BitmapFactory.decodeFile(srcPath, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while halving again still leaves at least MAX_SIDE; e.g. a 4000 px
        // side gives sample 2 (about 2000 px), and scale then brings it to 1280.
        while (longer / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(srcPath, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "compreeImage: out of memory", e);
        }
        if (bitmap == null) {
            Log.i(TAG, "compreeImage: can't decode " + srcPath + ", copy it");
            try {
                return copy(new FileInputStream(srcPath), dstPath);
            } catch (IOException e) {
                Log.e(TAG, "compreeImage: read " + srcPath, e);
                return false;
            }
        }
        bitmap = scale(bitmap, MAX_SIDE);
        // The angle comes from the source file because the decoded bitmap carries no EXIF data.
        bitmap = rotate(bitmap, readDegree(srcPath));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is checked in whole KB by integer division; quality steps 90, 80, 70, 60, 50, 40,
        // so there are at most five re-encodes, and the last may still exceed MAX_SIZE_KB.
        while (baos.size() / 1024 > MAX_SIZE_KB && quality > 40) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Safe to recycle here because the encoded bytes are already in baos.
        bitmap.recycle();

        FileOutputStream out = null;
        try {
            File dst = new File(dstPath);
            File parent = dst.getParentFile();
            // The mkdirs result is not checked; a failure surfaces as the FileOutputStream
            // exception below.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(dst);
            baos.writeTo(out);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "compreeImage: write " + dstPath, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Scales the longer side down to maxSide (recycling the given bitmap when a new one is made);
     * a bitmap within maxSide comes back as it is.
     */
    public static Bitmap scale(Bitmap bitmap, int maxSide) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longer = Math.max(w, h);
        // Returns the same instance when it already fits, so callers can't assume a new bitmap.
        if (longer <= maxSide) {
            return bitmap;
        }
        // For example, 4000x3000 with maxSide 1280 gives ratio 0.32 and a 1280x960 result.
        float ratio = maxSide / (float) longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)),
                Math.max(1, Math.round(h * ratio)), true);
        // createScaledBitmap may return the same bitmap, which must not be recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 读取图片的旋转角度
     */
    public static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as NORMAL, and flipped or transposed orientations fall to the
            // default branch, giving 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file gives 0, so no rotation is applied.
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For 90 and 270 the result's width and height are swapped.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes the stream to dstPath and closes it; false when reading or writing fails.
     */
    public static boolean copy(InputStream in, String dstPath) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, ending the loop.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy: -> " + dstPath, e);
            return false;
        } finally {
            // Both streams are closed whether copying succeeds or fails, so the caller gives up
            // ownership of in.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
