package com.briroza.nuskin.util.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.http.okhttp.OkHttpUtils;
import com.briroza.common.utils.http.okhttp.callback.Callback;
import com.briroza.nuskin.model.HttpResult;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Every REST call of the app. GET takes the whole url (query string included), POST sends a JSON
 * body; both send {@link #headers}. The answer is an {@link HttpResult}: result true hands value to
 * onSuccess, false hands message and type to onError; a failed call hands its exception
 * (CanceledException when its tag was cancelled). The tag (an Activity, Fragment or String) is what
 * OkHttpUtils.cancelTag cancels. A null callback sends and ignores the answer. Callbacks run on
 * the main thread.
 */
public class NuskinHttp {
    private static final String TAG = "NuskinHttp";

    /** Sent with every request: "token", "area", "language". */
    public static final Map<String, String> headers = Collections.synchronizedMap(new HashMap<String, String>());

    public static void get(String url, HttpCallBack callBack) {
        get(null, url, callBack);
    }

    public static void get(Object tag, String url, HttpCallBack callBack) {
        Log.i(TAG, "get: " + url);
        // Each request gets its own copy taken at build time, so later header changes, such as a
        // new token, don't touch it.
        OkHttpUtils.get().url(url).tag(tag).headers(copyHeaders()).build().execute(new ResultCallback(callBack));
    }

    public static void post(String url, String json, HttpCallBack callBack) {
        post(null, url, json, callBack);
    }

    public static void post(Object tag, String url, String json, HttpCallBack callBack) {
        // Logs under TAG with the default timeouts.
        post(TAG, tag, url, json, 0, callBack);
    }

    /**
     * @param name    names the call in the log
     * @param timeout connect, read and write timeout in ms; 0 keeps the default
     */
    public static void post(String name, Object tag, String url, String json, long timeout, HttpCallBack callBack) {
        Log.i(name, "post: " + url + " " + json);
        OkHttpUtils.postString().url(url).tag(tag).headers(copyHeaders()).content(json).build()
                .connTimeOut(timeout).readTimeOut(timeout).writeTimeOut(timeout)
                .execute(new ResultCallback(callBack));
    }

    /** A copy of {@link #headers} for one request. */
    public static Map<String, String> copyHeaders() {
        synchronized (headers) {
            return new LinkedHashMap<>(headers);
        }
    }

    private static class ResultCallback extends Callback<HttpResult> {
        private final HttpCallBack mCallBack;

        ResultCallback(HttpCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public HttpResult parseNetworkResponse(Response response) throws Exception {
            // string() reads and consumes the body, so it can be read only once.
            String body = response.body().string();
            HttpResult result = JSON.parseObject(body, HttpResult.class);
            // A null parse result, such as from an empty body, becomes an IOException, so
            // onResponse never gets null.
            if (result == null) {
                throw new IOException("empty answer");
            }
            return result;
        }

        @Override
        public void onError(Call call, Exception e) {
            Log.i(TAG, "onError: " + e);
            if (mCallBack != null) {
                // Transport failures give a null message, ERROR_NORMAL and the exception.
                mCallBack.onError(null, HttpCallBack.ERROR_NORMAL, e);
            }
        }

        @Override
        public void onResponse(HttpResult result) {
            if (mCallBack == null) {
                return;
            }
            if (result.result) {
                mCallBack.onSuccess(result.value);
            } else {
                // Server-side errors give message and type with a null exception; callers tell the
                // two kinds apart by that.
                mCallBack.onError(result.message, result.type, null);
            }
        }
    }
}
