/*
 * Runs HTTP requests on one shared OkHttpClient. Builders from get() and postString() yield a
 * RequestCall, and execute() builds its OkHttp Call and enqueues it. A successful response is
 * parsed on OkHttp's background thread, and the outcome is posted to the main thread through one
 * Handler. Failures, non-2xx codes and cancellations all arrive at onError, with a cancelled call
 * reported as CanceledException. cancelTag() cancels calls by their request tag.
 */
package com.briroza.common.utils.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.briroza.common.utils.http.okhttp.builder.GetBuilder;
import com.briroza.common.utils.http.okhttp.builder.PostStringBuilder;
import com.briroza.common.utils.http.okhttp.callback.Callback;
import com.briroza.common.utils.http.okhttp.exception.CanceledException;
import com.briroza.common.utils.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * One shared OkHttpClient; requests are built with get()/postString(), run asynchronously, and
 * their callbacks are delivered on the main thread.
 */
public class OkHttpUtils
{
    /**
     * Ten seconds, used for each of the connect, read and write timeouts of the default client.
     */
    public static final long DEFAULT_MILLISECONDS = 10_000L;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OkHttpUtils sInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;

    private OkHttpUtils(OkHttpClient client)
    {
        // A null client gets a default with 10-second timeouts, and getInstance only ever passes
        // null.
        mOkHttpClient = client != null ? client : new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .build();
        // Bound to the main looper, so every callback runs on the UI thread whichever thread
        // called execute.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance()
    {
        if (sInstance == null)
        {
            synchronized (OkHttpUtils.class)
            {
                if (sInstance == null)
                {
                    sInstance = new OkHttpUtils(null);
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient()
    {
        return mOkHttpClient;
    }

    public Handler getDelivery()
    {
        return mDelivery;
    }

    public static GetBuilder get()
    {
        return new GetBuilder();
    }

    /** A POST whose body is a string (JSON unless mediaType() says otherwise). */
    public static PostStringBuilder postString()
    {
        return new PostStringBuilder();
    }

    public void execute(RequestCall requestCall, Callback callback)
    {
        // A null callback is replaced by Callback.CALLBACK_DEFAULT, so the delivery code never
        // needs a null check.
        final Callback cb = callback != null ? callback : Callback.CALLBACK_DEFAULT;
        final Call call;
        try
        {
            call = requestCall.buildCall();
        } catch (Exception e)
        {
            // a bad url or header: reported like a failed call
            sendFailResultCallback(null, e, cb);
            return;
        }
        call.enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                sendFailResultCallback(call, e, cb);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    // Runs on an OkHttp worker thread. A call cancelled by the time the answer
                    // arrives is reported as cancelled before any parsing.
                    if (call.isCanceled())
                    {
                        sendFailResultCallback(call, new CanceledException(), cb);
                    } else if (!response.isSuccessful())
                    {
                        // OkHttp hands over any answer as a response, so codes outside 200-299
                        // become an IOException here, e.g. "HTTP 404 Not Found".
                        sendFailResultCallback(call, new IOException("HTTP " + response.code() + " " + response.message()), cb);
                    } else
                    {
                        // Parsing happens here, off the main thread, and must finish reading the
                        // body because the finally block closes it.
                        sendSuccessResultCallback(call, cb.parseNetworkResponse(response), cb);
                    }
                } catch (Exception e)
                {
                    // A parser that throws is reported like a network failure.
                    sendFailResultCallback(call, e, cb);
                } finally
                {
                    // Closing the body releases the connection back to OkHttp on every path.
                    if (response.body() != null)
                    {
                        response.body().close();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccessResultCallback(final Call call, final Object object, final Callback callback)
    {
        mDelivery.post(new Runnable()
        {
            @Override
            public void run()
            {
                // cancelled after the answer was read: the caller is gone, report it as cancelled
                if (call.isCanceled())
                {
                    callback.onError(call, new CanceledException());
                } else
                {
                    callback.onResponse(object);
                }
            }
        });
    }

    private void sendFailResultCallback(final Call call, final Exception e, final Callback callback)
    {
        mDelivery.post(new Runnable()
        {
            @Override
            public void run()
            {
                boolean canceled = call != null && call.isCanceled();
                // OkHttp reports a cancelled call as an IOException, so it is swapped for
                // CanceledException and callers can tell cancelling from failing. A null call
                // means the request could not be built.
                callback.onError(call, canceled && !(e instanceof CanceledException) ? new CanceledException() : e);
            }
        });
    }

    /** Cancels every queued or running call whose request carries this tag. */
    public void cancelTag(Object tag)
    {
        if (tag == null)
        {
            return;
        }
        // Both lists are scanned because a call is either waiting for a dispatcher slot or already
        // running, and tags are compared with equals.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
    }
}
