/*
 * Holds an OtherRequest and this call's own timeouts and turns them into an OkHttp Call. buildCall
 * is where the url, params and headers are finally built, so a bad url throws there. Timeouts must
 * be set before buildCall; zero or negative values keep the shared client's setting.
 */
package com.briroza.common.utils.http.okhttp.request;

import com.briroza.common.utils.http.okhttp.OkHttpUtils;
import com.briroza.common.utils.http.okhttp.callback.Callback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * A built request with optional timeouts (ms) of its own; execute() runs it through OkHttpUtils.
 */
public class RequestCall
{
    private final OtherRequest okHttpRequest;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(OtherRequest request)
    {
        this.okHttpRequest = request;
    }

    public RequestCall readTimeOut(long readTimeOut)
    {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut)
    {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut)
    {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public Call buildCall()
    {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // A derived client is built only when at least one timeout is set; otherwise the shared
        // client is used as is.
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0)
        {
            // shares the dispatcher, so cancelTag still finds the call
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0)
            {
                // Example: readTimeOut(15000) gives a 15 s read timeout to this call only; the
                // shared client keeps its own.
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0)
            {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0)
            {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        return client.newCall(okHttpRequest.generateRequest());
    }

    public void execute(Callback callback)
    {
        OkHttpUtils.getInstance().execute(this, callback);
    }
}
