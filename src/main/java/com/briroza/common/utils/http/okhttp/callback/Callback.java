package com.briroza.common.utils.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on the network thread; the other methods on the main thread.
 */
public abstract class Callback<T>
{
    /** Progress as a 0..1 fraction of total bytes. */
    public void inProgress(float progress, long total)
    {
    }

    /**
     * Runs on the network thread, so blocking work on the body belongs here; its result is what
     * onResponse receives.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /** Used when a request is run without a callback. */
    public static final Callback CALLBACK_DEFAULT = new Callback()
    {
        @Override
        public Object parseNetworkResponse(Response response) throws Exception
        {
            // Returns null, so the default callback reads nothing from the body.
            return null;
        }

        @Override
        public void onError(Call call, Exception e)
        {
        }

        @Override
        public void onResponse(Object response)
        {
        }
    };
}
