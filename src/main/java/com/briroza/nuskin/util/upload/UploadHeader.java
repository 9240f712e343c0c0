package com.briroza.nuskin.util.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.http.okhttp.OkHttpUtils;
import com.briroza.common.utils.http.okhttp.request.OtherRequest;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.database.DatabaseHelper;
import com.briroza.nuskin.model.Blob;
import com.briroza.nuskin.model.HttpResult;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传一张图片：execute(本地路径)，onPostExecute 得到图片的地址，失败时为空。
 * The picture goes, as multipart, to the blob store the login answer gave (Blob: blobUrl and
 * blobCatalog), under its own file name, so the server knows it by that name.
 */
public class UploadHeader extends AsyncTask<String, Void, String> {
    private static final String TAG = "UploadHeader";
    protected Context mContext;

    public UploadHeader(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... paths) {
        // A missing or empty path gives "" with no request made, the same value onPostExecute gets
        // for any failure.
        if (paths == null || paths.length == 0 || TextUtils.isEmpty(paths[0])) {
            return "";
        }
        try {
            return upload(mContext, paths[0]);
        } catch (Exception e) {
            Log.i(TAG, "upload failed: " + paths[0] + " " + e);
            return "";
        }
    }

    /**
     * Uploads one local file (blocking; call off the main thread) and returns its address.
     */
    static String upload(Context context, String path) throws IOException {
        File file = new File(path);
        // A directory or a missing file fails here, before any request is built.
        if (!file.isFile()) {
            throw new IOException("no such file: " + path);
        }
        // For example, base "…/blob", catalog "images" and file "a.jpg" give
        // "…/blob/images/a.jpg".
        String url = getUploadUrl(context) + "/" + file.getName();
        // The guess returns null for an unknown extension, and octet-stream is sent then.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file))
                .build();
        // The request carries NuskinHttp's headers, so the store sees the same headers as the
        // app's other calls.
        Request request = new OtherRequest(body, null, "POST", url, context, null, NuskinHttp.copyHeaders())
                .generateRequest();
        // Closing the response frees the connection even when a check below throws.
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            String answer = response.body() == null ? "" : response.body().string();
            // the store may answer with an HttpResult naming the address; otherwise it is the upload url
            HttpResult result = null;
            try {
                // A body that is not JSON, or is empty, gives null or throws, and both lead to the
                // upload url.
                result = JSON.parseObject(answer, HttpResult.class);
            } catch (Exception e) {
                // not an HttpResult
            }
            // Only a refusal with a message fails. A false result with an empty message still
            // returns the url.
            if (result != null && !result.result && !TextUtils.isEmpty(result.message)) {
                throw new IOException(result.message);
            }
            return result != null && !TextUtils.isEmpty(result.value) ? result.value : url;
        }
    }

    /** blobUrl/blobCatalog of the stored Blob, or the REST base's /blob/images before any login. */
    private static String getUploadUrl(Context context) {
        Blob blob = null;
        try {
            blob = DatabaseHelper.getInstance(context.getApplicationContext()).getBlob();
        } catch (Exception e) {
            Log.i(TAG, "no blob settings: " + e);
        }
        // Before any log-in no Blob is stored, so the REST base and "images" are used.
        String base = blob != null && !TextUtils.isEmpty(blob.getBlobUrl()) ? blob.getBlobUrl() : Url.getBaseUrl() + "/blob";
        String catalog = blob != null && !TextUtils.isEmpty(blob.getBlobCatalog()) ? blob.getBlobCatalog() : "images";
        // Drops one trailing slash so the join does not double it. Only one slash is removed.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + catalog;
    }
}
